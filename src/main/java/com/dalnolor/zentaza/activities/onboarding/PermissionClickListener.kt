/*
 * Turns a view click into an onPermissionClicked call, passing the permission the implementer
 * supplies at that moment.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.View
import app.model.Permission

interface PermissionClickListener : View.OnClickListener {
    abstract val permission: Permission
    abstract fun onPermissionClicked(view: View?, permission: Permission)

    override fun onClick(view: View?) {
        onPermissionClicked(view, permission)
    }
}
