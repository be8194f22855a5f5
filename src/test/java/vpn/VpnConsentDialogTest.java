package vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.dalnolor.zentaza.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** The consent rationale sheet, as onboarding and the app manager ask for it. */
@RunWith(RobolectricTestRunner.class)
public class VpnConsentDialogTest {

    @Test
    public void allowAnswersTrueClosingAnswersFalseAndConsentIsRecorded() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Boolean> answers = new ArrayList<>();

        VpnConsentManager.showConsentDialog(fm, "onboarding", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag("VpnConsentRationaleDialog");
        sheet.requireView().findViewById(R.id.allow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        VpnConsentManager.showConsentDialog(fm, "manage_apps", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) fm.findFragmentByTag("VpnConsentRationaleDialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);

        assertTrue(VpnConsentManager.needsConsent(activity));
        VpnConsentManager.markConsentGranted(activity);
        // recorded, but Android does not hold the VPN permission yet
        assertTrue(VpnConsentManager.needsConsent(activity));
        ShadowVpnService.setPrepareResult(null);
        assertFalse(VpnConsentManager.needsConsent(activity));
    }
}
