/*
 * Base for checks decided by one boolean: subclasses supply isPermissionGranted, and isSatisfied,
 * reportResult and checkAsync all derive from it.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.content.Context;

import callbacks.CheckCallback;

public abstract class SimpleWarningCheck implements WarningCheck {
    public abstract boolean isPermissionGranted();

    public void reportResult(WarningProcessor processor) {
        // Calls the processor immediately on the caller's thread; subclasses override this to
        // report later.
        processor.onResult(this, isPermissionGranted());
    }

    @Override
    public boolean isSatisfied() {
        return isPermissionGranted();
    }

    @Override
    public void checkAsync(CheckCallback callback) {
        // Async only if reportResult is overridden, since the default reports synchronously.
        reportResult(callback::onCheckResult);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(CheckTypes.titleResource(getType()));
    }

    public String getDescription(Context context) {
        return context.getResources().getString(CheckTypes.titleResource(getType()));
    }

    @Override
    public String getSummary(Context context) {
        return getDescription(context);
    }
}
