package com.dalnolor.zentaza.activities.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.activities.launcher.LauncherActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App management as set-up opens it: the installed apps listed, a tap approves one for the child. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void freshViewModelFactory() {
        testutil.ViewModelFactories.reset();
    }

    private long approvedRows(String pkg) {
        try (Cursor c = ((KidsLauncher) app).getDatabase().rawQuery(
                "SELECT * FROM KidsApplications k, UserApplications u WHERE u.app_id = k._id AND u.user_id = ? AND k.package_name = ?",
                new String[] {String.valueOf(((KidsLauncher) app).getCurrentUser().getId()), pkg})) {
            return c.getCount();
        }
    }

    @Test
    public void tappingAnInstalledAppApprovesItForTheChild() throws Exception {
        ComponentName paint = new ComponentName("com.example.paint", "com.example.paint.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(paint);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(paint, filter);
        String label = app.getPackageManager().getActivityInfo(paint, 0).loadLabel(app.getPackageManager()).toString();

        Intent intent = new Intent(app, ManageAppsActivity.class).putExtra("fromOnBoarding", true);
        ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class, intent).setup().get();
        View row = LauncherActivityTest.waitForText(manage, label);
        assertNotNull("the installed app is listed", row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertEquals(0, approvedRows("com.example.paint"));

        row.performClick();
        for (int i = 0; i < 40 && approvedRows("com.example.paint") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, approvedRows("com.example.paint"));
    }

    private static ManageAppsCategoryBottomSheet categorySheet(ManageAppsActivity manage) {
        ManageAppsCategoryBottomSheet sheet = null;
        for (androidx.fragment.app.Fragment f : manage.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageAppsCategoryBottomSheet) sheet = (ManageAppsCategoryBottomSheet) f;
        }
        return sheet;
    }

    private long categoryRows(String name) {
        try (Cursor c = ((KidsLauncher) app).getDatabase().rawQuery(
                "SELECT * FROM Categories WHERE name = ?", new String[] {name})) {
            return c.getCount();
        }
    }

    @Test
    public void aNewCategoryFromTheSheetIsStored() throws Exception {
        ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class,
                new Intent(app, ManageAppsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        manage.findViewById(com.dalnolor.zentaza.R.id.add_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ManageAppsCategoryBottomSheet sheet = categorySheet(manage);
        assertNotNull("the add button opens the category sheet", sheet);
        View root = sheet.requireView();
        ((android.widget.EditText) root.findViewById(com.dalnolor.zentaza.R.id.manage_apps_category_name)).setText("Games");
        root.findViewById(com.dalnolor.zentaza.R.id.manage_category_btn_ok).performClick();
        for (int i = 0; i < 40 && categoryRows("Games") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, categoryRows("Games"));
    }

    @Test
    public void editingACategoryWithoutRenamingItStoresTheNewColour() throws Exception {
        ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class,
                new Intent(app, ManageAppsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup bar = manage.findViewById(com.dalnolor.zentaza.R.id.category_flyout_item_root);
        for (int i = 0; i < 40 && bar.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        bar.getChildAt(bar.getChildCount() - 1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ManageAppsCategoryBottomSheet sheet = categorySheet(manage);
        assertNotNull("a long press opens the category sheet", sheet);
        View root = sheet.requireView();
        String name = ((android.widget.EditText) root.findViewById(com.dalnolor.zentaza.R.id.manage_apps_category_name)).getText().toString();
        View colour = ((android.view.ViewGroup) root.findViewById(com.dalnolor.zentaza.R.id.manage_apps_category_color_root)).getChildAt(1);
        int picked = (int) colour.getTag();
        colour.performClick();
        root.findViewById(com.dalnolor.zentaza.R.id.manage_category_btn_ok).performClick();
        String sql = "SELECT * FROM Categories WHERE name = ? AND color_filter = ?";
        String[] args = {name, String.valueOf(picked)};
        long stored = 0;
        for (int i = 0; i < 40 && stored == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            try (Cursor c = ((KidsLauncher) app).getDatabase().rawQuery(sql, args)) {
                stored = c.getCount();
            }
        }
        assertEquals(1, stored);
    }

    @Test
    public void aSortChosenInTheSheetAfterTheScreenIsRecreatedIsApplied() {
        org.robolectric.android.controller.ActivityController<ManageAppsActivity> controller =
                Robolectric.buildActivity(ManageAppsActivity.class, new Intent(app, ManageAppsActivity.class)).setup();
        controller.get().findViewById(com.dalnolor.zentaza.R.id.app_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ManageAppsActivity manage = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        SortDialog restored = (SortDialog) manage.getSupportFragmentManager().findFragmentByTag("sort");
        ((android.widget.RadioButton) restored.requireView().findViewById(com.dalnolor.zentaza.R.id.sort_recently_installed)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        manage.findViewById(com.dalnolor.zentaza.R.id.app_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the sheet opens on the sort chosen", 1,
                manage.getSupportFragmentManager().findFragmentByTag("sort").requireArguments().getInt("argSelection"));
    }
}
