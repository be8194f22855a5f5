/*
 * A base fragment for email/password and Google sign-in screens, where each subclass supplies the
 * layout and handles submitted credentials. onCreateView inflates layoutResId, sends the Google
 * button to GoogleSignInHelper, and sends the launch button through validation to
 * onCredentialsSubmitted. Activity results go to the Google helper first. onLoadingChanged shows
 * the progress bar while auth helpers work, and dims and disables the form. Both helpers are
 * created lazily on first use, so that use must happen while the fragment is attached to an
 * activity.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.base.EmailAuthHelper
import app.base.GoogleSignInHelper
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

abstract class AccountFragment : Fragment(), GoogleSignInHelper.GoogleSignInListener,
    EmailAuthHelper.EmailAuthListener {

    /**
     * Lookups run on every access, so they need a live view and always see the current one.
     */
    private val emailInputLayout get() = requireView().findViewById<ValidatingTextInputLayout>(R.id.emailInputLayout)
    private val passwordInputLayout get() = requireView().findViewById<ValidatingTextInputLayout>(R.id.passwordInputLayout)
    private val progressBar get() = requireView().findViewById<ProgressBar>(R.id.progress)
    private val loginForm get() = requireView().findViewById<ViewGroup>(R.id.form_root)

    /**
     * requireActivity throws if the fragment is detached at first access; after that, the same
     * instance is reused and reports back to this fragment.
     */
    protected val emailAuthenticator: EmailAuthHelper by lazy { EmailAuthHelper(requireActivity(), this) }
    private val googleAuthenticator: GoogleSignInHelper by lazy {
        GoogleSignInHelper(this, this, getString(R.string.default_web_client_id))
    }

    /**
     * The layout must contain emailInputLayout, passwordInputLayout, progress, form_root,
     * sign_in_with_google and launch. Without them, click wiring or the lookups fail.
     */
    abstract val layoutResId: Int

    // Every input is checked, even after one has failed
    private fun isFormFilled(emailInput: ValidatingTextInputLayout, passwordInput: ValidatingTextInputLayout): Boolean {
        // With b.validateAndAttachWatcher() before && a, short-circuiting cannot skip the later inputs.
        return listOf(emailInput, passwordInput).fold(true) { a, b ->
            b.validateAndAttachWatcher() && a
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // The helper returns true when the result belongs to its sign-in request; any other
            // result falls through to the default handling.
            googleAuthenticator.handleActivityResult(requestCode, resultCode, data) -> return
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    abstract fun onCredentialsSubmitted(email: String, password: String)

    override fun onLoadingChanged(loading: Boolean) {
        // Loading callbacks can arrive after the view is destroyed, and the requireView-based
        // lookups would then throw.
        if (view == null) return
        progressBar.isVisible = loading
        // Only direct children of form_root are touched. With three children, the exclusive range
        // visits indices 0, 1 and 2.
        for (i in 0..< loginForm.childCount) {
            loginForm.getChildAt(i).alpha = when (loading) {
                true -> .5f
                else -> 1.0f
            }
            // Children are disabled while loading and re-enabled when loading ends, so a second
            // submit cannot start mid-request.
            loginForm.getChildAt(i).isEnabled = loading.not()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutResId, container, false).apply {
            findViewById<View>(R.id.sign_in_with_google).setOnClickListener { handleGoogleJoin() }
            findViewById<View>(R.id.launch).setOnClickListener {
                // Both inputs show their validation state before anything is submitted. The text
                // is passed untrimmed, and the !! throws if either layout has no EditText.
                if (isFormFilled(emailInputLayout, passwordInputLayout)) {
                    onCredentialsSubmitted(emailInputLayout.editText!!.text.toString(), passwordInputLayout.editText!!.text.toString())
                }
            }
        }
    }

    private fun handleGoogleJoin() {
        Utility.logEvent("JoinWithGoogle");
        // The event is logged before the sign-in flow starts, so it is recorded even if the
        // sign-in is later cancelled.
        googleAuthenticator.startSignIn()
    }
}
