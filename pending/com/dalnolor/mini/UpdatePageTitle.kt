/*
 * Shows the page title in both the main and overview title views.
 */
package com.dalnolor.mini

internal suspend fun MiniBrowserWebViewFragment.updatePageTitle(pageTitle: String?) {
    title.text = pageTitle
    overviewTitle.text = pageTitle

}
