/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnolor.zentaza.utils;

public class HelperUtils {
}
