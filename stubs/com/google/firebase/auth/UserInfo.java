// Stand-in for com.google.firebase.auth.UserInfo (firebase-auth is not served): one sign-in
// provider's view of an account.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getEmail();

    /** "password" for an email/password account. */
    String getProviderId();
}
