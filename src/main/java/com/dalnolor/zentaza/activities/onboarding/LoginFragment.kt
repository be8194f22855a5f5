/*
 * Runs the onboarding login screen on top of SignInBaseFragment, which provides emailAuthHelper
 * and the base onCreateView that this class extends. Entered credentials go to
 * emailAuthHelper.signIn. As an EmailAuthListener, the fragment receives the outcome in
 * onUserResult or onError. A non-null user has its settings stored through KPFirebaseUser before
 * the screen moves to PIN creation. A null user or an error leaves the screen unchanged. Other
 * buttons switch to account creation, skip sign-in, open a forgot-password web page or show the
 * privacy policy.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import app.base.EmailAuthHelper
import app.insets.PrivacyPolicyOpener
import com.google.firebase.auth.FirebaseUser
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser

class LoginFragment : SignInBaseFragment(), EmailAuthHelper.EmailAuthListener {
    private val navController by lazy {
        val view = requireView()
        Navigation.findNavController(view)
    }

    private fun onCreateAccountClicked(view: View) {
        // If a new-account entry is already on the back stack, popBackStack returns to it and
        // gives true. Only when none exists does it navigate forward, so switching back and forth
        // never stacks duplicate screens.
        if (!navController.popBackStack(R.id.newAccountFragment, false)) {
            navController.navigate(R.id.action_loginFragment_to_newAccountFragment)
        }
    }

    private fun onSkipClicked(view: View) {
        Utility.logEvent("LoginSkippedGoogle")
        // Skipping reaches the same PIN-creation destination as a successful login, but with no
        // signed-in user.
        navController.navigate(R.id.action_loginFragment_to_createPinFragment)
    }

    private fun onForgotPasswordClicked(view: View) {
        openForgotPasswordPage()
    }

    private fun onPrivacyPolicyClicked(view: View) {
        PrivacyPolicyOpener.openPrivacyPolicy(requireActivity() as AppCompatActivity)
    }

    private fun openForgotPasswordPage() {
        val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://accounts.example/forgot_password")
        )
        // startActivity throws when no app can handle the link. The exception is swallowed, so the
        // tap then does nothing.
        try {
            startActivity(intent)
        } catch (e: Exception) {}
    }

    override val layoutResId: Int
        get() = R.layout.onboarding_login

    override fun onUserResult(user: FirebaseUser?) {
        if (user != null) {
            // Login success
            KPFirebaseUser.updateFirebaseUserSettings(requireContext(), user)
            navController.navigate(R.id.action_loginFragment_to_createPinFragment)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The base returns a nullable View. The non-null assertion throws if it is missing, which
        // lets the listeners below be attached directly.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        view.findViewById<View>(R.id.create_new_account)
            .setOnClickListener {
                onCreateAccountClicked(it)
            }

        view.findViewById<View>(R.id.skip)
                .setOnClickListener {
                    onSkipClicked(it)
                }

        view.findViewById<View>(R.id.forgot)
                .setOnClickListener {
                    onForgotPasswordClicked(it)
                }
        view.findViewById<View>(R.id.privacy_policy)
                .setOnClickListener {
                    onPrivacyPolicyClicked(it)
                }

        return view
    }

    /**
     * Sign-in failures are ignored here, so the user gets no message from this class.
     */
    override fun onError(e: Exception?) {}

    override fun onCredentialsEntered(email: String, password: String) {
        Utility.logEvent("SignInClicked");
        emailAuthHelper.signIn(email, password);
    }
}
