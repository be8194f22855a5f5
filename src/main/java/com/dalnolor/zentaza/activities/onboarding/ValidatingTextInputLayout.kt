/*
 * Adds on-demand validation to a TextInputLayout. Subclasses supply the rule, and a failed check
 * installs a text watcher that clears the error as soon as typing makes the input valid.
 * validateAndAttachWatcher creates the watcher only while none is stored, and the stored watcher
 * is removed when the view leaves the window.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

abstract class ValidatingTextInputLayout(context: Context, attrs: AttributeSet) :
    TextInputLayout(context, attrs) {
    abstract fun isInputValid(): Boolean
    var watcher: TextWatcher? = null
    fun validateAndAttachWatcher(): Boolean {
        // Returns true and clears any error when the input is valid. On failure it only returns
        // false and sets no error message itself.
        return if (isInputValid()) {
            error = null
            true
        } else {
            if (watcher == null) {
                val newWatcher = object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The watcher only clears the error and never sets one, so an error shown
                        // stays until the input becomes valid.
                        if (isInputValid()) {
                            error = null
                        }
                    }

                    override fun afterTextChanged(s: Editable?) = Unit
                }
                watcher = newWatcher
                editText?.addTextChangedListener(newWatcher)
            }
            false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        watcher?.let {
            editText?.removeTextChangedListener(it)
        }
        // Resetting the field lets the next failed check attach a fresh watcher after the view is
        // attached again.
        watcher = null
    }
}
