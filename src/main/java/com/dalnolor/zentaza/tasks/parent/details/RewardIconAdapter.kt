package com.dalnolor.zentaza.tasks.parent.details

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.integrations.KpIntegration
import app.tasks2.RewardKind
import com.dalnolor.zentaza.R

/**
 * Labels are built from icons in the same order, so a list position indexes both the label and its
 * RewardKind.
 */
internal class RewardIconAdapter(
    context: Context,
    includeApps: Boolean = false,
    val icons: List<RewardKind> = defaultIcons(context, includeApps)
) :
    ArrayAdapter<String>(
        context,
        R.layout.icon_item,
        android.R.id.text1,
        icons.map { context.getString(it.titleRes) }) {
    // Read once per adapter; while the KP integration reports ready, no row shows the badge.
    private val hideBadge =
        (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration).isReady(context)

    companion object {
        // Category timers only make sense with more than one category, app timers only when requested
        private fun defaultIcons(context: Context, includeApps: Boolean): List<RewardKind> {
            val items = (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration)
                .getItems(context)
            val multipleCategories = items.size > 1
            val list = RewardKind.all.toList()
            // TaskKind is never offered as a choice; getView uses it only as a fallback.
            return list.filter { it != RewardKind.TaskKind }
                .filter { it != RewardKind.TimerCategoryKind || multipleCategories }
                .filter { it != RewardKind.TimerAppKind || includeApps }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        val textView = view.findViewById<TextView>(android.R.id.text1)
        // A position outside icons falls back to TaskKind rather than throwing.
        val icon = if (position in icons.indices) {
            icons[position]
        } else RewardKind.TaskKind
        textView.compoundDrawablePadding =
            context.resources.getDimension(R.dimen.task_app_icon_padding).toInt()
        textView.setCompoundDrawablesWithIntrinsicBounds(
            icon.iconRes?.let {
                ContextCompat.getDrawable(
                    textView.context,
                    it
                )
            },
            null, null, null
        )
        // Badge shows only for persistent types, and only while the integration is not ready.
        view.findViewById<TextView>(R.id.reward_kind_badge).isVisible =
            icon.isRepeatable && hideBadge.not()
        return view
    }
}
