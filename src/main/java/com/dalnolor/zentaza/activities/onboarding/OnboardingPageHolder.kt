/*
 * Bare RecyclerView holder that only wraps an onboarding page view.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class OnboardingPageHolder(view: View) : RecyclerView.ViewHolder(view)
