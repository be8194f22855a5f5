/*
 * Fills one onboarding app row from a KidsApplicationWithUsageTime. The app goes to the data
 * binding, Glide loads its icon, and the label can carry the usage time. A wifi button shows the
 * app's filtering or wifi state. Row clicks and wifi clicks go to the callbacks passed in, and the
 * holder stores itself as the root view's tag.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.text.Html
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.model.KidsApplication
import databinding.OnboardingAppItemBinding

class AppViewHolder(
    private val binding: OnboardingAppItemBinding,
    private val onClickListener: (KidsApplication) -> Unit,
    private val onWifiClick: (KidsApplication, Boolean) -> Unit,
    private val isBrowser: (String) -> Boolean
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(appWithUsage: KidsApplicationWithUsageTime, showUsage: Boolean) {
        // Rows without an app return here, so their views keep whatever was bound to them before.
        val app = appWithUsage.kidsApplication ?: return
        val foregroundTime = appWithUsage.foregroundTime

        binding.setApp(app)

        Glide.with(binding.iconImage.context)
            .load(app)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
            .into(binding.iconImage)


        if (showUsage) {
            // foregroundTime is in milliseconds and is split with integer division. For example,
            // 5,400,000 ms gives 1 hour, and 90 minutes modulo 60 gives 30, so the text reads "1 h
            // 30 m".
            val hours = foregroundTime / (1000 * 3600)
            val minutes = (foregroundTime / (1000 * 60)) % 60
            val usageText = "$hours h ${minutes} m"
            // HTML treats the "\n" as whitespace, so the line break comes from the <br/> tag, and
            // the usage text is bold inside small text.
            binding.nameText.text = Html.fromHtml(
                "${app.displayLabel}\n<br/><small>" + binding.root.resources.getString(
                    R.string.manage_apps_item_usage,
                    "<b>$usageText</b>"
                ) + "</small>"
            )
        } else {
            binding.nameText.text = app.displayLabel
        }

        // The callback runs first and the checkbox reads app.isSelected afterwards, so the
        // checkbox shows whatever selection state the callback left on the app.
        binding.root.setOnClickListener {
            onClickListener(app)
            binding.selectedCheckBox.isChecked = app.isSelected
        }
        binding.root.setTag(this)

        // WIFI UI logic
        val wifiIconRes = when {
            // Custom filtering takes precedence over the wifi flag, and the wifi-off icon appears
            // only when both are false.
            app.isCustomFilteringEnabled -> R.drawable.filter_alt_24dp
            app.isWifiEnabled -> R.drawable.baseline_wifi_black_24dp
            else -> R.drawable.baseline_wifi_off_black_24dp
        }
        binding.wifiButton.setImageResource(wifiIconRes)

        binding.wifiButton.setOnClickListener {
            // isBrowser is evaluated at click time for the app's package name and passed along
            // with the app.
            onWifiClick(app, isBrowser(app.packageName))
        }
    }
}
