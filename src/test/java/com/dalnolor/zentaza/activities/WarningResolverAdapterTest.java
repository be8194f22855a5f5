package com.dalnolor.zentaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.utils.warnings.DisplayOverlayWarningCheck;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarningResolverAdapterTest {

    @Test
    public void rowShowsTheCheckAndATapHandsItToTheResolver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WarningCheck check = new DisplayOverlayWarningCheck(activity);
        WarningResolverAdapter adapter = new WarningResolverAdapter(Collections.singletonList(check));
        List<WarningCheck> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);

        WarningResolverAdapter.WarningViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();

        assertEquals("Display over other apps", ((TextView) holder.itemView.findViewById(R.id.warning_title)).getText().toString());
        assertEquals("Allow the app to display over other apps.", ((TextView) holder.itemView.findViewById(R.id.warning_desc)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.critical).getVisibility());
        assertSame(check, tapped.get(0));
    }
}
