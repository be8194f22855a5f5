package scratch;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void all() throws Exception {
        String[] names = {
            "com.dalnolor.zentaza.activities.SettingsActivity",
            "com.dalnolor.zentaza.SecuritySettingsActivity",
            "com.dalnolor.zentaza.ChangePinActivity",
            "com.dalnolor.zentaza.activities.AccountSetupActivity",
            "com.dalnolor.zentaza.activities.LoginActivity",
            "com.dalnolor.zentaza.activities.WhiteListActivity",
            "com.dalnolor.zentaza.activities.WebViewActivity",
            "com.dalnolor.zentaza.inapp.InAppStartUpActivity",
            "com.dalnolor.zentaza.inapp.PurchaseAllActivity",
            "com.dalnolor.zentaza.inapp.LicenseStatusActivity",
            "com.dalnolor.zentaza.inapp.PurchaseLicenseActivity",
            "com.dalnolor.zentaza.backup.CloudBackupActivity",
            "com.dalnolor.zentaza.activities.PremiumFeatureExplainActivity",
        };
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                Activity a = Robolectric.buildActivity(c, i).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                sb.append("OK ").append(n).append(" finishing=").append(a.isFinishing()).append(" next=").append(next).append("\n");
            } catch (Throwable t) {
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                String[] lines = sw.toString().split("\n");
                sb.append("FAIL ").append(n).append("\n");
                int k = 0;
                for (String l : lines) { if (k++ < 12 || l.contains("Caused")) sb.append("   ").append(l).append("\n"); }
            }
        }
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/r4set-scratch.txt"), sb.toString().getBytes());
    }
}
