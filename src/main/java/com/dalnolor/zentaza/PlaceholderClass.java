/*
 * An empty final class with no members and no behaviour.
 */
package com.dalnolor.zentaza;

public final class PlaceholderClass { }
