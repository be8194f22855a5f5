/*
 * Hosts a RateKPView inside an alert dialog and relays its rate events to a listener given at
 * creation. The fragment registers itself as the view's listener, closes itself on events 3 and 4,
 * and then forwards every event. When the dialog is dismissed and the listener is an Activity,
 * that activity is finished as well.
 */
package com.dalnolor.zentaza.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class RateKPDialogFragment extends DialogFragment implements RateKPView.RateKPEventListener{
    RateKPView.RateKPEventListener listener;
    public static RateKPDialogFragment newInstance(RateKPView.RateKPEventListener listener) {
        RateKPDialogFragment f = new RateKPDialogFragment();
        f.listener = listener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        RateKPView view = new RateKPView(getActivity());
        view.setListener(this);
        d.setView(view);
        // Back presses and outside taps cannot close the dialog, so the view's own buttons drive
        // dismissal.
        d.setCancelable(false);
        return d.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //finish host activity if listener is an activity
        if(listener instanceof Activity){
            ((Activity)listener).finish();
        }
    }

    @Override
    public void onRateEvent(RateKPView view, int event) {
        // rating in the store (3) or emailing (4) ends the dialog
        if(event == 3 || event == 4){
            // The state-loss variant lets dismissal go ahead even after the host has saved its
            // instance state.
            dismissAllowingStateLoss();
        }
        if(listener != null) listener.onRateEvent(view, event);
    }
}
