package com.dalnolor.zentaza.utils.warnings;

import android.content.Context;

/**
 * Base for checks answered synchronously: reportResult calls back at once on the caller's thread.
 * Title and description both default to the same string for the type.
 */
public abstract class SimpleWarningCheck implements WarningCheck {
    @Override
    public void reportResult(WarningProcessor processor) {
        processor.onResult(this, isPermissionGranted());
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(CheckTypes.getStringRes(getType()));
    }

    @Override
    public String getDescription(Context context) {
        return context.getResources().getString(CheckTypes.getStringRes(getType()));
    }
}
