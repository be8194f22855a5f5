package provider;

import android.net.Uri;

/** Address of the flag that a companion app publishes through its content provider. */
public final class ProviderContract {

    public static final String AUTHORITY = "com.dalnolor.zentaza.flags";

    public static final Uri FLAG_URI = Uri.parse("content://" + AUTHORITY + "/flag");

    private ProviderContract() {
    }
}
