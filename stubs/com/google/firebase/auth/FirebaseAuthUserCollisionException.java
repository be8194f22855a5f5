// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth is not
// served): an account with this email address exists already.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
