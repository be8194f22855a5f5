/*
 * Lazily created, process-wide singleton that hands each TaskApprovalInfo to every registered
 * callback, in registration order.
 */
package app.tasks

import java.util.Collections
import java.util.LinkedHashSet

class TaskApprovalNotifier private constructor() {

  private val handlers: MutableSet<(TaskApprovalInfo) -> Unit> =
    Collections.synchronizedSet(LinkedHashSet())

  fun addListener(handler: (TaskApprovalInfo) -> Unit) {
    handlers.add(handler)
  }

  fun removeListener(handler: (TaskApprovalInfo) -> Unit) {
    handlers.remove(handler)
  }

  fun notifyListeners(info: TaskApprovalInfo) {
    // Copies the set under its lock, then calls the handlers outside it, so a handler may add or
    // remove listeners without a ConcurrentModificationException.
    synchronized(handlers) { handlers.toList() }.forEach { it(info) }
  }

  companion object {
    @Volatile private var instance: TaskApprovalNotifier? = null

    @JvmStatic
    fun getInstance(): TaskApprovalNotifier =
      instance ?: synchronized(this) { instance ?: TaskApprovalNotifier().also { instance = it } }
  }
}
