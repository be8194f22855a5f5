/*
 * Immutable holder for two strings, used for KpIntegration.getRecords results; both values are
 * stored exactly as given, null included.
 */
package com.dalnolor.integrations;

public class StringPair {
    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }
}
