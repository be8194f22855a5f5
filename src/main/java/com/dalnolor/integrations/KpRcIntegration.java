/*
 * Declares the remote-control contract that IntegrationsHolder files under IntegrationType.KPRC.
 * It covers activate, enable and prepare lifecycle calls, applying and checking a policy, status
 * queries, and a PushMessageListener for incoming Firebase messages.
 */
package com.dalnolor.integrations;

import android.content.Context;

public interface KpRcIntegration extends IntegrationModule {
    void activate(Context context);

    void applyPolicy(Context context, String policy);

    void deactivate(Context context);

    void disable(Context context);

    void enable(Context context);

    PushMessageListener getListener();

    boolean isBlocked(Context context);

    boolean isInstalled(Context context);

    boolean isPolicyActive(Context context);

    void prepare(Context context);

    void refresh(Context context);
}
