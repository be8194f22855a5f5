/*
 * Bottom sheet that lets the user switch auto-approve on or off. newInstance puts the current
 * state into the arguments and the listener into a field. onCreateView preselects the matching
 * option, and the user's first change calls the listener and closes the sheet, which is forced
 * fully open when shown.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalnolor.zentaza.R;

public class AutoApproveDialog extends BottomSheetDialogFragment {

    /**
     * Receives true when the enable option is picked and false for any other option.
     */
    public interface AutoApproveListener {
        void onApprovalChanged(boolean approved);
    }

    private AutoApproveListener listener;

    private void onOptionChecked(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onApprovalChanged(checkedId == R.id.auto_approve_enable);
        }
        dismiss();
    }

    public static AutoApproveDialog newInstance(boolean enabled, AutoApproveListener listener) {
        AutoApproveDialog f = new AutoApproveDialog();
        f.listener = listener;

        Bundle args = new Bundle();
        args.putBoolean("argEnabled", enabled);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet container can only be looked up once the dialog is shown; forcing
        // STATE_EXPANDED keeps the sheet from opening partly collapsed.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout s = d.findViewById(R.id.design_bottom_sheet);
                if (s != null) {
                    BottomSheetBehavior.from(s).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_auto_approve, container, false);

        // Missing arguments and a missing key both give false, so the disable option is
        // preselected.
        boolean enabled = getArguments() != null && getArguments().getBoolean("argEnabled", false);


        RadioGroup sortGroup = v.findViewById(R.id.auto_approve_radio_group);
        // The initial check happens before the listener is attached, so preselecting neither
        // reports a change nor dismisses the sheet.
        sortGroup.check(enabled ? R.id.auto_approve_enable : R.id.auto_approve_disable);
        sortGroup.setOnCheckedChangeListener((group, checkedId) -> onOptionChecked(group, checkedId));

        return v;
    }

}
