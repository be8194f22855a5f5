/* Stand-in for the Firebase In-App Messaging model class Action (library not served). */
package com.google.firebase.inappmessaging.model;

public class Action {
    private final Button button;

    public Action(Button button) {
        this.button = button;
    }

    public Button getButton() {
        return button;
    }
}
