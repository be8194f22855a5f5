/*
 * Collects a PIN and an optional recovery email, saves them, and continues onboarding toward the
 * permissions step. The launch button runs validateInputs and, only if it returns true,
 * savePinAndContinue. That method writes the PIN settings, stores a valid email and sends it
 * through SendPinTask, then navigates by OnboardingNavigator or the Navigation graph depending on
 * the V3 flag. The view accessors look views up on each read through requireView, so they work
 * only while the view exists.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.insets.PrivacyPolicyOpener
import app.util2.AppUtils
import com.google.android.material.textfield.TextInputLayout
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.SendPinTask
import com.dalnolor.zentaza.Utility

class CreatePinFragment : Fragment() {

    /**
     * These are getters, not cached fields: each read calls findViewById on the current view and
     * throws if there is none.
     */
    private val pinInputLayout get() = findPinInputLayout()
    private val emailInputLayout get() = findEmailInputLayout()
    /**
     * Unlike the view getters above, this is cached after first use.
     */
    private val navController by lazy { findNavController() }
    private val emailField get() = findEmailField()
    private val emailCheckBox get() = findEmailCheckBox()

    /**
     * Kept per fragment instance and set once the empty-email warning has been shown, so a second
     * attempt can proceed.
     */
    private var recoverWarningShown = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.onboarding_set_pin, container, false)
        val defaultEmail = Utility.getUserEmail(view.context)!!
        // A saved, non-blank email is filled in and disabled, so it cannot be edited here.
        if (defaultEmail.isNotBlank()) {
            val emailView = view.findViewById<EditText>(R.id.email)
            emailView.setText(defaultEmail)
            emailView.isEnabled = false
        }
        view.findViewById<View>(R.id.launch).setOnClickListener {
            if (validateInputs(pinInputLayout)) {
                val pin = pinInputLayout.getEditText()!!.getText().toString()
                savePinAndContinue(pin)
            }
        }
        view.findViewById<View>(R.id.privacy_policy).setOnClickListener {
            PrivacyPolicyOpener.openPrivacyPolicy(requireActivity() as AppCompatActivity)
        }
        return view
    }

    private fun savePinAndContinue(pin: String) {
        val context = requireContext().applicationContext
       Utility.setPinEmailEnabled(context, emailCheckBox.isChecked)
        // Resets the failed-attempt counter so the new PIN starts with no recorded failures.
        Utility.setPinFailedCounter(context, 0)
        Utility.setPinValue(requireContext(), pin)
        AppUtils.setFirstTime(requireContext(), false)

        val email = emailField.text.trim().replace("\\s+".toRegex(), "")
        val valid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        if (valid) {
            val prevEmail = Utility.getUserEmail(context)
            // A changed address clears the verified and confirmation-sent flags so they do not
            // carry over to the new one.
            if (email != prevEmail) {
                // reset email flags
                Utility.setIsEmailVerified(context, false)
                Utility.setParentEmailConfirmationSent(context, false)
            }
            Utility.setUserEmail(context, email)

            // Chooses the SendPinTask arguments by whether Utility reports the email as already
            // saved.
            if (!Utility.isUserEmailSaved(context)) {
                SendPinTask(context, true).execute(null as Void?, null, null)
            } else {
                SendPinTask(context, false, true).execute(null as Void?, null, null)
            }
        }
       OnboardingNavigator.trackEvent(requireContext(), "OnbV3S06PinCreated")
        // The PIN is already stored before this point, so a navigation failure is only logged and
        // the user stays on this screen.
        try {
            if (Utility.isOnboardingV3Enabled(requireContext())) {
               val activity = activity
                if (activity is OnboardingActivity) {
                   OnboardingNavigator.advance(activity)
                }
            } else {
               // Version "A" picks one permissions screen; any other value, including null, picks
               // the _b variant.
               navController.navigate(
                   if (Utility.getManageAppsPermissionVersion(requireContext()) == "A") R.id.action_createPinFragment_to_permissionsFragment
                   else R.id.action_createPinFragment_to_permissionsFragment_b
                )
            }
        } catch (e: Exception) {
            Utility.logError("unable to start permissions", com.dalnolor.zentaza.activities.onboarding.tag, e)
        }
    }

    private fun findPinInputLayout() = requireView().findViewById<TextInputLayout>(R.id.pinInputLayout)

    private fun findEmailInputLayout() = requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)

    private fun findEmailField() = requireView().findViewById<EditText>(R.id.email)

    private fun findEmailCheckBox() = requireView().findViewById<CheckBox>(R.id.checkBoxEmail)

    private fun findNavController() = Navigation.findNavController(requireView())

    private fun validateInputs(pinLayout: TextInputLayout): Boolean {
        // Checks run in order and the first failure returns false: an empty PIN, then a non-empty
        // invalid email, then an empty email on the first try.
        val pinEditText = pinLayout.editText ?: return false
        val pinText = pinEditText.text.toString()
        val emailText = emailField.text.toString()

        val context = pinEditText.context
        if (TextUtils.isEmpty(pinText)) {
            val message = context.getString(R.string.required)
            pinLayout.error = message
            return false
        }

        if (!TextUtils.isEmpty(emailText) && !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            val message = context.getString(R.string.invalid)
            emailInputLayout.error = message
            return false
        }

        // For example, with the email empty, the first tap shows the warning and returns false;
        // the second tap passes because recoverWarningShown is now true.
        if (TextUtils.isEmpty(emailText) && !recoverWarningShown) {
            recoverWarningShown = true
            AlertDialog.Builder(context)
                .setMessage(getString(R.string.pin_recover_warn))
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return false
        }

        // We asked for User's input, and validated it. Let's reset error messages
        emailInputLayout.error = null
        // Errors are cleared only after every check passes, so earlier errors stay visible until
        // then.
        pinLayout.error = null
        return true
    }
}
