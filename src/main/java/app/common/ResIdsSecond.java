package app.common;

/**
 * XML resource ids for the main preference screen and the terms screen.
 */
public final class ResIdsSecond {
    public static final int firstResId = R.xml.preferences;
    public static final int secondResId = R.xml.prefs_terms;

}
