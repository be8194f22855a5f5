/*
 * Shows apps as spinner rows, each with its icon and label. The base adapter holds each pair's
 * second value, while getView treats the first value as a package name and asks PackageManager for
 * its icon and label, keeping the stored text if the package is not found.
 */
package com.dalnolor.zentaza.tasks.parent.details

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.tasks.IconIds
import com.dalnolor.integrations.StringPair

internal class AppListAdapter(
    context: Context,
    private val apps: List<StringPair>
) : ArrayAdapter<String>(
    context,
    android.R.layout.simple_spinner_dropdown_item,
    android.R.id.text1,
    apps.map { it.second }
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)!!
        // getOrNull leaves icon and label null when the position lies past the list.
        val app = apps.getOrNull(position)
        var icon: Drawable? = null
        var label: CharSequence? = app?.second
        if (app != null) {
            try {
                val pm = context.packageManager
                icon = pm.getApplicationIcon(app.first)
                // The label lookup has its own catch, so a found icon is kept even if this lookup
                // fails.
                try {
                    val appInfo = pm.getApplicationInfo(app.first, 0)
                    label = pm.getApplicationLabel(appInfo)
                } catch (_: PackageManager.NameNotFoundException) {
                }
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }
        val size = context.resources.getDimensionPixelSize(IconIds.iconOne)
        // setCompoundDrawables draws with the drawable's own bounds, so the icon needs this square
        // size to show.
        icon?.setBounds(0, 0, size, size)
        textView.text = label
        textView.compoundDrawablePadding =
            context.resources.getDimension(IconIds.iconTwo).toInt()
        textView.setCompoundDrawables(icon, null, null, null)
        return view
    }
}
