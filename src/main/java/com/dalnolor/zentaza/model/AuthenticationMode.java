/*
 * Authentication modes, each carrying a fixed integer code from 0 to 2, returned by getValue.
 */
package com.dalnolor.zentaza.model;

public enum AuthenticationMode {
    PIN(0),
    PIN_AND_FINGERPRINT(1),
    DALNOLOR_ACCOUNT(2);

    private final int value;

    AuthenticationMode(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
