package com.dalnolor.zentaza.utils.warnings;

import java.util.List;

import callbacks.CheckCallback;
import callbacks.ChecksListener;

/**
 * Same as FirstCheckCallback. Each async result triggers its own report of the shared list, with
 * errors dropped.
 */
class SecondCheckCallback implements CheckCallback {

    final List list;
    final ChecksListener listener;

    SecondCheckCallback(List list, ChecksListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void onCheckResult(WarningCheck check, boolean isSatisfied) {
        if (!isSatisfied)
            list.add(check);

        try {
            listener.onChecksComplete(list);
        } catch (Exception ex) {
        }
    }
}
