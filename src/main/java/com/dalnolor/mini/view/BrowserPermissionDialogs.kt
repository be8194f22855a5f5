package com.dalnolor.mini.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dalnolor.mini.R

/** Tells the child which site may now use the device location. */
class GeolocationDialog(context: Context) : Dialog(context) {
    fun setDetails(origin: String?, domain: String?) {
        setTitle(R.string.geolocation_title)
        setContentView(android.widget.TextView(context).apply {
            text = context.getString(R.string.geolocation_message, domain ?: origin ?: "")
            setPadding(48, 48, 48, 48)
        })
    }
}

/** Asks whether a page may use resources (protected media, MIDI) that need no runtime permission. */
class ConfirmationResourceDialog : DialogFragment() {
    private var onConfirmed: ((Boolean, Array<String>) -> Unit)? = null

    fun setOnConfirmed(action: (Boolean, Array<String>) -> Unit): ConfirmationResourceDialog {
        onConfirmed = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made anew after a rotation, it no longer holds the request it answers (the page is loaded
        // anew and asks again), so it closes instead of offering buttons that answer nothing.
        if (onConfirmed == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resources = requireArguments().getStringArray("resources") ?: emptyArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.resource_request_title)
            .setMessage(resources.joinToString("\n"))
            .setPositiveButton(R.string.allow) { _, _ -> onConfirmed?.invoke(true, resources) }
            .setNegativeButton(R.string.deny) { _, _ -> onConfirmed?.invoke(false, resources) }
            .create()
    }

    companion object {
        fun newInstance(resources: Array<String>) =
            ConfirmationResourceDialog().apply { arguments = Bundle().apply { putStringArray("resources", resources) } }
    }
}
