// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth is not served): wraps a
// Google sign-in id token for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
