/*
 * Warns when the stored login-expired flag is set. Resolving unlinks the account and signs the
 * user out before opening account setup, so setup starts from a signed-out state.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

public class LoginExpiredCheck extends WarningCheckBase {

    Activity activity;

    public LoginExpiredCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        return !Utility.getLoginExpired(activity);
    }

    @Override
    public void resolve(Activity activity) {
        KPFirebaseUser.unlinkAndSignOut(activity);
        // Setup is opened from the activity passed to resolve, not the one held since
        // construction.
        Intent intent = new Intent(activity, AccountSetupActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public WarningCheck.CheckTypes getType() {
        return CheckTypes.LOGIN_EXPIRED;
    }
}
