/*
 * Declares an empty final class that has no fields or methods.
 */
package com.dalnolor.zentaza.activities.launcher;

public final class LauncherHolder {
}
