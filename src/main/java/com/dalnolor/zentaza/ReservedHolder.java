/*
 * Declares a final class with no members of its own.
 */
package com.dalnolor.zentaza;

public final class ReservedHolder {
}
