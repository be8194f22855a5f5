/*
 * Gives each check its title and summary by mapping getType() to string resources, and supplies a
 * default checkAsync.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.content.Context;

import callbacks.CheckCallback;

public abstract class WarningCheckBase implements WarningCheck {

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(WarningCheck.CheckTypes.titleResource(getType()));
    }

    @Override
    public void checkAsync(CheckCallback callback) {
        // Runs isSatisfied synchronously on the caller's thread, so the callback fires before
        // checkAsync returns.
        boolean isAllowed = isSatisfied();
        callback.onCheckResult(this, isAllowed);
    }

    @Override
    public String getSummary(Context context) {
        return context.getResources().getString(
                WarningCheck.CheckTypes.descriptionResource(getType()));
    }

}
