package com.dalnolor.zentaza.scheduler.usage_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.zentaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The help dialog the schedule screen opens: one row per picture and text passed in. */
@RunWith(RobolectricTestRunner.class)
public class HelpDialogActivityTest {

    @Test
    public void showsEachHelpItemAndClosesOnOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpDialogActivity.class)
                .putExtra("EXTRA_IMAGE_RESOURCES", new int[]{android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_close_clear_cancel})
                .putExtra("EXTRA_DESCRIPTIONS", new int[]{R.string.user_guide, R.string.skip_for_today});
        ActivityController<HelpDialogActivity> controller = Robolectric.buildActivity(HelpDialogActivity.class, intent).setup();
        HelpDialogActivity activity = controller.get();

        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.description);
        assertEquals(activity.getString(R.string.skip_for_today), second.getText().toString());

        activity.okClicked(null);
        assertTrue(activity.isFinishing());
    }
}
