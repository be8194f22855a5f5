package app.tasks

import com.dalnolor.integrations.AppLockIntegration
import com.dalnolor.integrations.IntegrationsHolder

/**
 * Logs an analytics event with parameters via the App Lock integration. Errors are ignored.
 *
 * @param event the event name (e.g. "TasksScreenViewed")
 * @param params the event parameters (string keys and string values)
 */
fun logEventWithParams(event: String, params: Map<String, String>) {
    // Any Exception is swallowed, so a failed log never propagates to the caller. A
    // non-AppLockIntegration result is skipped through the safe cast.
    try {
        val integration =
            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
        integration?.trackEvent(event, params)
    } catch (e: Exception) {}
}

/**
 * Logs an analytics event via the App Lock integration. Errors are ignored.
 *
 * @param event the event name
 */
fun logEvent(event: String) {
    try {
        val integration =
            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
        // Unlike logEventWithParams, this goes through notifyChange with null instead of
        // trackEvent, so no parameters are sent.
        integration?.notifyChange(event, null)
    } catch (e: Exception) {}
}
