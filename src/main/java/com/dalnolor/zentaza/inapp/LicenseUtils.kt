/*
 * Works out the user's current License from account state read through Utility, then turns any
 * License into display text, an icon resource, a name and purchase or expiry flags. currentLicense
 * applies its checks in a fixed order, and the first match wins. For paid plans, SkuMatcher tests
 * the stored product ID to choose the Subscription. The describe, icon and name functions only
 * branch on the License and Subscription types, so a new subtype must be added to each of their
 * when expressions.
 */
@file:JvmName("LicenseUtils")

package com.dalnolor.zentaza.inapp

import android.content.Context
import android.text.TextUtils
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun License.describeLicense(context: Context): String {
    return when (this) {
        is License.Free -> context.getString(R.string.license_free_description)
        is License.Legacy -> context.getString(R.string.license_legacy)
        is License.ZentaZa -> describeSubscription(this.subscription, context, false)
        is License.Dalnolor -> describeSubscription(this.subscription, context, true)
    }
}
/**
 * Legacy reuses the Free drawable.
 */
fun License.getLicenseIcon(): Int {
    return when (this) {
        is License.Free -> R.drawable.license_free
        is License.Legacy -> R.drawable.license_free
        is License.ZentaZa -> R.drawable.license_zentaza
        is License.Dalnolor -> R.drawable.license_dalnolor
    }
}

/**
 * Yearly is tested before monthly, so a product ID matching both gives Yearly, and one matching
 * neither gives Recurring; the product ID is read again for each check.
 */
private fun dalnolorSubscription(context: Context) = when {
    SkuMatcher.isSuiteYearly(Utility.getProductId(context)) -> Subscription.Yearly
    SkuMatcher.isSuiteMonthly(Utility.getProductId(context)) -> Subscription.Monthly
    else -> Subscription.Recurring
}

/**
 * Same rule as dalnolorSubscription, but using the non-suite SKU checks for ZentaZa.
 */
private fun zentaZaSubscription(context: Context) = when {
    SkuMatcher.isYearlySubscription(Utility.getProductId(context)) -> Subscription.Yearly
    SkuMatcher.isMonthlySubscription(Utility.getProductId(context)) -> Subscription.Monthly
    else -> Subscription.Recurring
}

fun currentLicense(context: Context): License {
    // An unlisted user is always Free, before the plan or any old-user state is looked at.
    if (!Utility.isListed(context)) return License.Free
    // Legacy needs both a null or empty expected plan and an old user; an old user with a
    // non-empty plan goes on to the plan check below.
    if (TextUtils.isEmpty(Utility.getExpectedPlan(context)) && Utility.isOldUser(context)) return License.Legacy
    // Plan "kp" gives ZentaZa and "kw" gives Dalnolor; any other value, including an empty plan
    // for a user who is not old, gives Free. Within a plan, a forever license beats a valid
    // subscription, which beats an active trial.
    return when (Utility.getExpectedPlan(context)) {
        "kp" -> when {
            Utility.getIsForeverLicense(context) -> License.ZentaZa(Subscription.Lifetime)
            Utility.isValidSubscription(context) -> License.ZentaZa(zentaZaSubscription(context))
            Utility.isTrialActive(context) -> License.ZentaZa(
                Subscription.Trial(
                    Utility.getLicenseEndDate(context).parseDate()
                        ?: Date()
                )
            )


            else -> License.Free
        }

        "kw" -> when {
            Utility.getIsForeverLicense(context) -> License.Dalnolor(Subscription.Lifetime)
            Utility.isValidSubscription(context) -> License.Dalnolor(dalnolorSubscription(context))
            Utility.isTrialActive(context) -> License.Dalnolor(
                Subscription.Trial(
                    Utility.getLicenseEndDate(context).parseDate()
                        ?: Date()
                )
            )

            else -> License.Free
        }

        else -> License.Free
    }
}


/**
 * Any exception gives null. A new formatter is made on each call because SimpleDateFormat is not
 * thread-safe. The text is read in the default time zone, and characters after the seconds field
 * are ignored.
 */
private fun String.parseDate(): Date? = try {
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(this)
} catch (e: Exception) {
    null
}

private fun describeSubscription(
    subscription: Subscription,
    context: Context,
    isDalnolor: Boolean
): String {
    // isDalnolor picks the kw strings, otherwise the kp ones; Expired uses one string for both.
    return when (subscription) {
        is Subscription.Monthly ->
            context.getString(if (isDalnolor) R.string.license_kw_monthly else R.string.license_kp_monthly)

        is Subscription.Yearly ->
            context.getString(if (isDalnolor) R.string.license_kw_yearly else R.string.license_kp_yearly)

        is Subscription.Lifetime ->
            context.getString(if (isDalnolor) R.string.license_kw_lifetime else R.string.license_kp_lifetime)

        is Subscription.Expired ->
            context.getString(R.string.license_expired)

        is Subscription.Recurring ->
            context.getString(if (isDalnolor) R.string.license_kw_recurring else R.string.license_kp_recurring)


        is Subscription.Trial -> {
            val baseText = if (isDalnolor)
                context.getString(R.string.license_kw_trial)
            else
                context.getString(R.string.license_kp_trial)

            // license_valid_until is a format string that takes the formatted end date as its
            // argument.
            val dateText = context.getString(
                R.string.license_valid_until,
                formatDate(subscription.validUntil)
            )

            // Returns from the function directly, with the plan text and the end date on separate
            // lines.
            return "$baseText\n$dateText"
        }
    }
}

/**
 * MEDIUM style in the default locale and time zone.
 */
private fun formatDate(date: Date): String {
    val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM)
    return formatter.format(date)
}

fun License.getLicenseName(context: Context): String {
    return when (this) {
        is License.Free -> context.getString(R.string.license_free)
        is License.Legacy -> context.getString(R.string.license_legacy)
        is License.ZentaZa -> context.getString(R.string.license_kp)
        is License.Dalnolor -> context.getString(R.string.license_kw)
    }
}

/**
 * Every ZentaZa license needs a purchase whatever its subscription. Dalnolor needs one only
 * when Expired or Trial, and Legacy never does.
 */
fun License.needsPurchase(): Boolean = when (this) {
    is License.Free -> true
    is License.Legacy -> false
    is License.ZentaZa -> true
    is License.Dalnolor -> when (this.subscription) {
        is Subscription.Lifetime -> false
        is Subscription.Expired -> true
        is Subscription.Trial -> true
        else -> false
    }
}

/**
 * True only for a license built with Subscription.Expired, which currentLicense never creates.
 */
fun License.isExpired(): Boolean = when (this) {
    is License.ZentaZa -> this.subscription is Subscription.Expired
    is License.Dalnolor -> this.subscription is Subscription.Expired
    else -> false
}
