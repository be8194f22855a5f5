package app.common;

/**
 * Array resource ids, held as plain int constants like the other ResIds classes.
 */
public final class ResIdsFourth {

    public static final int firstResId = R.array.kio_select_apps_dialog_items;
    public static final int secondResId = R.array.mature_content_values;
}
