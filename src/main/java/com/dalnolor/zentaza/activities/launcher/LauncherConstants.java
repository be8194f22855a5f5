/*
 * Declares an empty final class that holds no members and cannot be subclassed.
 */
package com.dalnolor.zentaza.activities.launcher;

public final class LauncherConstants {
}
