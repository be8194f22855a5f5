/*
 * Base for sign-in screens, where each subclass supplies the layout and handles the entered
 * credentials. onCreateView inflates the layout, wires the Google button to GoogleSignInHelper,
 * and wires the launch button to input validation followed by onCredentialsEntered. The helpers
 * report progress through onLoadingChanged, which shows the progress bar and dims and disables the
 * form. Activity results go to the Google helper first.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.base.EmailAuthHelper
import app.base.GoogleSignInHelper
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

abstract class SignInBaseFragment : Fragment(), GoogleSignInHelper.GoogleSignInListener, EmailAuthHelper.EmailAuthListener {

    // Shared Properties
    abstract val layoutResId: Int
    // Receives the entered e-mail and password once both inputs are valid
    abstract fun onCredentialsEntered(email: String, pass: String)

    // Shared UI
    private val emailLayout: ValidatingTextInputLayout get() = requireView().findViewById(R.id.emailInputLayout)
    /**
     * These lookups use requireView, so they work only after onCreateView has returned.
     */
    private val passwordLayout: ValidatingTextInputLayout get() = requireView().findViewById(R.id.passwordInputLayout)
    /**
     * These are getters rather than stored fields, so each access repeats findViewById on the
     * current view.
     */
    private val progressBar: ProgressBar get() = requireView().findViewById(R.id.progress)
    private val formRoot: ViewGroup get() = requireView().findViewById(R.id.form_root)

    // Helpers
    protected val emailAuthHelper: EmailAuthHelper by lazy { EmailAuthHelper(requireActivity(), this) }
    /**
     * This helper is created on its first use, which is a Google button click or an activity
     * result. The fragment acts as both its host and its listener.
     */
    private val googleSignInHelper: GoogleSignInHelper by lazy {
        GoogleSignInHelper(this, this, getString(R.string.default_web_client_id))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result the helper handles does not reach super.
        if (googleSignInHelper.handleActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Without this check, the requireView-based getters would throw when the helpers report
        // after the view is gone.
        if (view == null) return
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // During loading, every direct child of the form is set to half opacity and disabled, and
        // both are restored afterwards.
        formRoot.children.forEach { child ->
            child.alpha = if (isLoading) 0.5f else 1.0f
            child.isEnabled = !isLoading
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutResId, container, false)

        view.findViewById<View>(R.id.sign_in_with_google).setOnClickListener {
            Utility.logEvent("JoinWithGoogle")
            googleSignInHelper.startSignIn()
        }

        view.findViewById<View>(R.id.launch).setOnClickListener {
            // The layouts are looked up at click time, after onCreateView has returned, so
            // requireView succeeds here.
            if (areInputsValid(emailLayout, passwordLayout)) {
                // The !! operators require each input layout to contain an EditText, otherwise a
                // click throws.
                onCredentialsEntered(
                    emailLayout.editText!!.text.toString(),
                    passwordLayout.editText!!.text.toString()
                )
            }
        }
        return view
    }

    private fun areInputsValid(vararg layouts: ValidatingTextInputLayout): Boolean {
        var allValid = true
        // Every layout is validated and gets a watcher, without stopping at the first failure. So
        // if the email is invalid and the password is valid, both fields are checked and false is
        // returned.
        layouts.forEach { if (!it.validateAndAttachWatcher() && allValid) allValid = false }
        return allValid
    }
}
