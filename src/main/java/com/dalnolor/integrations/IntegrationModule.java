/*
 * Marker interface with no methods; IntegrationsHolder files its implementations under an
 * IntegrationType.
 */
package com.dalnolor.integrations;

public interface IntegrationModule {
}
