/*
 * Drives Google sign-in and exchanges the resulting ID token for a Firebase session. startSignIn
 * launches the Google account picker from the fragment; the fragment must forward onActivityResult
 * to handleActivityResult, which extracts the account and signs into Firebase with its token.
 * Outcomes go to a Listener held only weakly, so once it is collected the notify calls do nothing.
 * signOut clears both the Firebase session and the Google client's sign-in.
 */
package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;

class GoogleAuthenticator {

    private FirebaseAuth auth;
    private GoogleSignInClient signInClient;
    private Fragment fragment;
    /**
     * Weak reference so the authenticator does not keep the listener alive; each notify method
     * fetches it and skips the call when it is null.
     */
    private WeakReference<Listener> listenerRef;

    GoogleAuthenticator(Fragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listenerRef = new WeakReference<>(listener);
        configure();
    }

    /**
     * Requesting the ID token with SingleSignOn.webClientId is what makes account.getIdToken()
     * available for the Firebase credential later, so that ID must be set before this constructor
     * runs.
     */
    private void configure() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SingleSignOn.webClientId)
                .requestEmail()
                .build();
        this.signInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);
        auth = FirebaseAuth.getInstance();
    }

    public void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        // request code of the Google sign-in flow
        fragment.startActivityForResult(signInIntent, 9987);
    }

    /**
     * The Firebase sign-out is immediate; the listener is told of the null user only after the
     * Google client's sign-out task completes, whatever its outcome.
     */
    public void signOut() {
        auth.signOut();
        signInClient.signOut()
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Mark the status user logged out.
                        notifyUser(null);
                    }
                });
    }

    /**
     * Returns true only when the request code is 9987, the picker returned RESULT_OK and the
     * account was extracted; other codes, a cancelled picker or an ApiException (reported through
     * onError) return false so the caller can fall back to default handling. True means the
     * Firebase exchange has started, not that it succeeded.
     */
    boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 9987) {
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                    return true;
                } catch (ApiException e) {
                    notifyError(e);
                    return false;
                }
            }
        }

        return false;
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        notifyLoading(true);
        // The second argument is the access token, left null because the ID token alone is used
        // for this credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = auth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // The cause is reported before onUser(null), so the listener sees the
                            // error ahead of the signed-out state.
                            notifyError(task.getException());
                            notifyUser(null);
                        }
                        notifyLoading(false);
                    }
                });
    }

    /**
     * Reads the user cached by Firebase, letting a caller restore an existing session without
     * running the picker; null when nobody is signed in.
     */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return auth.getCurrentUser();
    }

    private void notifyUser(FirebaseUser user) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            if (user != null)
                listener.onUser(user);
            else
                listener.onUser(null);
        }
    }

    private void notifyLoading(boolean isLoading) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onLoading(isLoading);
        }
    }

    private void notifyError(Exception exception) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onError(exception);
        }
    }

    /**
     * onError receives either the ApiException from the picker result or the exception of the
     * failed Firebase task.
     */
    interface Listener {
        void onUser(FirebaseUser user);

        void onError(Exception e);

        void onLoading(boolean isLoading);
    }
}
