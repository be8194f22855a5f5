/*
 * Bottom sheet offering three filter options coded 0 (all), 1 (selected) and 2 (unselected). The
 * current code travels in the arguments, and onCreateView checks the matching radio button. The
 * user's next pick is mapped back to the same codes, passed to the listener, and then closes the
 * sheet. When shown, the sheet is expanded fully.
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

public class FilterDialog extends BottomSheetDialogFragment {

    public interface FilterListener {
        void onFilterChanged(int filter);
    }

    FilterListener listener;

    /**
     * Maps the checked id back to a code; any id other than the selected or unselected option
     * yields 0, the same code the all option uses.
     */
    private void onOptionChecked(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onFilterChanged(checkedId == R.id.filter_selected ? 1 :
                    checkedId == R.id.filter_unselected ? 2 :
                            0);
        }
        dismiss();
    }

    public static FilterDialog newInstance(int filter, FilterListener listener) {
        FilterDialog f = new FilterDialog();
        // The listener is kept only in a field; after the system recreates the fragment,
        // ManageAppsPresenter sets it again.
        f.listener = listener;

        Bundle args = new Bundle();
        args.putInt("argSelection", filter);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Forces STATE_EXPANDED once the dialog is shown, if the Material sheet container is
        // found; if it is absent the default state stays.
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
        View v = inflater.inflate(R.layout.bottom_sheet_filter, container, false);

        // Missing arguments give 0, and any stored value other than 1 or 2 preselects the all
        // option, e.g. 5 shows all checked.
        int filter = getArguments() != null ? getArguments().getInt("argSelection", 0) : 0;

        RadioGroup sortGroup = v.findViewById(R.id.filter_radio_group);
        sortGroup.check(
                filter == 1 ? R.id.filter_selected :
                        filter == 2 ? R.id.filter_unselected :
                                R.id.filter_all);
        // Attached after the initial check so preselecting does not fire onOptionChecked and
        // dismiss the sheet at once.
        sortGroup.setOnCheckedChangeListener((group, checkedId) -> onOptionChecked(group, checkedId));

        return v;
    }

}
