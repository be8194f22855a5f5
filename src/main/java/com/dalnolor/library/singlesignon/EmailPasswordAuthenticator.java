/*
 * Wraps Firebase email/password sign-in and account creation for a hosting fragment, reporting
 * progress and the resulting user through a Listener. Each call raises onLoading(true), starts the
 * asynchronous Firebase task, and on completion reports the current user on success or null on
 * failure before lowering onLoading(false). Completion callbacks are bound to the fragment's
 * activity, so they run on its main thread and are removed when that activity stops.
 */
package com.dalnolor.library.singlesignon;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

class EmailPasswordAuthenticator {
    private FirebaseAuth auth;
    private Fragment fragment;
    private Listener listener;

    /**
     * The FirebaseAuth instance is fetched during construction, so both signIn and createAccount
     * can be called as soon as the constructor returns.
     */
    public EmailPasswordAuthenticator(Fragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
        initAuth();
    }

    public void signIn(String emailAddress, String password) {
        notifyLoading(true);
        // A failed sign-in only shows a short toast; the listener learns of it solely through
        // onUser(null), since this Listener has no error callback.
        auth.signInWithEmailAndPassword(emailAddress, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            FirebaseUser user = auth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            Toast.makeText(fragment.getContext(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            notifyUser(null);

                        }
                        notifyLoading(false);
                    }
                });
    }

    private void initAuth() {
        auth = FirebaseAuth.getInstance();
    }

    public void createAccount(String emailAddress, String password) {
        notifyLoading(true);
        auth.createUserWithEmailAndPassword(emailAddress, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = auth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // A collision exception means the email is already registered, so the
                            // user is told to log in instead; any other failure appends the
                            // exception's string form to the toast.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                Toast.makeText(fragment.getContext(), "Account exists, please login again.", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(fragment.getContext(), "Account creation failed, pl. try again. " + task.getException(), Toast.LENGTH_SHORT).show();

                            }
                            notifyUser(null);
                        }
                        notifyLoading(false);
                    }
                });
    }

    /**
     * Both branches pass the value through unchanged, so the listener gets the signed-in user on
     * success and null after any failed task.
     */
    private void notifyUser(FirebaseUser user) {
        if (user != null)
            listener.onUser(user);
        else
            listener.onUser(null);
    }

    private void notifyLoading(boolean isLoading) {
        listener.onLoading(isLoading);
    }

    /**
     * Callbacks for the hosting screen; onUser may receive null, and onLoading(false) follows
     * onLoading(true) once the task completes.
     */
    interface Listener {
        void onUser(FirebaseUser user);

        void onLoading(boolean isLoading);
    }
}
