/* Stand-in for the Firebase In-App Messaging model class Text (library not served). */
package com.google.firebase.inappmessaging.model;

public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
