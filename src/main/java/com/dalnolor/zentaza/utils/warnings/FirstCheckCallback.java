/*
 * Adds a failed asynchronous check to a list shared with the caller, then hands the whole list to
 * the listener on every result.
 */
package com.dalnolor.zentaza.utils.warnings;

import java.util.List;

import callbacks.CheckCallback;
import callbacks.ChecksListener;

class FirstCheckCallback implements CheckCallback {

    final List list;
    final ChecksListener listener;

    FirstCheckCallback(List list, ChecksListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void onCheckResult(WarningCheck check, boolean isSatisfied) {
        if (!isSatisfied)
            list.add(check);

        // Listener exceptions are caught and dropped so they don't propagate back into the check.
        try {
            listener.onChecksComplete(list);
        } catch (Exception ex) {
        }
    }
}
