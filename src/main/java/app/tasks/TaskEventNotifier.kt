/*
 * Lazily created singleton that relays an event code and an optional message to each registered
 * callback.
 */
package app.tasks

import java.util.Collections
import java.util.LinkedHashSet

class TaskEventNotifier private constructor() {

  /**
   * Insertion-ordered set: registering the same lambda instance twice keeps one entry, and removal
   * needs that same instance.
   */
  private val handlers: MutableSet<(Int, String?) -> Unit> =
    Collections.synchronizedSet(LinkedHashSet())

  fun addListener(handler: (Int, String?) -> Unit) {
    handlers.add(handler)
  }

  fun removeListener(handler: (Int, String?) -> Unit) {
    handlers.remove(handler)
  }

  fun notifyListeners(code: Int, message: String?) {
    synchronized(handlers) { handlers.toList() }.forEach { it(code, message) }
  }

  companion object {
    @Volatile private var instance: TaskEventNotifier? = null

    @JvmStatic
    fun getInstance(): TaskEventNotifier =
      instance ?: synchronized(this) { instance ?: TaskEventNotifier().also { instance = it } }
  }
}
