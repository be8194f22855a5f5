package com.dalnolor.zentaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Tells that the trial has ended and offers the purchase screen; "later" just closes it. */
public class TrialExpiryBottomSheet extends BottomSheetDialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trial_expiry_bottom_sheet, container, false);
        view.findViewById(R.id.trial_expiry_buy).setOnClickListener(v -> {
            Utility.logEvent("TrialExpirySheetBuy");
            startActivity(new Intent(requireContext(), InAppStartUpActivity.class).putExtra("IS_FOR_UPGRADE", true));
            dismiss();
        });
        view.findViewById(R.id.trial_expiry_later).setOnClickListener(v -> dismiss());
        return view;
    }
}
