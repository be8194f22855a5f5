/*
 * Shows the sign-in choices as a list: an email entry that opens ManualSignInFragment, plus a
 * Google entry added only when the repository's provider config enables Google. The Google entry
 * drives a GoogleAuthenticator owned by this fragment, which reports back through the Listener
 * methods, and any resulting user is stored in the repository. onCreateView builds the list and
 * its adapter, and onActivityCreated then appends the Google entry and refreshes the adapter, so
 * it relies on the view already existing. A privacy button opens the policy dialog with a
 * configured or default URL.
 */
package com.dalnolor.library.singlesignon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.library.R;
import com.dalnolor.library.utils.Account;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInFragment extends SingleSignOnBaseFragment implements GoogleAuthenticator.Listener {
    private GoogleAuthenticator authenticator;
    /**
     * Backing list shared with the adapter; the email entry is added at index 0 and the Google
     * entry, when enabled, at index 1.
     */
    private List<Account> accounts;
    private View contentView, progressView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a provider config, or with Google disabled, this returns before creating an
        // authenticator, so authenticator stays null and onActivityResult falls through to the
        // superclass.
        if (getRepository().providerConfig.get() == null || !getRepository().providerConfig.get().googleEnabled)
        {
            return;
        }
        String googleSignIn = getResources().getString(R.string.google_sign_in);
        Account googleAccount = new Account(googleSignIn, R.drawable.googleg_standard_color_18);
        accounts.add(googleAccount);
        ((ArrayAdapter<?>) ((ListView) getView().findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
        authenticator = new GoogleAuthenticator(this, this);
        // An existing Firebase session is pushed to the repository at once, without opening the
        // picker.
        if (authenticator.getCurrentUser() != null) {
            onUser(authenticator.getCurrentUser());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the authenticator does not consume, including a cancelled or failed 9987
        // request, are passed on to the base fragment.
        if (authenticator != null && authenticator.handleActivityResult(requestCode, resultCode, data)) {
            // pass
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_google_sign_in, container, false);

        ListView accountsView = view.findViewById(R.id.list);

        contentView = view.findViewById(R.id.sso_content);
        progressView = view.findViewById(R.id.sso_progress);

        // The email entry is added first so that position 0 maps to manual sign-in in the click
        // handler below.
        accounts = new ArrayList();
        String emailSignIn = getResources().getString(R.string.continue_with_your_email_address);
        Account emailAccount = new Account(emailSignIn, R.drawable.email_icon);
        accounts.add(emailAccount);

        // isEnabled and areAllItemsEnabled return false so the ListView does not treat rows as
        // selectable items; taps are handled instead by the click listener set on each row view in
        // getView.
        ArrayAdapter<Account> adapter = new ArrayAdapter<Account>(getActivity(), R.layout.permission_item, R.id.textView, accounts) {
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                Account account = accounts.get(position);
                View result = super.getView(position, convertView, parent);
                TextView textView = result.findViewById(R.id.textView);
                textView.setText(account.name);

                ImageView imageView = result.findViewById(R.id.imageView);
                imageView.setColorFilter(ContextCompat.getColor(
                        getContext(), R.color.color_on_surface));
                imageView.setImageResource(account.type);
                // The divider view is shown only when more than one entry exists, e.g. with email
                // plus Google both rows show it; with email alone it keeps the layout's
                // visibility.
                if (accounts.size() > 1) {
                    result.findViewById(R.id.view).setVisibility(View.VISIBLE);

                }
                result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the email row and any other row is Google; the Google
                        // branch uses authenticator, which is created together with that row in
                        // onActivityCreated.
                        if (position == 0) // first item
                        {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, new ManualSignInFragment())
                                    .addToBackStack("")
                                    .commit();

                        } else {
                            // Start Google SignIn Flow.
                            authenticator.startSignIn();
                        }
                    }
                });
                return result;
            }
        };
        accountsView.setAdapter(adapter);
        View privacyBtn = view.findViewById(R.id.sso_privacy_btn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://vendor.example/privacy-policy/";
                // The default policy URL is replaced only when the repository params and their
                // privacyPolicyUrl are both non-null.
                if (getRepository().getParams().get() != null && getRepository().getParams().get().privacyPolicyUrl != null) {
                    url = getRepository().getParams().get().privacyPolicyUrl;
                }
                PrivacyPolicy.showPolicyDialog(getActivity(), url);
            }
        });
        return view;
    }

    @Override
    public void onLoading(boolean isLoading) {
        // While an auth task runs the content is dimmed to half opacity and the spinner shown;
        // both are restored when it finishes.
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setAlpha(.5f);
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setAlpha(1f);
        }
    }

    @Override
    public void onUser(FirebaseUser user) {
        // Null is stored as well, so a sign-out or a failed exchange clears the repository's user.
        if (getRepository() != null) {
            getRepository().setUser(user);
        }
    }

    @Override
    public void onError(Exception e) {
        // Shows the failure string with the exception's message on a second line.
        Toast.makeText(getContext(), getString(R.string.sso_email_failed) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

}
