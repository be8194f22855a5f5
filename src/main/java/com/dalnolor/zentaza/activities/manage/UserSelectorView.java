/*
 * Shows the chosen user's picture and name on the manage screen and lets the user switch users
 * from a popup menu. On ON_CREATE it observes the view model's user list. The first non-empty list
 * picks the last used user, or else the first entry. Each selection updates the header and the
 * selectedUser LiveData that other code can observe. The popup lists every user plus a final entry
 * that opens either an in-app screen or the login screen for managing users.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.User;

import databinding.ManageAppsBinding;

import java.util.Collections;
import java.util.List;

class UserSelectorView extends ManageBasePresenter {

    private final MediatorLiveData<User> selectedUser;
    /**
     * Starts empty so the popup works before the first list arrives; updateUsers replaces it as a
     * whole.
     */
    private List<User> users = Collections.emptyList();

    UserSelectorView(@NonNull ManageAppsBinding binding,
                     @NonNull ManageViewModel host,
                     @NonNull Lifecycle lifecycle) {
        super(binding, host, lifecycle);
        binding.manageAppsUserLayout.setOnClickListener(this::showUserMenu);
        selectedUser = new MediatorLiveData<>();
    }

    /**
     * Image loading is asynchronous and falls back to the placeholder on error, while the name and
     * selectedUser are set immediately.
     */
    private void showUser(User u) {
        Glide.with(binding.getRoot().getContext()).load(u.getImage()).apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.drawable.login_user_placeholder)
                        .error(R.drawable.login_user_placeholder))
                .into(binding.manageAppsUserImage);
        binding.manageAppsUserText.setText(u.getName());

        selectedUser.setValue(u);
    }

    private void updateUsers(List<User> users) {
        this.users = users;
        // A default is picked only for a non-empty list and only while selectedUser.getValue() returns
        // null; otherwise a new list just replaces the stored one.
        if (!users.isEmpty() && selectedUser.getValue() == null) {
            // Example: a stored id of 42 that matches the second user selects that user; with no
            // match the first user is taken.
            long selectedId = Utility.getLastUserId(context);
            for (User u : users) {
                if (u.getId() == selectedId) {
                    showUser(u);
                    return;
                }
            }

            showUser(users.get(0));
        }
    }

    private void startLoginFlow() {
        // The in-app screen opens only when the app is not premium and premium is required;
        // otherwise the login screen opens in user-management mode and a page view is tracked.
        if (!Utility.isPremiumVersion(context, true) && Utility.requiresPremium(context)) {
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", "");
            intent.putExtra("EXTRA_CONTENT_TEXT", "");
            context.startActivity(intent);
        } else {
            Intent loginSelectUserIntent = new Intent(context, LoginActivity.class);
            loginSelectUserIntent.putExtra("extra_manage_users", true);
            context.startActivity(loginSelectUserIntent);
            Utility.trackPageView("/showSelectUserActivity", context);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        host.getUsers().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                updateUsers(users);
            }
        });
    }

    public LiveData<User> getSelectedUser() {
        return selectedUser;
    }

    void showUserMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        Menu menu = popup.getMenu();

        // User entries use their list index as item id; 999 opens user management
        for (User u : users) {
            // menu.size() equals the number of users added so far, so with three users the ids are
            // 0, 1 and 2, matching the list indexes.
            menu.add(Menu.NONE, menu.size(), menu.size(), u.getName());
        }

        menu.add(Menu.NONE, 999, menu.size(), context.getResources().getString(R.string.manage_users));


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any exception from the lookup or the launch is logged, and the click is still
                // reported as handled.
                try {
                    if (item.getItemId() == 999) {
                        startLoginFlow();
                    } else {
                        showUser(users.get(item.getItemId()));
                    }
                } catch (Exception e) {
                    Utility.logError("Error selecting user", "UserUI", e);
                }
                return true;
            }
        });

        popup.show();
    }
}
