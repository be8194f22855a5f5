/*
 * Immutable holder for two strings, used for KpIntegration.getItems results; both values are
 * stored exactly as given, null included.
 */
package com.dalnolor.integrations;

public class NamedString {
    private final String first;
    private final String second;

    public NamedString(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
