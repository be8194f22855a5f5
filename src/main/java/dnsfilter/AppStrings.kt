package dnsfilter

import com.dalnolor.zentaza.R

/** The string resources the VPN service's notification shows. */
object AppStrings {
    val appName: Int = R.string.app_name
    val contentText: Int = R.string.vpn_notification_text
}
