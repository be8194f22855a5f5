package com.dalnolor.zentaza.scheduler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.dalnolor.zentaza.Utility;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "skip for today" action of the auto-start notification. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartSkipForTodayReceiverTest {

    @Test
    public void skipActionHoldsAutoStartUntilTheEndOfToday() {
        Context ctx = RuntimeEnvironment.getApplication();
        AutoStartSkipForTodayReceiver receiver = new AutoStartSkipForTodayReceiver();

        long before = Utility.getAutoStartSkipTime(ctx);
        receiver.onReceive(ctx, new Intent("SOMETHING_ELSE"));
        // Another action leaves the stored time alone.
        assertEquals(before, Utility.getAutoStartSkipTime(ctx));

        receiver.onReceive(ctx, new Intent("ACTION_SNOOZE"));
        Calendar skip = Calendar.getInstance();
        skip.setTimeInMillis(Utility.getAutoStartSkipTime(ctx));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_YEAR), skip.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, skip.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, skip.get(Calendar.MINUTE));
    }
}
