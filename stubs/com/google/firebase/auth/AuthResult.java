// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served): the user a
// sign-in of the FirebaseAuth stand-in gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
