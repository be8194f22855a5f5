/*
 * Runs a callback once when an activity stops, filed under a key so it can be cancelled before
 * then. subscribe records a Subscription both in the singleton map and in a LifecycleCallback
 * attached to the activity through the Play services lifecycle fragment; unsubscribe removes it
 * from both. onStop empties the per-activity list before running callbacks, so each subscription
 * fires at most once and must be re-added after a restart. The map is guarded by one shared lock,
 * each activity's list by its own monitor.
 */
package app.storage;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility that subscribes to activity lifecycle events.
 */
public class LifecycleSubscriptions {
    private static final LifecycleSubscriptions INSTANCE = new LifecycleSubscriptions();

    /**
     * Putting an existing key replaces only the map entry; the older subscription stays in its
     * activity's list and still runs on stop.
     */
    private final Map<Object, Subscription> subscriptions;

    private final Object lock;

    private LifecycleSubscriptions() {
        subscriptions = new HashMap<>();
        lock = new Object();
    }

    public static LifecycleSubscriptions getInstance() {
        return INSTANCE;
    }

    public void unsubscribe(Object key) {
        synchronized (lock) {
            Subscription subscription = subscriptions.remove(key);
            if (subscription != null) {
                StorageStopFragment srf = StorageStopFragment.forActivity(subscription.getActivity());
                srf.removeSubscription(subscription);
            }
        }
    }

    /**
     * Both registrations happen under the lock, and forActivity is only reached with it held, so
     * two calls cannot each create a callback for one activity.
     */
    public void subscribe(Activity activity, Object key,
                          Runnable callback) {
        synchronized (lock) {
            Subscription subscription = new Subscription(activity, callback, key);
            StorageStopFragment srf = StorageStopFragment.forActivity(activity);
            srf.addSubscription(subscription);
            subscriptions.put(key, subscription);
        }
    }

    /**
     * Hooks into the {@link Activity}'s lifecycle to get onStop() events.
     */
    private static class StorageStopFragment extends LifecycleCallback {
        private final List<Subscription> subscriptions = new ArrayList<>();

        /**
         * Registers itself on the fragment under the fixed tag that forActivity looks up, so later
         * calls reuse it.
         */
        private StorageStopFragment(LifecycleFragment fragment) {
            super(fragment);
            mLifecycleFragment.addCallback("StorageOnStopCallback", this);
        }

        public static StorageStopFragment forActivity(Activity activity) {
            // Reuse the callback if one is already registered for this activity
            LifecycleFragment fragment = LifecycleCallback.getFragment(
                    new LifecycleActivity(activity));
            StorageStopFragment srf = fragment.getCallbackOrNull("StorageOnStopCallback",
                    StorageStopFragment.class);
            if (srf == null) {
                return new StorageStopFragment(fragment);
            }
            return srf;
        }

        public void addSubscription(Subscription subscription) {
            synchronized (subscriptions) {
                subscriptions.add(subscription);
            }
        }

        public void removeSubscription(Subscription subscription) {
            synchronized (subscriptions) {
                subscriptions.remove(subscription);
            }
        }

        @Override
        public void onStop() {
            // Copying and clearing under the monitor, then running callbacks outside it, lets a
            // callback subscribe again without touching the list being iterated; such a
            // subscription waits for the next stop.
            ArrayList<Subscription> subscriptionsCopy;
            synchronized (subscriptions) {
                subscriptionsCopy = new ArrayList<>(subscriptions);
                subscriptions.clear();
            }
            for (Subscription subscription : subscriptionsCopy) {
                if (subscription != null) {
                    Log.d("StorageOnStopCallback", "removing subscription from activity.");
                    subscription.getCallback().run();
                    // The list is already empty, so this removal finds nothing; it only looks up
                    // the key again and drops its map entry.
                    LifecycleSubscriptions.getInstance().unsubscribe(subscription.getKey());
                }
            }
        }
    }

    private static class Subscription {
        private final Activity activity;
        private final Runnable callback;
        private final Object key;

        public Subscription(Activity activity, Runnable callback,
                            Object key) {
            this.activity = activity;
            this.callback = callback;
            this.key = key;
        }

        public Activity getActivity() {
            return activity;
        }

        public Object getKey() {
            return key;
        }

        public Runnable getCallback() {
            return callback;
        }

        /**
         * Matches need an equal key and the very same callback and activity; hashCode uses only
         * the key, which stays consistent since equal subscriptions share a key.
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Subscription)) {
                return false;
            }

            Subscription a = (Subscription) other;
            return a.key.equals(this.key) && a.callback == this.callback
                    && a.activity == this.activity;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }
    }
}
