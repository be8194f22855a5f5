/*
 * An empty final class with no members or behavior.
 */
package com.dalnolor.zentaza.activities.launcher;

public final class LauncherStub {
}
