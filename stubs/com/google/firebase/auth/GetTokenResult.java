// Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth is not served): an id token
// of the FirebaseAuth stand-in and when it expires (seconds since the epoch).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;
    private final long expirationTimestamp;

    GetTokenResult(String token, long expirationTimestamp) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
