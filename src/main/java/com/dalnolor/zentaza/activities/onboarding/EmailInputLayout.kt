package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import com.dalnolor.zentaza.R

class EmailInputLayout(context: Context, attrs: AttributeSet)
    : ValidatingTextInputLayout(context, attrs) {
    /**
     * @return true if the input has passed a simple validation, such as
     * non-empty and appears as email address
     */
    override fun isInputValid(): Boolean {
        val editText = editText
        // With no edit text the input counts as invalid, and no error message is set.
        if (editText == null) {
            return false
        }
        val emailStr = editText.text.toString();

        // Emptiness is checked first, so a blank field shows "required" rather than "invalid".
        if (TextUtils.isEmpty(emailStr)) {
            error = context.getString(R.string.required)
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            error = context.getString(R.string.invalid)
            return false
        }
        // Clears any message left from an earlier failed check.
        error = null
        return true
    }
}
