/*
 * Both helpers look up the KP integration and forward to it; a null lookup does nothing, and any
 * Exception thrown is caught and dropped.
 */
package dalnolor.tasks

import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.integrations.KpIntegration

fun logEvent(event: String, params: Map<String, String>) {
    try {
        (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration?)
            ?.trackEvent(event, params)
    } catch (e: Exception) {
    }
}

/**
 * The event string is passed to launchPackage, with null as its second argument.
 */
fun logSimpleEvent(event: String) {
    try {
        (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration?)
            ?.launchPackage(event, null)
    } catch (e: Exception) {
    }
}
