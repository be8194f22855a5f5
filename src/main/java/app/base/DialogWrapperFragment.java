package app.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * DialogFragment that shows a dialog created elsewhere and dismisses itself when its view
 * is destroyed.
 */
public class DialogWrapperFragment extends DialogFragment {

    private Dialog dialog;

    /**
     * The dialog is held only in this field, not in arguments or saved state.
     */
    public static DialogWrapperFragment withDialog(Dialog dialog) {
        DialogWrapperFragment df = new DialogWrapperFragment();
        df.dialog = dialog;
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the instance given to withDialog every time; savedInstanceState is not used.
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // The dialog is simply not shown if the transaction can't be committed
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

}
