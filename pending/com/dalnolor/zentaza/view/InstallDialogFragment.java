package com.dalnolor.zentaza.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The rating prompt (RateKPActivity, ZentaZaNowActivity): hosts a RateThumbsView and hands its
 * result to the listener given to newInstance. Rating in the store (3) or emailing (4) closes it;
 * closing finishes the host when the listener is an Activity.
 */
public class InstallDialogFragment extends DialogFragment implements RateThumbsView.RateListener {
    RateThumbsView.RateListener listener;

    public static InstallDialogFragment newInstance(RateThumbsView.RateListener listener) {
        InstallDialogFragment f = new InstallDialogFragment();
        f.listener = listener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RateThumbsView view = new RateThumbsView(requireActivity());
        view.setListener(this);
        return new AlertDialog.Builder(requireActivity()).setView(view).setCancelable(false).create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener instanceof Activity) {
            ((Activity) listener).finish();
        }
    }

    @Override
    public void onRated(RateThumbsView view, int rating) {
        if (rating == 3 || rating == 4) {
            dismissAllowingStateLoss();
        }
        if (listener != null) listener.onRated(view, rating);
    }
}
