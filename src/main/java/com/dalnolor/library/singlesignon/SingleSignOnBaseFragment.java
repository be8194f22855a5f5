package com.dalnolor.library.singlesignon;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.atomic.AtomicReference;

/** Base of the sign-in screens: they share the host SingleSignOnActivity's repository. */
public class SingleSignOnBaseFragment extends Fragment {

    /** What the caller handed to the sign-in screen (see SingleSignOn.Builder). */
    public static class Params {
        public String email;
        public String privacyPolicyUrl;
    }

    /** Which sign-in providers are offered. */
    public static class ProviderConfig {
        public boolean googleEnabled;
    }

    /** The sign-in screen's state: its params, its providers and the user who signed in. */
    public static class Repository {
        public final AtomicReference<ProviderConfig> providerConfig = new AtomicReference<>();
        private final AtomicReference<Params> params = new AtomicReference<>();
        private final SingleSignOnActivity activity;

        Repository(SingleSignOnActivity activity) {
            this.activity = activity;
        }

        public AtomicReference<Params> getParams() {
            return params;
        }

        /** A signed-in user ends the sign-in screen with that user as its result. */
        public void setUser(FirebaseUser user) {
            if (user != null) activity.finishWithUser(user);
        }
    }

    /** The host activity's repository, or null when this fragment is not attached to one. */
    public Repository getRepository() {
        return getActivity() instanceof SingleSignOnActivity ? ((SingleSignOnActivity) getActivity()).repository : null;
    }
}
