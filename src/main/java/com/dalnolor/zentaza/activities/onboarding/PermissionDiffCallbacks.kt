/*
 * Holds one shared DiffUtil callback for Permission rows. It matches items by id and treats them
 * as unchanged while title and enabled stay equal.
 */
package com.dalnolor.zentaza.activities.onboarding

import androidx.recyclerview.widget.DiffUtil
import app.model.Permission

object PermissionDiffCallbacks {
    val permissionDiffCallback = PermissionItemComparator()

    class PermissionItemComparator : DiffUtil.ItemCallback<Permission>() {
        override fun areContentsTheSame(oldItem: Permission, newItem: Permission): Boolean =
            oldItem.title == newItem.title && oldItem.enabled == newItem.enabled

        override fun areItemsTheSame(oldItem: Permission, newItem: Permission): Boolean =
            oldItem.id == newItem.id
    }
}
