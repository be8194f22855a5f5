package com.dalnolor.zentaza.activities.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.dalnolor.zentaza.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sort, filter and auto-approve sheets of the app manager: preset choice shown, new choice reported. */
@RunWith(RobolectricTestRunner.class)
public class ManageSheetsTest {
    private FragmentManager fm;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fm = activity.getSupportFragmentManager();
    }

    private DialogFragment show(DialogFragment sheet) {
        sheet.show(fm, "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private void tap(DialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(DialogFragment sheet, int id) {
        return ((RadioButton) sheet.requireView().findViewById(id)).isChecked();
    }

    @Test
    public void sortSheetShowsThePresetAndReportsTheNewOrder() {
        List<Integer> sorts = new ArrayList<>();
        DialogFragment sheet = show(SortDialog.newInstance(1, sorts::add));
        assertTrue(checked(sheet, R.id.sort_recently_installed));

        tap(sheet, R.id.sort_recently_used);
        tap(show(SortDialog.newInstance(2, sorts::add)), R.id.sort_alphabetical);
        assertEquals(List.of(2, 0), sorts);
        assertNull(fm.findFragmentByTag("sheet"));
    }

    @Test
    public void filterSheetReportsSelectedUnselectedOrAll() {
        List<Integer> filters = new ArrayList<>();
        DialogFragment sheet = show(FilterDialog.newInstance(0, filters::add));
        assertTrue(checked(sheet, R.id.filter_all));

        tap(sheet, R.id.filter_unselected);
        tap(show(FilterDialog.newInstance(2, filters::add)), R.id.filter_selected);
        assertEquals(List.of(2, 1), filters);
    }

    @Test
    public void autoApproveSheetReportsTheSwitch() {
        List<Boolean> answers = new ArrayList<>();
        DialogFragment sheet = show(AutoApproveDialog.newInstance(false, answers::add));
        assertTrue(checked(sheet, R.id.auto_approve_disable));

        tap(sheet, R.id.auto_approve_enable);
        assertEquals(List.of(true), answers);
    }
}
