package vpn.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.dalnolor.dnsblockvpn.api.AppOverride;
import com.dalnolor.dnsblockvpn.data.SettingsStore;
import com.dalnolor.dnsblockvpn.vpn.DnsVpnService;
import com.dalnolor.dnsblockvpn.vpn.PackageOverrideUids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import vpn.VpnConsentManager;
import vpn.engine.DnsFilterEngine;

/** A parent's per-app choice reaches the app list, the settings file and the tunnel's uid sets. */
@RunWith(RobolectricTestRunner.class)
public class AppOverrideTest {

    private static void install(DnsVpnService service, String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(service.getPackageManager()).installPackage(info);
    }

    @Test
    public void disabledAppIsBlockedInTheTunnelAndReEnablingClearsIt() {
        DnsVpnService service = Robolectric.buildService(DnsVpnService.class).create().get();
        install(service, "com.example.chat", 10123);
        install(service, "com.example.paint", 10124);

        VpnConsentManager.setAppEnabled(service, "com.example.chat", false);
        AppListSnapshot snapshot = VpnFacade.INSTANCE.getAppListRepository().getSnapshotFlow().getValue();
        assertTrue(snapshot.getBlockedApps().contains("com.example.chat"));
        assertFalse(snapshot.getBlockedApps().contains("com.example.paint"));
        // the choice is saved: a fresh store reads it back from the settings file
        assertTrue(new SettingsStore(service).read(c -> c.getAppList().getBlockedApps().contains("com.example.chat")));

        PackageOverrideUids uids = service.configurePackages(service.new Builder());
        assertEquals(java.util.Collections.singleton(10123), uids.getBlockedUids());

        // CUSTOM replaces BLOCKED; DEFAULT (re-enabled) leaves the app in no list
        VpnFacade.INSTANCE.getAppListRepository().setAppOverride(service, "com.example.chat", AppOverride.CUSTOM);
        uids = service.configurePackages(service.new Builder());
        assertTrue(uids.getBlockedUids().isEmpty());
        assertEquals("com.example.chat", uids.getCustomUidPackageNames().get(10123));
        VpnConsentManager.setAppEnabled(service, "com.example.chat", true);
        snapshot = VpnFacade.INSTANCE.getAppListRepository().getSnapshotFlow().getValue();
        assertFalse(snapshot.getBlockedApps().contains("com.example.chat") || snapshot.getCustomApps().contains("com.example.chat"));
        assertFalse(DnsVpnService.Companion.isActive());
    }
}
