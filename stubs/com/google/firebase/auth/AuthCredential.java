// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is not served): the tokens a
// provider such as Google sign-in handed over.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }
}
