package scratch;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    interface R0 { void run() throws Throwable; }
    void tryIt(String name, R0 r) {
        try { r.run(); System.out.println("EXPLORE OK " + name); }
        catch (Throwable t) { System.out.println("EXPLORE FAIL " + name + ": " + t); t.printStackTrace(System.out); }
        try { shadowOf(Looper.getMainLooper()).idle(); } catch (Throwable t) { System.out.println("EXPLORE IDLEFAIL " + name + ": " + t); t.printStackTrace(System.out);}
        Object o = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (o != null) { System.out.println("EXPLORE   started act " + o); o = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
        o = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (o != null) { System.out.println("EXPLORE   started svc " + o); o = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); }
    }
    @Test public void explore() {
        Context ctx = RuntimeEnvironment.getApplication();
        tryIt("service", () -> Robolectric.buildService(com.dalnolor.zentaza.ZentaZaService.class, new Intent()).create().startCommand(0, 1));
        tryIt("timelock", () -> Robolectric.buildActivity(com.dalnolor.zentaza.TimeLockActivity.class, new Intent(ctx, com.dalnolor.zentaza.TimeLockActivity.class)).setup());
        tryIt("intimation", () -> Robolectric.buildActivity(com.dalnolor.zentaza.activities.TimerIntimationActivity.class, new Intent(ctx, com.dalnolor.zentaza.activities.TimerIntimationActivity.class)).setup());
        tryIt("remotelock", () -> Robolectric.buildActivity(com.dalnolor.zentaza.activities.RemoteLockActivity.class, new Intent(ctx, com.dalnolor.zentaza.activities.RemoteLockActivity.class)).setup());
        tryIt("boot", () -> new com.dalnolor.zentaza.StartupReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        tryIt("unlock", () -> new com.dalnolor.zentaza.DeviceUnlockedReceiver().onReceive(ctx, new Intent(Intent.ACTION_USER_PRESENT)));
        tryIt("alarm", () -> new com.dalnolor.zentaza.Alarm().onReceive(ctx, new Intent()));
        tryIt("calendar", () -> Robolectric.buildActivity(com.dalnolor.zentaza.scheduler.calendar.CalendarActivity.class, new Intent(ctx, com.dalnolor.zentaza.scheduler.calendar.CalendarActivity.class)).setup());
        tryIt("manageSched", () -> Robolectric.buildActivity(com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity.class, new Intent(ctx, com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity.class)).setup());
        tryIt("profiles", () -> Robolectric.buildActivity(com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity.class, new Intent(ctx, com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity.class)).setup());
        tryIt("usage", () -> Robolectric.buildActivity(com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity.class, new Intent(ctx, com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity.class)).setup());
    }
}
