/*
 * Holds a fixed private table mapping three preference keys to their storage type in SPDataType,
 * filled once when the class loads.
 */
package com.dalnolor.zentaza.utils;

import java.util.HashMap;
import java.util.Map;

final class SharedPreferencesCollector {
    private static final Map<String, SPDataType> TYPES_BY_KEY = new HashMap<String, SPDataType>() {{
        put("toddlerLockEnabled", SPDataType.STRING);
        put("blockGoogleMarketPlace", SPDataType.BOOLEAN);
        put("app_icon_size_i", SPDataType.INT);
    }};

    public enum SPDataType {
        STRING,
        INT,
        LONG,
        BOOLEAN
    }
}
