// Stand-in helper (not Firebase code): shared by the local stand-ins for Firebase Auth, Cloud
// Firestore and Cloud Storage in stubs/, which keep their data in the app's files directory.
package firebasestandin;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class LocalFirebase {
    private LocalFirebase() {
    }

    /** The application: from FirebaseApp when it was initialised, else from the running process. */
    public static Context context() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialised) {
            try {
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application to keep Firebase data in", e);
            }
        }
    }

    /** A folder under the app's files directory, created when missing. */
    public static File dir(String name) {
        File dir = new File(context().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
