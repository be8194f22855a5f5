package control;

import android.content.Context;

import com.dalnolor.zentaza.LockManager;

/**
 * Re-applies the home lock after Utility releases a timer lock: the lock activity stays the home
 * while the lock is enabled, and is switched off otherwise.
 */
public class LockController {

    private static LockController instance;

    private final Context context;

    private LockController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LockController getInstance(Context context) {
        if (instance == null) {
            instance = new LockController(context);
        }
        return instance;
    }

    public void refresh() {
        if (LockManager.isLockEnabled(context)) {
            LockManager.activateLock(context);
        } else {
            LockManager.deactivateLock(context);
        }
    }
}
