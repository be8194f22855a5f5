package plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Plugins of the kids' home. The websites tab needs the app's own web viewer: it is available when
 * an activity of this package opens web links.
 */
public class PluginInfo {

    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
