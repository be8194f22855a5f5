/*
 * Warns when no user email is stored and resolves by opening the account setup screen.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

public class AccountWarningCheck extends SimpleWarningCheck {

    AccountWarningCheck(Context context) {
        this.context = context;
    }

    Context context;

    @Override
    public boolean isPermissionGranted() {
        // A null or empty email both count as no account, since TextUtils.isEmpty accepts either.
        return !TextUtils.isEmpty(Utility.getUserEmail(context));
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.USER_ACCOUNT;
    }

    @Override
    public void resolve(Activity activity) {
        Intent losIntent = new Intent(activity, AccountSetupActivity.class);
        activity.startActivity(losIntent);
    }
}
