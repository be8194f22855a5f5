/*
 * Builds a RegistryCore for a SavedStateOwner, exposes a SavedStateStore over that same core, and
 * forwards attach, save and restore calls to it unchanged.
 */
package app.bundle

import android.os.Bundle
import registrycore.RegistryCore

class SavedStateController
private constructor(private val registryController: RegistryCore) {

  val savedStateRegistry = SavedStateStore(registryController)

  companion object {
    @JvmStatic
    fun create(owner: SavedStateOwner): SavedStateController {
      // The lambda lets RegistryCore attach the lifecycle observer itself, rather than the factory
      // doing it here.
      val registryController =
        RegistryCore(owner) { observeLifecycle(owner) }
      return SavedStateController(registryController)
    }

    private fun observeLifecycle(owner: SavedStateOwner) {
      // Passes a new SavedStateObserver for owner to owner.lifecycle.addObserver.
      owner.lifecycle.a(SavedStateObserver(owner))
    }
  }

  fun performAttach() {
    registryController.performAttach()
  }

  fun performSave(outBundle: Bundle) {
    registryController.performSave(outBundle)
  }

  fun performRestore(savedState: Bundle?) {
    registryController.performRestore(savedState)
  }
}
