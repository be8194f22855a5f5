package com.dalnolor.zentaza.activities.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dalnolor.zentaza.R
import event.LiveEvent
import app.model.Permission

/**
 * Lists onboarding permissions; clicks on items not yet enabled are published through
 * permissionClicks.
 */
class PermissionAdapter : ListAdapter<Permission, PermissionViewHolder>(PermissionDiffCallbacks.getPermissionDiffCallback()) {
    val permissionClicks = LiveEvent<Permission>()

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = getItem(holder.k())
        holder.bindPermission(permission)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.onboarding_permission_item, parent, false)
        return PermissionViewHolder(view)
    }

    /**
     * The check is enabled != true, so a null enabled also counts as not enabled and gets a click
     * listener.
     */
    override fun B(holder: PermissionViewHolder) {
        super.B(holder)
        // Only permissions that are not enabled yet react to clicks
        if (getItem(holder.k()).enabled != true) {
            holder.rootView.setOnClickListener(object : PermissionClickListener {
                // Read at click time, so the click reports the item now at the holder's position,
                // not the one present when the listener was set.
                override val permission: Permission
                    get() = getItem(holder.k())

                override fun onPermissionClicked(view: View?, permission: Permission) {
                    permissionClicks.send(permission)
                }

            })
        }
    }

    override fun C(holder: PermissionViewHolder) {
        super.C(holder)
        // Clears any listener set in B, so a reused view later bound to an enabled permission does
        // not keep reacting to clicks.
        holder.rootView.setOnClickListener(null)
    }


}
