/*
 * Forwards analytics events with string parameters to Utility.trackEventWithParams, taking them
 * either as an alternating key/value list or as pairs.
 */
package vpn

import com.dalnolor.zentaza.Utility

object EventLogger {
    // keyValues alternates keys and values; a trailing unpaired key is ignored.
    @JvmStatic
    fun logEventKeyValues(event: String, vararg keyValues: String) {
        val extras = HashMap<String, String>()
        var index = 0
        while (index + 1 < keyValues.size) {
            extras[keyValues[index]] = keyValues[index + 1]
            index += 2
        }
        Utility.trackEventWithParams(event, extras)
    }

    @JvmStatic
    fun logEventPairs(event: String, vararg params: Pair<String, String>) {
        // With duplicate keys, toMap keeps the last pair's value.
        Utility.trackEventWithParams(event, params.toMap())
    }
}
