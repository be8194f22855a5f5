/*
 * Onboarding screen where a parent creates an account or skips that step. Email sign-up goes
 * through emailAuthHelper.signUp, and request-code-10 activity results go through
 * handleSignInResult. Sign-up results come back through onUserResult, which saves the user
 * settings, records whether the account is new, and then continues. Skipping opens a dialog whose
 * first choice continues and whose second choice stays here. Each way forward runs through
 * continueAfterAccount, which picks the navigator or a NavController action.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.base.EmailAuthHelper
import app.base.GoogleSignInHelper
import app.account.handleSignInResult
import com.google.firebase.auth.FirebaseUser
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.launcher.LauncherActivity
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser
import app.account.AccountLinkSkippedDialog
import app.insets.PrivacyPolicyOpener

class NewAccountFragment : SignInBaseFragment(), GoogleSignInHelper.GoogleSignInListener,
    EmailAuthHelper.EmailAuthListener {
    /**
     * Lazy because requireView only works once onCreateView has returned. The first navigation
     * must happen after the view exists.
     */
    private val navController by lazy {
        createNavController()
    }

    private fun createNavController(): NavController {
        return Navigation.findNavController(requireView())
    }

    // As the V3 flow's account step this screen hands on to the navigator, as the PIN step does;
    // in the other graph it goes on to PIN creation.
    private fun continueAfterAccount() {
        val host = activity
        // Both checks are needed: with V3 enabled but a different host activity, the screen falls
        // back to the navigation graph action.
        if (Utility.isOnboardingV3Enabled(requireContext()) && host is OnboardingActivity) {
            OnboardingNavigator.advance(host)
        } else {
            navController.navigate(R.id.action_newAccountFragment_to_createPinFragment)
        }
    }

    private fun onLoginClicked(view: View) {
        Utility.logEvent("LoginWithExistingAccount")
        navController.navigate(R.id.action_newAccountFragment_to_loginFragment)
    }

    private fun onSkipClicked(view: View) {
        Utility.logEvent("NewAccountSkippedv2")
        val fragment = AccountLinkSkippedDialog()
        fragment.setChoiceListener {
            onSkipDialogResult(fragment, it)
        }
        fragment.show(parentFragmentManager, "ALS")
    }

    /**
     * Choice 0 marks the launcher's startup dialog as shown, then leaves this screen. Choice 1
     * only closes the dialog. Any other value leaves the dialog open.
     */
    private fun onSkipDialogResult(fragment: AccountLinkSkippedDialog, which: Int) {
        if (which == 0) {
            LauncherActivity.startupDialogShown = true
            fragment.dismiss()
            continueAfterAccount()
        } else if (which == 1) {
            fragment.dismiss()
        }
    }

    private fun onPrivacyPolicyClicked(view: View) {
        PrivacyPolicyOpener.openPrivacyPolicy(requireActivity() as AppCompatActivity)
    }

    override val layoutResId: Int
        get() = R.layout.onboarding_new_account

    override fun onError(e: Exception) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is handed to handleSignInResult and the flow moves on in the same step. Other
        // request codes go to the base class.
        if (requestCode == 10) {
            requireActivity().handleSignInResult(requestCode, resultCode, data)
            continueAfterAccount()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCredentialsEntered(email: String, password: String) {
        Utility.logEvent("NewAccountClicked")
        emailAuthHelper.signUp(email, password)
    }

    override fun onUserResult(user: FirebaseUser?) {
        // A result that arrives after the screen has gone is dropped.
        if (!isAdded) {
            return
        }
        if (user != null) {
            // Settings are stored before navigating, while requireContext is still valid.
            KPFirebaseUser.updateFirebaseUserSettings(
                requireContext(), user
            )
            Utility.logEvent("kpAccountCreated")
            val metadata = user.metadata
            if (metadata != null) {
                // True only when creation and last sign-in times are equal, as with a first
                // sign-in where both are 1000. An older account signing in has a later last
                // sign-in, which gives false. Null metadata leaves the previous value.
                OnboardingActivity.accountCreated =
                    metadata.creationTimestamp == metadata.lastSignInTimestamp
            }
            continueAfterAccount()
        } else {
            // A null user only logs the event and keeps the user on this screen.
            Utility.logEvent("SSOCancelledFailed")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class inflates layoutResId. The non-null assertion assumes it always returns a
        // view.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        root.run {
            findViewById<View>(R.id.login).setOnClickListener { view: View -> onLoginClicked(view) }
            findViewById<View>(R.id.skip).setOnClickListener { view: View -> onSkipClicked(view) }
            findViewById<View>(R.id.privacy_policy).setOnClickListener { view: View ->
                onPrivacyPolicyClicked(
                    view
                )
            }
        }
        return root
    }
}
