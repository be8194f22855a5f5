/*
 * Stand-in for FirebaseUI Auth's entry point (com.firebaseui:firebase-ui-auth needs firebase-auth,
 * which is not served). There is no sign-in service here: the sign-in intent opens KickoffActivity,
 * which ends at once without a signed-in user.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import firebasestandin.LocalFirebase;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            Context context = LocalFirebase.context();
            return new Intent(context, KickoffActivity.class);
        }
    }

    public static class IdpConfig {
        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
