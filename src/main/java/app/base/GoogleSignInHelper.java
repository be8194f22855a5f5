/*
 * Signs a user into Firebase with a Google account, driven from a fragment. startSignIn() launches
 * the Google sign-in intent with request code 9987. The host must pass its onActivityResult
 * arguments to handleActivityResult(), which reads the account and exchanges its ID token for a
 * Firebase credential. The listener is held through a WeakReference, so once it is garbage
 * collected every notification is silently dropped.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;

public class GoogleSignInHelper {
    private Activity activity;
    private FirebaseAuth auth;
    private Fragment fragment;
    private WeakReference<GoogleSignInListener> listenerRef;
    private String serverClientId;
    private GoogleSignInClient signInClient;

    public interface GoogleSignInListener {
        void onError(Exception exception);

        void onLoadingChanged(boolean loading);

        void onUserResult(FirebaseUser firebaseUser);
    }

    public GoogleSignInHelper(Fragment fragment, GoogleSignInListener listener, String serverClientId) {
        this.fragment = fragment;
        // requireActivity() throws if the fragment is not attached, so construct this only after
        // attachment.
        this.activity = fragment.requireActivity();
        this.listenerRef = new WeakReference<>(listener);
        this.serverClientId = serverClientId;
        initSignInClient();
    }

    private void initSignInClient() {
        // The ID token later used in firebaseAuthWithGoogle is requested here for serverClientId,
        // along with the email.
        this.signInClient = GoogleSignIn.getClient(this.activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(this.serverClientId).requestEmail().build());
        this.auth = FirebaseAuth.getInstance();
    }

    private void notifyLoading(boolean isLoading) {
        GoogleSignInListener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }

    private void notifyUser(FirebaseUser firebaseUser) {
        GoogleSignInListener listener = this.listenerRef.get();
        if (listener != null) {
            if (firebaseUser != null) {
                listener.onUserResult(firebaseUser);
            } else {
                listener.onUserResult(null);
            }
        }
    }

    private void notifyError(Exception exception) {
        GoogleSignInListener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onError(exception);
        }
    }

    public void startSignIn() {
        // The result comes back to the fragment, not to this helper, which is why the host must
        // call handleActivityResult().
        this.fragment.startActivityForResult(this.signInClient.getSignInIntent(), 9987);
    }

    /**
     * Returns false for other request codes, for any result code other than RESULT_OK, and when reading
     * the account fails. Cancelled flows return false without calling the listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9987 || resultCode != Activity.RESULT_OK) {
            return false;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // A true return means the Firebase sign-in has started, not that it succeeded; the
            // outcome arrives later through the listener.
            firebaseAuthWithGoogle(task.getResult(ApiException.class));
            return true;
        } catch (ApiException e) {
            // A failed account lookup reports onError but sends neither onUserResult nor any
            // loading change.
            notifyError(e);
            return false;
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        notifyLoading(true);
        // Only the ID token is passed; the access-token argument is null.
        this.auth.signInWithCredential(GoogleAuthProvider.getCredential(acct.getIdToken(), null)).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    GoogleSignInHelper.this.notifyUser(GoogleSignInHelper.this.auth.getCurrentUser());
                } else {
                    // On failure the listener gets onError first, then onUserResult(null), then
                    // onLoadingChanged(false).
                    GoogleSignInHelper.this.notifyError(task.getException());
                    GoogleSignInHelper.this.notifyUser(null);
                }
                GoogleSignInHelper.this.notifyLoading(false);
            }
        });
    }
}
