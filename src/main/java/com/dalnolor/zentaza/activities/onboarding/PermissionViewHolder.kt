/*
 * Binds one Permission to a row with a title, subtitle, description and toggle, finding each view
 * lazily on first use.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Permission
import com.dalnolor.zentaza.R

class PermissionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val titleView by lazy { rootView.findViewById<TextView>(R.id.title) }
    private val subtitleView by lazy { rootView.findViewById<TextView>(R.id.subtitle) }
    private val descriptionView by lazy { rootView.findViewById<TextView>(R.id.desc) }
    private val toggleView by lazy { rootView.findViewById<SwitchCompat>(R.id.checkBox) }

    /**
     * The toggle shows only when enabled is non-null, and a checked toggle hides the description.
     * So with enabled true only the title, subtitle and switch remain; false or null keeps the
     * description visible.
     */
    fun bindPermission(permission: Permission) {
        titleView.text = permission.title
        descriptionView.text = permission.desc
        subtitleView.text = permission.subtitle
        // A null or blank subtitle is set to GONE so it takes no space in the row.
        subtitleView.visibility = if (permission.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE

        val isEnabled = permission.enabled
        if (isEnabled != null) {
            toggleView.isChecked = isEnabled
            toggleView.visibility = View.VISIBLE
            descriptionView.visibility = if (isEnabled) View.GONE else View.VISIBLE
        } else {
            toggleView.visibility = View.GONE
            descriptionView.visibility = View.VISIBLE
        }
    }
}
