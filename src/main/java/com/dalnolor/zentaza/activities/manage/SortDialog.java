/*
 * Bottom sheet offering three sort orders coded 0 (alphabetical), 1 (recently installed) and 2
 * (recently used). newInstance stores the current code in the arguments, and onCreateView checks
 * the matching radio button. The user's next pick is converted back to a code, handed to the
 * listener, and then closes the sheet. When shown, the sheet opens fully expanded.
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

public class SortDialog extends BottomSheetDialogFragment {

    public interface SortListener {
        void onSortChanged(int sort);
    }

    SortListener listener;

    /**
     * Any checked id other than the two recent options returns 0, so the alphabetical option and
     * unknown ids share a code.
     */
    private void onOptionChecked(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onSortChanged(checkedId == R.id.sort_recently_installed ? 1 :
                    checkedId == R.id.sort_recently_used ? 2 :
                            0);
        }
        dismiss();
    }

    public static SortDialog newInstance(int sort, SortListener listener) {
        SortDialog f = new SortDialog();
        // The listener is held in a field only; after the system recreates the fragment,
        // ManageAppsPresenter sets it again.
        f.listener = listener;

        Bundle args = new Bundle();
        args.putInt("argSelection", sort);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Expands only if the Material sheet container is found once the dialog is shown;
        // otherwise the sheet keeps its default state.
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
        View v = inflater.inflate(R.layout.bottom_sheet_sort, container, false);

        // Missing arguments give 0; any value besides 1 or 2, e.g. -3, preselects alphabetical.
        int sort = getArguments() != null ? getArguments().getInt("argSelection", 0) : 0;

        RadioGroup sortGroup = v.findViewById(R.id.sort_radio_group);
        sortGroup.check(
                sort == 1 ? R.id.sort_recently_installed :
                        sort == 2 ? R.id.sort_recently_used :
                                R.id.sort_alphabetical);
        // Registered after the initial check so preselecting neither calls the listener nor
        // dismisses the sheet.
        sortGroup.setOnCheckedChangeListener((group, checkedId) -> onOptionChecked(group, checkedId));

        return v;
    }

}
