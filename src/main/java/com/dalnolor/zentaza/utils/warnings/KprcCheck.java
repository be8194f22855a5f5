/*
 * Warns when the KPRC integration is present but Utility reports it as not integrated; resolve
 * asks the integration to refresh itself.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.Utility;

public class KprcCheck extends WarningCheckBase {
    Activity activity;
    KpRcIntegration kprcIntegration;

    public KprcCheck(Activity activity) {
        this.activity = activity;
        // Looked up once here. A null result makes isSatisfied always return true and makes
        // resolve do nothing.
        kprcIntegration = ((KpRcIntegration) IntegrationsHolder
                .get(IntegrationsHolder.IntegrationType.KPRC));
    }

    @Override
    public boolean isSatisfied() {
        return kprcIntegration == null || Utility.isKprcIntegrated(activity);
    }

    @Override
    public void resolve(Activity activity) {
        if(kprcIntegration != null)
            kprcIntegration.refresh(activity);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.KPRC;
    }

}
