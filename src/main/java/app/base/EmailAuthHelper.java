/*
 * Runs Firebase email/password sign-up and sign-in for an activity and reports progress to a
 * listener. Each call sends onLoadingChanged(true), then on completion one onUserResult with the
 * signed-in user or null, then onLoadingChanged(false). Failures also show a Snackbar message.
 */
package app.base;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.zentaza.R;

public class EmailAuthHelper {
    private Activity activity;
    private FirebaseAuth auth;
    /**
     * Held strongly and used without null checks, so it must be non-null.
     */
    private EmailAuthListener listener;

    public interface EmailAuthListener {
        void onLoadingChanged(boolean loading);

        void onUserResult(FirebaseUser firebaseUser);
    }

    public EmailAuthHelper(Activity activity, EmailAuthListener listener) {
        this.activity = activity;
        this.listener = listener;
        initAuth();
    }

    private void initAuth() {
        this.auth = FirebaseAuth.getInstance();
    }

    private void notifyLoading(boolean isLoading) {
        this.listener.onLoadingChanged(isLoading);
    }

    private void notifyUser(FirebaseUser firebaseUser) {
        EmailAuthListener emailAuthListener = this.listener;
        if (firebaseUser != null) {
            emailAuthListener.onUserResult(firebaseUser);
        } else {
            emailAuthListener.onUserResult(null);
        }
    }

    public void signUp(String email, String password) {
        notifyLoading(true);
        // Registering with the activity scopes the callback to it, so the listener is removed when
        // the activity stops and no result is delivered after that.
        this.auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                EmailAuthHelper.this.onSignUpComplete(task);
            }
        });
    }

    private void onSignUpComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            notifyUser(this.auth.getCurrentUser());
        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            Snackbar.make(this.activity.findViewById(16908290), R.string.account_exists, Snackbar.LENGTH_LONG).show();
            notifyUser(null);
        } else {
            Snackbar.make(this.activity.findViewById(16908290), R.string.account_creation_failed, Snackbar.LENGTH_LONG).show();
            notifyUser(null);
        }
        // Sent after the user result so the listener sees the outcome before the loading state
        // ends.
        notifyLoading(false);
    }

    public void signIn(String email, String password) {
        notifyLoading(true);
        this.auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    EmailAuthHelper.this.notifyUser(EmailAuthHelper.this.auth.getCurrentUser());
                } else {
                    // Sign-in failures of any kind share one message, with no distinction between
                    // causes.
                    Snackbar.make(EmailAuthHelper.this.activity.findViewById(16908290), R.string.auth_failed, Snackbar.LENGTH_LONG).show();
                    EmailAuthHelper.this.notifyUser(null);
                }
                EmailAuthHelper.this.notifyLoading(false);
            }
        });
    }
}
