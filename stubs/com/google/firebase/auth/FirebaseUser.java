// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): a local
// account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Local accounts carry no display name. */
    public String getDisplayName() {
        return null;
    }
}
