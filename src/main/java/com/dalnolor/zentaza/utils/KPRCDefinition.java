/*
 * Declares an empty public interface with no constants or methods.
 */
package com.dalnolor.zentaza.utils;

public interface KPRCDefinition {
}
