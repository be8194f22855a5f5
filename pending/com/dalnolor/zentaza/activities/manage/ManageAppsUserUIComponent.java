/*
 * Shows the current user's image and name in the header, and a popup to switch users or open user
 * management. User lists come from controller.getUsers(). The first non-empty list picks the user
 * whose id matches Utility.getLastUserId, or else the first user. Later lists only replace the
 * stored list. The chosen user is offered through getSelectedUser for other components to observe.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.request.RequestOptions;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.User;

import databinding.ManageAppsBinding;

import java.util.List;

class ManageAppsUserUIComponent extends ManageAppsBaseUIComponent {

    private List<User> users;
    /**
     * Stays empty until the first non-empty user list arrives. Its value decides whether a new
     * list triggers an automatic pick.
     */
    private MutableLiveData<User> selectedUser;

    ManageAppsUserUIComponent(ManageAppsBinding binding, ManageAppsController controller, Lifecycle lifecycle) {
        super(binding, controller, lifecycle);
        binding.userSelector.setOnClickListener(this::showUserMenu);
        selectedUser = new MutableLiveData<>();
    }

    /**
     * Fills the image with a placeholder drawable for missing or failed loads, sets the name text,
     * and then hands the user to selectedUser.
     */
    private void bindUser(User user) {
        com.bumptech.glide.Glide.with(binding.o().getContext()).w(user.getImage())
                .a(RequestOptions.l0())
                .a(new RequestOptions().V(R.drawable.login_user_placeholder)
                        .i(R.drawable.login_user_placeholder)
                ).w0(binding.userImage);
        binding.userName.setText(user.getName());
        selectedUser.o(user);
    }

    private void onUsersLoaded(List<User> users) {
        this.users = users;
        if (users.isEmpty()) {
            return;
        }

        // Picks a user only when none is held yet, so later list updates keep the current user.
        // Example: last id 7 with users [3, 7] binds user 7. With [3, 4] it binds user 3.
        if (selectedUser.getValue() == null) {
            long prevUser = Utility.getLastUserId(context);
            for (User userItem : users) {
                if (userItem.getId() == prevUser) {
                    bindUser(userItem);
                    return;
                }
            }

            bindUser(users.get(0));
        }
    }

    /**
     * Item ids equal list positions, so the click handler can index users directly. Id 999 is the
     * manage-users entry, always added last. If the list has not loaded, only that entry appears.
     */
    void showUserMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        Menu menu = popupMenu.getMenu();
        int order = 0;
        if (users != null) {
            for (User username : users) {
                menu.add(Menu.NONE, order, order, username.getName());
                order++;
            }
        }
        menu.add(Menu.NONE, 999, order, context.getResources().getString(R.string.manage_users));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any failure while selecting, such as an index that no longer fits a changed
                // list, is logged. The click still counts as handled.
                try {
                    int position = item.getItemId();
                    switch (position) {
                        case 999:
                            openUserLogin();
                            break;
                        default:
                            bindUser(users.get(item.getItemId()));
                            break;
                    }
                } catch (Exception ex) {
                    Utility.logException("Error selecting user", "UserUI", ex);
                }
                return true;
            }
        });
        popupMenu.c();
    }

    private void openUserLogin() {
        // Without premium access, when premium is required, the upsell opens with empty texts.
        // Otherwise LoginActivity opens in manage-users mode and a page view is tracked.
        if (!Utility.hasPremiumAccess(context, true) && Utility.requiresPremium(context)) {
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", "");
            intent.putExtra("EXTRA_CONTENT_TEXT", "");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("extra_manage_users", true);
            context.startActivity(intent);
            Utility.trackPageView("/showSelectUserActivity",  context);
        }
    }

    public LiveData<User> getSelectedUser() {
        return selectedUser;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        controller.getUsers().i(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                onUsersLoaded(users);
            }
        });
    }
}
