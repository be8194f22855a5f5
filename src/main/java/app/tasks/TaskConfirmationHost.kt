package app.tasks

/** Asks the user to confirm a finished task before running [authorized]. */
interface TaskConfirmationHost {
  /**
   * authorized may never run if the user does not confirm.
   */
  fun confirmCompletion(requestCode: Int, authorized: () -> Unit)
}
