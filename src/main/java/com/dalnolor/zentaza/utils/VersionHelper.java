/*
 * Declares the public class VersionHelper, which has no fields or methods.
 */
package com.dalnolor.zentaza.utils;

public class VersionHelper {

}
