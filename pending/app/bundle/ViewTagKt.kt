package app.bundle

import android.view.View

/** Stores [savedStateOwner] in this view's tags. */
fun View.setViewOwner(savedStateOwner: SavedStateOwner?) =
  setTag(ViewTagKeys.VIEW_TREE_SAVED_STATE_REGISTRY_OWNER, savedStateOwner)
