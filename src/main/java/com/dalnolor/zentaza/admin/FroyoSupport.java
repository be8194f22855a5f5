/*
 * Declares an empty public class that has no fields or methods.
 */
package com.dalnolor.zentaza.admin;

public class FroyoSupport {

}
