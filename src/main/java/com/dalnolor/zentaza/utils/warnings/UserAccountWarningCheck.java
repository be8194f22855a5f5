/*
 * Warning check that passes when a user email is stored, with null or empty counting as no
 * account, and resolves by opening AccountSetupActivity.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

public class UserAccountWarningCheck extends WarningCheckBase {
    Context context;

    /**
     * Package-private, so instances are created only from within this package.
     */
    UserAccountWarningCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSatisfied() {
        return !TextUtils.isEmpty(Utility.getUserEmail(context));
    }

    @Override
    public void resolve(Activity activity) {
        activity.startActivity(new Intent(activity, AccountSetupActivity.class));
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.USER_ACCOUNT;
    }
}
