/*
 * Bottom sheet for picking an internet filter mode, coded 0 (on), 1 (off) and 2 (custom), applied
 * through confirm and cancel buttons rather than on tap. The arguments carry the current mode,
 * whether the target is a browser and whether a manage entry may be shown; onCreateView uses them
 * to preselect, hide or relabel options. Confirm converts the checked radio id back to a code,
 * logs the transition and notifies the listener, while the manage entry opens a remote-control web
 * screen instead. A confirmed flag set by those two paths decides in onDismiss whether the closing
 * is logged as a cancel.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.onboarding.RemoteControlWebViewActivity;

import vpn.EventLogger;

public class InternetFilterDialog extends BottomSheetDialogFragment {

    public interface InternetFilterListener {
        void onSelectionChanged(int filter);
    }

    private InternetFilterListener listener;
    /**
     * Mode the sheet opened with, copied from the arguments in onCreateView; used as the from
     * value in the logs.
     */
    private int selectedFilter = 0;
    /**
     * Set before dismissing from confirm or manage; a dismissal with it still false counts as a
     * cancel.
     */
    private boolean confirmed = false;

    /**
     * Any value other than 1 or 2 maps to the on option, so an out-of-range mode such as 7 still
     * preselects a button.
     */
    private static int toRadioId(int filter) {
        switch (filter) {
            case 1:
                return R.id.internet_filter_off;
            case 2:
                return R.id.internet_filter_custom;
            default:
                return R.id.internet_filter_on;
        }
    }

    /**
     * Inverse of toRadioId; an unknown id, including -1 when the group has nothing checked,
     * becomes 0 (on).
     */
    private static int toFilterValue(int radioId) {
        if (radioId == R.id.internet_filter_off) return 1;
        if (radioId == R.id.internet_filter_custom) return 2;
        return 0;
    }

    public static String toFilterName(int filter) {
        switch (filter) {
            case 1: return "off";
            case 2: return "custom";
            default: return "on";
        }
    }

    private void onManageClicked(View v) {
        confirmed = true;
        EventLogger.logEventKeyValues("InternetFilterManageClicked", new String[0]);
        // The listener is not called here, so the radio selection is not applied when the user
        // leaves through manage.
        Intent intent = new Intent(requireContext(), RemoteControlWebViewActivity.class);
        intent.putExtra("returnToCaller", true);
        startActivity(intent);
        dismiss();
    }

    private void onConfirmClicked(RadioGroup group, View v) {
        // Example: opened with 0 and off checked gives newFilter 1, logged as from on, to off,
        // changed true; the listener is called even when the mode is unchanged.
        int newFilter = toFilterValue(group.getCheckedRadioButtonId());
        confirmed = true;
        EventLogger.logEventKeyValues("InternetFilterOptionConfirmed", new String[]{
                "from", toFilterName(selectedFilter),
                "to", toFilterName(newFilter),
                "changed", String.valueOf(newFilter != selectedFilter)});
        if (listener != null) {
            listener.onSelectionChanged(newFilter);
        }
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public static InternetFilterDialog newInstance(int filter, boolean isBrowser, InternetFilterListener listener) {
        return newInstanceWithOptions(filter, isBrowser, true, listener);
    }

    public static InternetFilterDialog newInstanceWithOptions(int filter, boolean isBrowser, boolean showManage, InternetFilterListener listener) {
        InternetFilterDialog f = new InternetFilterDialog();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putInt("argSelection", filter);
        args.putBoolean("argIsBrowser", isBrowser);
        args.putBoolean("argShowManage", showManage);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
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
        View v = inflater.inflate(R.layout.bottom_sheet_internet_filter, container, false);

        int filter = getArguments() != null ? getArguments().getInt("argSelection", 0) : 0;
        boolean isBrowser = getArguments() != null && getArguments().getBoolean("argIsBrowser", false);
        // Unlike the other flags, showManage defaults to true when the arguments or the key are
        // missing.
        boolean showManage = getArguments() == null || getArguments().getBoolean("argShowManage", true);
        this.selectedFilter = filter;

        RadioGroup filterGroup = v.findViewById(R.id.internet_filter_radio_group);
        filterGroup.check(toRadioId(filter));

        RadioButton customButton = v.findViewById(R.id.internet_filter_custom);
        // Custom is offered only for a browser; otherwise only on and off are visible.
        customButton.setVisibility(isBrowser ? View.VISIBLE : View.GONE);
        customButton.setOnClickListener(v2 -> filterGroup.check(R.id.internet_filter_custom));

        View manageItem = v.findViewById(R.id.internet_filter_manage);
        manageItem.setVisibility(isBrowser && showManage ? View.VISIBLE : View.GONE);
        if (isBrowser && !showManage) {
            String title = getString(R.string.manage_apps_internet_filter_custom);
            String hint = getString(R.string.manage_apps_internet_filter_manage_remote_hint);
            SpannableString str = new SpannableString(title + "\n" + hint);
            // Spans start after the newline at title.length(), so only the hint is shrunk to 80%
            // and faded to alpha 160 of 255; with a 6-character title the hint runs from index 7
            // to the end.
            str.setSpan(new RelativeSizeSpan(0.8f), title.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(ColorUtils.setAlphaComponent(customButton.getCurrentTextColor(), 160)),
                    title.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customButton.setText(str);
        }
        manageItem.setOnClickListener(this::onManageClicked);

        v.findViewById(R.id.internet_filter_ok).setOnClickListener(w ->
                onConfirmClicked(filterGroup, w));

        v.findViewById(R.id.internet_filter_cancel).setOnClickListener(this::onCancelClicked);

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Confirmed dismissals and those during a configuration change are not logged; with no
        // attached activity the cancel is still logged.
        if (!confirmed && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            EventLogger.logEventKeyValues("InternetFilterSheetCancelled",
                    new String[]{"current", toFilterName(selectedFilter)});
        }
    }
}
