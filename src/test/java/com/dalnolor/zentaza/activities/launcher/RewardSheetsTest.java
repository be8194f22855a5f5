package com.dalnolor.zentaza.activities.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.dalnolor.zentaza.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reward sheets the home offers for a blocked app or category: they say what is offered and report the answer once. */
@RunWith(RobolectricTestRunner.class)
public class RewardSheetsTest {

    private DialogFragment show(DialogFragment sheet) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        sheet.show(activity.getSupportFragmentManager(), "reward");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private static void tap(DialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appSheetOffersTheMinutesForTheAppAndReportsTheGrant() {
        List<Boolean> answers = new ArrayList<>();
        DialogFragment sheet = show(AppRewardBottomSheet.newInstance("Paint", 15, answers::add));
        String offer = ((TextView) sheet.requireView().findViewById(R.id.subtitle)).getText().toString();
        assertTrue(offer, offer.contains("15") && offer.contains("Paint"));

        tap(sheet, R.id.submit);
        assertEquals(List.of(true), answers);
    }

    @Test
    public void categorySheetReportsADeclineWhenCancelledOrClosed() {
        List<Boolean> answers = new ArrayList<>();
        tap(show(CategoryRewardBottomSheet.newInstance("Games", 10, answers::add)), R.id.cancel);
        DialogFragment closed = show(CategoryRewardBottomSheet.newInstance("Games", 10, answers::add));
        closed.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false), answers);
    }
}
