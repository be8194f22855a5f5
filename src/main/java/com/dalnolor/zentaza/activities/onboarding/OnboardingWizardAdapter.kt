/*
 * Supplies a RecyclerView with three fixed wizard pages, each inflated from its own layout. The
 * position doubles as the view type, and the pages are static, so nothing is bound after
 * inflation.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnolor.zentaza.R

internal class OnboardingWizardAdapter : RecyclerView.Adapter<OnboardingPageHolder>() {
    private val layoutIds = listOf(
        R.layout.onboarding_wizard_page_0,
        R.layout.onboarding_wizard_page_1,
        R.layout.onboarding_wizard_page_2
    )

    override fun getItemCount(): Int = layoutIds.size

    /**
     * Using the position as the view type gives each page its own holder, so a holder inflated for
     * one layout is never reused for another.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingPageHolder {
        // getItemViewType can only return 0 to 2, so any other view type is treated as an error.
        val layoutId = layoutIds.getOrElse(viewType) { throw IllegalArgumentException() }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return OnboardingPageHolder(view)
    }

    override fun onBindViewHolder(holder: OnboardingPageHolder, position: Int) {
        // Static content only.
    }
}
