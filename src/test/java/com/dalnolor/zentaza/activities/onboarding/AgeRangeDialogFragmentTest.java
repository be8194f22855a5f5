package com.dalnolor.zentaza.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.dalnolor.zentaza.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The age question of the first-run set-up: OK reports the picked range, or Undisclosed. */
@RunWith(RobolectricTestRunner.class)
public class AgeRangeDialogFragmentTest {

    private AlertDialog show(AppCompatActivity activity, List<AgeRange> answers) {
        AgeRangeDialogFragment fragment = new AgeRangeDialogFragment(range -> { answers.add(range); return kotlin.Unit.INSTANCE; });
        fragment.show(activity.getSupportFragmentManager(), "age");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.requireDialog();
    }

    @Test
    public void okReportsThePickedRangeOrUndisclosedWhenNoneWasPicked() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<AgeRange> answers = new ArrayList<>();

        AlertDialog dialog = show(activity, answers);
        assertEquals(AgeRange.values().length, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        show(activity, answers).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(AgeRange.FourToEight, AgeRange.Undisclosed), answers);
        assertEquals(-1, AgeRange.Undisclosed.getValue());
    }
}
