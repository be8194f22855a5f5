/*
 * The kinds of subscription a License can carry; only Trial holds data, the date its trial ends.
 */
package com.dalnolor.zentaza.inapp

import java.util.Date

sealed class Subscription {
    object Monthly : Subscription()
    object Yearly : Subscription()
    object Lifetime : Subscription()
    object Expired : Subscription()
    object Recurring : Subscription()
    data class Trial(val validUntil: Date) : Subscription()
}
