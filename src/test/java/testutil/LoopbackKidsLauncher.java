package testutil;

import android.preference.PreferenceManager;
import com.dalnolor.zentaza.KidsLauncher;

/**
 * The app (KidsLauncher) as every test and the start command create it (robolectric.properties), with the server
 * settings that default to hosts outside this machine pointed at a closed loopback port first: the start's requests
 * (the install report, PIN mail, device sync) then fail at once instead of waiting on a name lookup on the shared
 * AsyncTask executor, where they held up the work later tests wait for. A test with its own server sets its own
 * address. The JVM settings (reporting.api.url, reporting.public.api.url) are set in pom.xml.
 */
public class LoopbackKidsLauncher extends KidsLauncher {
    public static final String CLOSED_PORT_URL = "http://127.0.0.1:9/";

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("remote_server_url", CLOSED_PORT_URL)
                .putString("client_server_url", CLOSED_PORT_URL)
                .commit();
        super.onCreate();
    }
}
