/*
 * The kinds of license a user can hold; ZentaZa and Dalnolor licenses also carry their
 * Subscription.
 */
package com.dalnolor.zentaza.inapp

sealed class License {
    object Free : License()
    object Legacy : License()
    data class ZentaZa(val subscription: Subscription) : License()
    data class Dalnolor(val subscription: Subscription) : License()
}
