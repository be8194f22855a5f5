/*
 * Shows a ready-made Dialog as a DialogFragment: newInstance stores it, onCreateDialog returns it,
 * show commits while allowing state loss and swallows IllegalStateException, and each pause
 * dismisses it.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SimpleDialogFragment extends DialogFragment {
  private Dialog dialog;

  public static SimpleDialogFragment newInstance(final Dialog dialog) {
    SimpleDialogFragment fragment = new SimpleDialogFragment();
    fragment.dialog = dialog;
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return this.dialog;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismisses while allowing state loss so this still works after the host has saved its state;
    // the dialog never outlives a pause.
    this.dismissAllowingStateLoss();
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.add(this, tag);
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException exception) {
    }
  }
}
