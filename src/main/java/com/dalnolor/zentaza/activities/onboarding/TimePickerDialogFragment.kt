/*
 * Shows a TimePicker in an AlertDialog and passes the chosen hour and minute to a listener; the
 * neutral button passes -1 for both instead. Callers must set hour, minute and listener before the
 * dialog is created, because onCreateDialog reads the fields once to set the picker's starting
 * time. With no listener, either button just closes the dialog.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.view.TimePickerDialog

class TimePickerDialogFragment : DialogFragment() {
    private var listener: TimePickerDialog.TimeSetListener? = null

    private var hour = 0
    private var minute = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimePicker(requireContext())
        picker.currentHour = hour
        picker.currentMinute = minute
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(picker)
        // The picker is read when the button is clicked, so changes made in the dialog are
        // reported.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            listener?.onTimeSet(
                picker,
                picker.currentHour,
                picker.currentMinute
            )
        }
        // The neutral button reports -1 for both hour and minute
        builder.setNeutralButton(R.string.rate_never) { _, _ -> listener?.onTimeSet(picker, -1, -1) }
        val dialog = builder.create()
        return dialog
    }

    fun setHour(hour: Int) {
        this.hour = hour
    }

    fun setMinute(minute: Int) {
        this.minute = minute
    }

    fun setListener(listener: TimePickerDialog.TimeSetListener?) {
        this.listener = listener;
    }
}
