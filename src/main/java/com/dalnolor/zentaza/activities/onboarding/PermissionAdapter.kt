package com.dalnolor.zentaza.activities.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.activities.SingleLiveEvent
import app.model.Permission

/**
 * Lists onboarding permissions; clicks on items not yet enabled are published through
 * permissionClicks.
 */
class PermissionAdapter : ListAdapter<Permission, PermissionViewHolder>(PermissionDiffCallbacks.permissionDiffCallback) {
    val permissionClicks = SingleLiveEvent<Permission>()

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = getItem(position)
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
    override fun onViewAttachedToWindow(holder: PermissionViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only permissions that are not enabled yet react to clicks
        val attachedPermission = getItem(holder.bindingAdapterPosition)
        if (attachedPermission.enabled != true) {
            holder.rootView.setOnClickListener(object : PermissionClickListener {
                // Read at click time, so the click reports the item now at the holder's position,
                // not the one present when the listener was set. Without a position, the item seen
                // on attach is reported.
                override val permission: Permission
                    get() = holder.bindingAdapterPosition.let {
                        if (it == RecyclerView.NO_POSITION) attachedPermission else getItem(it)
                    }

                override fun onPermissionClicked(view: View?, permission: Permission) {
                    permissionClicks.value = permission
                }

            })
        }
    }

    override fun onViewDetachedFromWindow(holder: PermissionViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Clears any listener set on attach, so a reused view later bound to an enabled permission does
        // not keep reacting to clicks.
        holder.rootView.setOnClickListener(null)
    }


}
