/*
 * Lists permissions using the onboarding_permission_item_b layout, and compares list updates with
 * the shared permission diff callback. Each holder gets bind when an item is shown and unbind when
 * it is recycled, so every bind on PermissionViewHolder2 is paired with an unbind before the
 * holder is reused.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dalnolor.zentaza.R
import app.model.Permission

class PermissionItemBAdapter :
    ListAdapter<Permission, PermissionViewHolder2>(PermissionDiffCallbacks.permissionDiffCallback) {
    override fun onBindViewHolder(holder: PermissionViewHolder2, position: Int) {
        val permission = getItem(position)
        holder.bind(permission)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder2 {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.onboarding_permission_item_b, parent, false)
        return PermissionViewHolder2(view)
    }

    override fun onViewRecycled(holder: PermissionViewHolder2) {
        // The holder is unbound first, then the superclass call runs, on every recycle.
        holder.unbind()
        super.onViewRecycled(holder)
    }
}
