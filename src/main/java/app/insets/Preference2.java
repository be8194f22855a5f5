package app.insets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One stored setting as PreferenceDataProvider hands it to companion apps: key, value as text,
 * type (boolean, int, long, float or string) and label. loadPreferences fills {@link #preferences}
 * from the app's default settings.
 */
public class Preference2 {
    public static Preference2[] preferences;

    private final String key;
    private final String value;
    private final String type;
    private final String label;

    public Preference2(String key, String value, String type, String label) {
        this.key = key;
        this.value = value;
        this.type = type == null ? "string" : type;
        this.label = label == null ? key : label;
    }

    public static void loadPreferences(Context context) {
        List<Preference2> list = new ArrayList<>();
        Map<String, ?> all = new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(context).getAll());
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v == null || v instanceof java.util.Set) continue;
            String type = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int"
                    : v instanceof Long ? "long" : v instanceof Float ? "float" : "string";
            list.add(new Preference2(e.getKey(), String.valueOf(v), type, null));
        }
        preferences = list.toArray(new Preference2[0]);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
