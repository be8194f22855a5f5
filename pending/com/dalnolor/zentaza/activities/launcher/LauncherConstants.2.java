package com.dalnolor.zentaza.activities.launcher;

/**
 * Final and empty: it declares no members and cannot be subclassed.
 */
public final class LauncherConstants {
}
