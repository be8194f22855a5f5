/*
 * Shows a rating dialog built around a RateThumbsView and relays each rating to a listener.
 * newInstance stores the listener in a field, and onAttach falls back to the host activity when
 * that field is empty. The fragment listens to the view itself so it can dismiss on some positions
 * before forwarding. Dismissing finishes the listener when it is an Activity.
 */
package com.dalnolor.zentaza.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class InstallDialogFragment extends DialogFragment implements RateThumbsView.RateListener {
    RateThumbsView.RateListener listener;

    public static InstallDialogFragment newInstance(RateThumbsView.RateListener listener) {
        InstallDialogFragment frag = new InstallDialogFragment();
        frag.listener = listener;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A dialog restored after recreation has lost its listener; the host activity takes it.
        if (listener == null && context instanceof RateThumbsView.RateListener) {
            listener = (RateThumbsView.RateListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        RateThumbsView rateView = new RateThumbsView(requireActivity());
        // The fragment, not the outer listener, receives ratings, so onRated below can dismiss
        // before forwarding.
        rateView.setListener(this);
        builder.setView(rateView);
        builder.setCancelable(false);

        return (builder.create());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Whenever the dialog goes away, through a rating of 3 or 4 or otherwise, a listener that
        // is an Activity is finished.
        if (listener instanceof Activity) {
            ((Activity) listener).finish();
        }
    }

    @Override
    public void onRated(RateThumbsView view, int selectedPosition) {
        // Positions 3 and 4 dismiss the dialog before the rating is forwarded. Other positions are
        // forwarded only.
        if (selectedPosition == 3 || selectedPosition == 4) {
            dismiss();
        }
        // The listener still receives the rating after dismiss() has been requested.
        if (listener != null) {
            listener.onRated(view, selectedPosition);
        }
    }
}
