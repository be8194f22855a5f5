package app.bundle

import androidx.lifecycle.LifecycleOwner

/**
 * A [LifecycleOwner] that exposes its saved state store.
 */
interface SavedStateOwner : LifecycleOwner {

  /**
   * Store that holds the saved state for this owner.
   */
  val savedStateRegistry: SavedStateStore
}
