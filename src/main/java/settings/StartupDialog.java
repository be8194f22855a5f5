package settings;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalnolor.zentaza.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** First screen after set-up: start the kids' mode (choice 0) or manage the account behind the PIN (choice 1). */
public class StartupDialog extends DialogFragment {
    private Function1<Integer, Unit> callback;

    public void setCallback(Function1<Integer, Unit> callback) {
        this.callback = callback;
    }

    /** Closes the dialog once the caller has handled the choice. */
    public void complete() {
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setItems(R.array.startup_choices, (d, which) -> {
                    if (callback != null) callback.invoke(which);
                })
                .create();
    }
}
