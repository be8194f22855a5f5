/*
 * Declares an empty final class with no members or behavior.
 */
package com.dalnolor.zentaza;

public final class PlaceholderHolder2 {
}
