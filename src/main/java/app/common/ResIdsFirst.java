package app.common;

/**
 * Identifier resources for the device-admin and remote-critical-action entries, as int constants.
 */
public final class ResIdsFirst {

    public static final int firstResId = R.id.enableDeviceAdmin;
    public static final int secondResId = R.id.enableRemoteCritialActions;
}
