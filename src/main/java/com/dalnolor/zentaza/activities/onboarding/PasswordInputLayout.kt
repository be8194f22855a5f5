/*
 * Checks a password field, setting a required or invalid error message and clearing the error when
 * the input passes.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.dalnolor.zentaza.R

class PasswordInputLayout(context: Context, attrs: AttributeSet) :
    ValidatingTextInputLayout(context, attrs) {
    override fun isInputValid(): Boolean {
        val editText = editText ?: return false
        val test = editText.text.toString()
        if (TextUtils.isEmpty(test)) {
            error = context.getString(R.string.required)
            return false
        }
        // Any non-empty input shorter than six characters, such as five letters, is invalid.
        if (test.length < 6) {
            error = context.getString(R.string.invalid)
            return false
        }
        error = null
        return true
    }
}
