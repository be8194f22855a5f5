package story;

import android.content.Context;
import android.content.SharedPreferences;

/** The stories' profile settings, kept in their own preferences file. */
public class StoryLanguageResolver {

    static final String FILE = "stories_profile";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setProfileName(Context context, String name) {
        prefs(context).edit().putString("profileName", name).apply();
    }

    public static void setProfileNameValue(Context context, String name, String value) {
        prefs(context).edit().putString("profileName:" + name, value).apply();
    }

    public static void setProfileFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("profileFlag", flag).apply();
    }

    public static void setProfileFlagAlt(Context context, boolean flag) {
        prefs(context).edit().putBoolean("profileFlagAlt", flag).apply();
    }
}
