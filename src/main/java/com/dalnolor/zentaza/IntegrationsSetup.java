/*
 * Builds a ZentaZaIntegrationImpl and a RemoteControlIntegration, each given the KidsLauncher, and
 * hands both to IntegrationsHolder, the former first.
 */
package com.dalnolor.zentaza;

import app.common.RemoteControlIntegration;
import com.dalnolor.integrations.IntegrationsHolder;

/**
 * Registers the integrations with IntegrationsHolder
 */
public class IntegrationsSetup {
    public static void registerIntegrations(KidsLauncher kidsLauncher) {
        IntegrationsHolder.register(
                new ZentaZaIntegrationImpl().setAppContext(kidsLauncher));
        IntegrationsHolder.register(
                new RemoteControlIntegration().initialize(kidsLauncher));
    }
}
