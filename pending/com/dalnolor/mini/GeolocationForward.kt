/*
 * Passes each geolocation request unchanged to the fragment's forwardGeolocation and does nothing
 * else.
 */
package com.dalnolor.mini

import geolocation.GeolocationRequest

internal class GeolocationForward(private val fragment: MiniBrowserWebViewFragment) :
    suspend (GeolocationRequest) -> Unit {
    override suspend fun invoke(value: GeolocationRequest) {
        fragment.forwardGeolocation(value)
    }
}
