/*
 * Asks a grown-up to approve a finished task. A non-cancelable alert leads to PinDialogFragment,
 * and the authorized callback runs only when Utility.validatePin accepts the entry.
 */
package com.dalnolor.zentaza.activities

import android.app.AlertDialog
import androidx.core.content.ContextCompat
import app.base.PinDialogFragment
import app.tasks.TasksActivity
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class ZentaZaKidsTaskActivity : TasksActivity() {

    override fun confirmCompletion(
        requestCode: Int,
        authorized: () -> Unit
    ) {
        // Logged each time approval is asked, before the user picks a button.
        Utility.logEvent("KPTaskDone")
        val builder = AlertDialog.Builder(this)
        val icon = ContextCompat.getDrawable(
            this, R.drawable.ic_check_fill0_wght400_grad0_opsz48_black
        )
        builder.setIcon(icon)
        builder.setTitle(R.string.task_grown_up_approval)
        // Back and outside taps cannot close the alert, so one of the two buttons must be chosen.
        builder.setCancelable(false)

        builder.setMessage(getString(R.string.task_approve_message))

        builder.setPositiveButton(getString(R.string.task_approve_btn)) { _, _ ->
            PinDialogFragment.newInstance({ dialog, pass, isUserdAlreadyGrownUp, isForgotPassword ->
                onTaskAuthorized(
                    authorized,
                    dialog,
                    pass,
                    isUserdAlreadyGrownUp,
                    isForgotPassword
                )
            }, true)
                .show(supportFragmentManager, "Authenticate")

        }
        // Cancel has no listener; it only closes the alert, and authorized never runs.
        builder.setNegativeButton(
            android.R.string.cancel,
            null
        ).create().show()
    }

    private fun onTaskAuthorized(
        onAuthorized: () -> Unit,
        dialog: PinDialogFragment,
        pass: String,
        isUserdAlreadyGrownUp: Boolean,
        isForgotPassword: Boolean
    ) {
        // Uses the PIN dialog's context, so the dialog must still be attached. On a failed check
        // the dialog stays open and nothing else happens; isUserdAlreadyGrownUp is passed negated.
        if (Utility.validatePin(
                pass,
                dialog.requireContext(),
                !isUserdAlreadyGrownUp,
                true,
                isForgotPassword
            )
        ) {
            Utility.logEvent("KPTaskApproved")
            dialog.dismiss()
            onAuthorized()
        }
    }
}
