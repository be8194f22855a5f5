/*
 * Helpers for the task form: one clears a TextInputLayout error on any text change, and the other
 * shows an app's installed label with a stored fallback.
 */
package com.dalnolor.zentaza.tasks.parent.details

import android.content.Context
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.dalnolor.integrations.StringPair

fun TextInputLayout.clearErrorOnEdit() {
    editText?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            error = null
            isErrorEnabled = false
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

fun appLabel(context: Context, it: StringPair): CharSequence = context.resolveAppLabel(it)

private fun Context.resolveAppLabel(it: StringPair): CharSequence {
    return try {
        // first is read as a package name; second is used only when that package is not installed.
        packageManager.run { getApplicationLabel(getApplicationInfo(it.first, 0))!! }
    } catch (_: PackageManager.NameNotFoundException) {
        it.second!!
    }
}
