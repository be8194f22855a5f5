package app.common;

/**
 * String resource id of the device-admin prompt message.
 */
public final class ResIdsThird {
    public static final int firstResId = R.string.enableAdminMessage;

}
