/*
 * Acts on a URL validation result: Allowed loads its URL in the WebView, while each listed denial
 * hides the progress bar and shows the restriction dialog chosen for that result under the
 * AccessRestricted tag.
 */
package com.dalnolor.mini

import android.view.View

internal suspend fun MiniBrowserWebViewFragment.handleValidationResult(result: ValidationResult) {
    when (result) {
        is Allowed -> {
            webView.loadUrl(result.url)
        }

        is DeniedHostRestricted,
        is DeniedCategoryRestricted,
        is DeniedNotPartOfBlacklist,
        is DeniedNotPartOfWhiteList,
        is DeniedUnknown,
        is DeniedInternetRestricted,
        -> {
            progressBar.visibility = View.GONE
            RestrictionDialogs.forResult(result)
                .show(parentFragmentManager, "AccessRestricted")
        }
    }
}
