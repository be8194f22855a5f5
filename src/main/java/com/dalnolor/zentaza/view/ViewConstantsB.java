/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.dalnolor.zentaza.view;

public final class ViewConstantsB {
}
