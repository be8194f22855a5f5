package com.dalnolor.mini

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Tells the child that a page was not opened, and why. */
class RestrictionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = requireArguments().getSerializable("result") as ValidationResult
        val message = when (result) {
            is DeniedCategoryRestricted -> getString(R.string.restricted_category, result.category)
            is DeniedHostRestricted -> getString(R.string.restricted_host)
            is DeniedNotPartOfWhiteList -> getString(R.string.restricted_not_whitelisted)
            is DeniedNotPartOfBlacklist -> getString(R.string.restricted_blacklisted)
            is DeniedInternetRestricted -> getString(R.string.restricted_internet)
            else -> getString(R.string.restricted_unknown)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.restricted_title)
            .setMessage(result.url + "\n\n" + message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}

object RestrictionDialogs {
    fun forResult(result: ValidationResult): DialogFragment =
        RestrictionDialog().apply { arguments = Bundle().apply { putSerializable("result", result) } }
}

/** A page failed to load; the child may try again. */
class ErrorDialog : DialogFragment() {
    private var onOpenUrl: (() -> Unit)? = null

    fun setOnOpenUrl(action: () -> Unit) {
        onOpenUrl = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.load_error_title)
            .setMessage(R.string.load_error_message)
            .setPositiveButton(R.string.try_again) { _, _ -> onOpenUrl?.invoke() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}

/** The page's secure connection could not be verified, so it is not shown. */
class SslErrorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ssl_error_title)
            .setMessage(R.string.ssl_error_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
