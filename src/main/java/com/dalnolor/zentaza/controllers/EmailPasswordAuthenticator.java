/*
 * Signs a user in with email and password through FirebaseAuth and reports progress to a Listener:
 * loading true first, then the signed-in user or null, then loading false.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class EmailPasswordAuthenticator {
    private FirebaseAuth auth;

    public interface Listener {
        void onUserChanged(FirebaseUser user);

        void onLoadingChanged(boolean loading);
    }

    private Activity activity;
    private Listener listener;

    public EmailPasswordAuthenticator(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        initAuth();
    }


    private void initAuth() {
        auth = FirebaseAuth.getInstance();
    }

    public void signIn(String email, String password) {

        notifyLoading(true);
        // The completion listener is scoped to the activity, so the Tasks library drops it when
        // the activity stops. A sign-in that finishes after that sends neither the user nor
        // loading false.
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = auth.getCurrentUser();
                    notifyUser(user);
                } else {
                    // A failure shows a toast and reports null as the user.
                    Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    notifyUser(null);
                }
                notifyLoading(false);
            }
        });
    }

    /**
     * Both branches pass the same value on; null means no signed-in user.
     */
    private void notifyUser(FirebaseUser user) {
        if (user != null) {
            listener.onUserChanged(user);
        } else {
            listener.onUserChanged(null);
        }
    }

    private void notifyLoading(boolean loading) {
        listener.onLoadingChanged(loading);
    }

}
