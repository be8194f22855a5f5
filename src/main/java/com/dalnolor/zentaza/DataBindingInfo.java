/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnolor.zentaza;

public class DataBindingInfo {
}
