/*
 * Shows a grid of user profiles read from the "Users" table and, once one is picked (behind a PIN
 * when the user has one and the screen is not in manage mode), loads that user's permitted apps
 * into the launcher and finishes. In manage mode the add button and a long press open a
 * bottom-sheet editor, whose listener writes the change to the database, reloads the repository
 * and starts a fresh load. Users arrive through an AsyncTask that adds each row to the shared
 * users list on the UI thread and hands a copy to the ListAdapter when done. The load offset, the
 * user list and the chosen image path are saved in onSaveInstanceState and restored in onCreate,
 * which also rebinds an editor sheet kept over the rotation to the new activity.
 */
package com.dalnolor.zentaza.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import common.ImagePicker;
import app.base.DialogWrapperFragment;

public class LoginActivity extends ui.BaseActivity {

    private ViewGroup rootView;

    private RecyclerView userRecycler;

    /**
     * Taken from the launcher in onCreate and closed through it in onDestroy; shared by the load
     * task, the editor sheet and launchUserApps.
     */
    protected SQLiteDatabase database;
    /**
     * Written only on the UI thread (onProgressUpdate and the delete callback); the adapter
     * receives a copy when a load ends, and after a rotation this is the list restored from the
     * saved state.
     */
    private List<User> users;

    /**
     * User open in the editor sheet, or null when none; a user made by showNewUserDialog carries
     * id -1 until onSave inserts it.
     */
    private User editingUser;
    private UserAdapter userAdapter;
    private UserAdapter.UserClickListener userAdapterListener;

    private ImagePicker imagePicker;
    private ImageView userImageView;
    private boolean pendingImageUpdate = false;
    /**
     * Image path for the user being edited; the empty string means no new image, so onSave keeps
     * the user's current one.
     */
    private String userImagePath;
    /**
     * Set from the "VIEW_MODE" extra; it hides the add button and makes the back button do
     * nothing.
     */
    private boolean viewMode = false;

    private Dialog pinDialog;
    /**
     * Non-null only while a load is running; onSaveInstanceState saves its offset, or -1 when it
     * is null, and onCreate restarts a load only for an offset other than -1.
     */
    private UsersLoadTask loadTask;
    private ImageButton addUserButton;
    /**
     * From the "extra_manage_users" extra: when true, long presses open the editor and clicks skip
     * the PIN prompt.
     */
    private boolean manageUsers;

    /**
     * Set when the deleted user was the current one, so the next back press rebuilds the app list
     * for the replacement user.
     */
    private boolean launchOnBack;

    /**
     * Dismissed and cleared in onPause if it is showing.
     */
    private AlertDialog activeDialog;

    protected SharedPreferences prefs;

    protected KidsLauncher launcher;

    /**
     * Looked up in onCreate; applyUser reads its checked state only while it is visible.
     */
    private CheckBox timerCheckBox = null;

    /**
     * Gives the anonymous listeners below the activity as context, where a bare this would be the
     * listener.
     */
    private Context getThisContext() {
        return LoginActivity.this;
    }
    /**
     * Wraps showNewUserDialog so that an exception is logged instead of reaching the click
     * dispatcher.
     */
    private android.view.View.OnClickListener getNewUserClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showNewUserDialog();
                }catch (Exception ex){
                    Utility.logError("getNewUserClickListener", "LoginActivity", ex);
                }
            }
        };
    }

    /**
     * Reads the "Users" rows on a worker thread and publishes them one by one to the UI thread,
     * skipping the first startOffset rows.
     */
    private class UsersLoadTask extends AsyncTask<Void, User, Void>{

        private int startOffset;

        /**
         * Clears the shared list on the calling thread, before the worker starts, so a restored or
         * older list is dropped before new rows arrive.
         */
        UsersLoadTask(int offset){
            startOffset=offset;
            users.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                // All columns, no filter and no sort, so rows come in SQLite's own order.
                cursor = database.query("Users", null, null, null, null, null, null);
                // The cursor starts at -1, so move(n) lands on row n-1 and the first moveToNext
                // reads row n: offset 0 reads from row 0, offset 3 skips rows 0 to 2.
                cursor.move(startOffset);
                while(cursor.moveToNext()){
                    // Each row becomes a User and goes to onProgressUpdate, so the list is changed
                    // only on the UI thread.
                    publishProgress(new User(cursor));
                }
            }catch(Exception ex){
                Utility.logError("doInBackground", "LoginActivity", ex);
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Read by onSaveInstanceState so that a rotation mid-load can restart from the same
         * offset.
         */
        public int getOffset(){
            return startOffset;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Marks that no load is running, so a rotation after this point saves -1 and onCreate
            // starts no new load.
            loadTask = null;
            // A fresh copy lets ListAdapter diff it against the previous list; the
            // notifyDataSetChanged call then rebinds every row as well.
            userAdapter.submitList(new ArrayList<User>(users));
            userAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(User... values) {
            super.onProgressUpdate(values);
            try {
                // Only the first value is read, since doInBackground publishes one user per call.
                users.add(values[0]);
            }catch (Exception ex){
                Utility.logError("onProgressUpdate", "LoginActivity", ex);
            }
        }
    }
    
    /**
     * Shows the timer checkbox only when the package is installed, timer lock is enabled and no
     * cached license is found; in every other case the layout's own visibility stays.
     */
    private void handleTimerCBoxDisplay(){
        try{
            if (Utility.isPackageInstalled("com.dalnolor.zentaza", getApplicationContext()) && Utility.isTimerLockEnabled(getApplicationContext())){
                if(!Utility.isLicensedCached(getApplicationContext())){
                    timerCheckBox.setVisibility(View.VISIBLE);
                }              
            }
        } catch(Exception ex){
            Utility.logError("handleTimerCBoxDisplay", "LoginActivity", ex);
        }  
    }

    /**
     * Does nothing when Utility.allowPinEntryWithToast refuses. A correct PIN resets the failed
     * counter to 0 and each wrong one adds 1.
     */
    private void showPinDialog(final User user){
        if (!Utility.allowPinEntryWithToast(this)){
            return;
        }

        // The focus listener and the 20-second timeout below both reach the dialog through this
        // field.
        pinDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater =
                (LayoutInflater)getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.enter_pin, null);
        builder.setTitle(R.string.pin_request);
        builder.setMessage(R.string.pin_message);
        final EditText pinField = (EditText) dialogView
                .findViewById(R.id.pin);
        // Phone keypad for digits, with the mask transformation hiding what is typed.
        pinField.setInputType(InputType.TYPE_CLASS_PHONE);
        pinField.setTransformationMethod(new app.insets.PasswordMaskTransformation());
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,
                            int arg1) {
                        String pin = pinField.getText().toString();
                        // The entry is accepted if it matches either the user's own PIN or the
                        // app-wide PIN from Utility.getPin: with a user PIN of 1234 and an app PIN
                        // of 9999, both 1234 and 9999 log this user in.
                        if ((pin == null || !pin.equals(user.getPin()))
                                && (pin == null || !pin
                                .equals(Utility.getPin(getThisContext()
                                        .getApplicationContext())))) {
                            Toast.makeText(getApplicationContext(), R.string.incorrect_pin,
                                    Toast.LENGTH_SHORT).show();
                            Utility.setPinFailedCounter(getThisContext(),
                                    Utility.getPinFailedCounter(getThisContext()) + 1);
                            Utility.logVerbose(
                                            LoginActivity.class
                                                    .getSimpleName(),
                                            "no pin");
                            // On a wrong PIN the user stays on the grid, and the failed count just
                            // stored is what Utility.allowPinEntryWithToast can later check.
                            return;
                        } else {
                            // applyUser rebuilds the app list and finishes the activity; the
                            // failed counter is then reset to 0.
                            applyUser(user);
                            Utility.setPinFailedCounter(getThisContext(), 0);
                            Utility.logVerbose(
                                            LoginActivity.class
                                                    .getSimpleName(),
                                            "on pin");

                        }
                    }
                });
        builder.setNegativeButton(R.string.cancelBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,
                            int arg1) {

                    }
                });
        pinDialog = builder.create();
        pinDialog
                .getWindow()
                .setGravity(
                        android.view.Gravity.TOP);
        // Once the PIN field takes focus, the soft keyboard is forced visible for the dialog's
        // window.
        pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (pinDialog != null) {
                        pinDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });
        pinDialog.show();
        // One-shot timeout: after 20000 ms (20 s) the dialog is dismissed on the UI thread if it
        // is still showing and the activity is alive, then the timer cancels itself so its thread
        // ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // These checks avoid dismissing a dialog whose activity is finishing
                            // or destroyed; any exception that still occurs is ignored.
                            if (!isFinishing() && !isDestroyed() && pinDialog != null &&
                                    pinDialog.isShowing())
                                pinDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                timer.cancel(); //this will cancel the timer of the system
            }
        }, 20000); // the timer will count 20s

    }

    /**
     * Rebuilds the launcher's and GlobalDataHolder's app lists for the current user and finishes:
     * the user's allowed app ids come from "UserApplications", then every "KidsApplications" row,
     * sorted by name, is kept only if its id is allowed and its activity still resolves on the
     * device.
     */
    private void launchUserApps(){
        User user = launcher.getCurrentUser();
        launcher.clearApplications();
        GlobalDataHolder.clearApps();
        
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The ids are read only when the user's set is empty, so a User object that already holds
        // ids is not queried again.
        if (user != null && user.getAvailableApps() != null && user.getAvailableApps().size() == 0) {
            Cursor cursor = database.query("UserApplications",
                    new String[] { "app_id" },
                    "user_id=?",
                    new String[] { String.valueOf(user.getId()) },
                    null,
                    null,
                    null);
            while(cursor.moveToNext()) {
                user.addApplicationId(cursor.getLong(0));
            }
            cursor.close();
        }

        Cursor cursor = database.query("KidsApplications",
                null,
                null,
                null,
                null,
                null,
                "name");

        PackageManager pm = getPackageManager();
        // One intent is reused, and its component is reset for each app before the lookup.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        KidsApplication app;
        while (cursor.moveToNext()){
            app = new KidsApplication(cursor);
            // Apps that are not assigned to this user are skipped.
            if (!user.getAvailableApps().contains(app.getId()))
                continue;
            intent.setClassName(app.getPackageName(), app.getClassName());
            // An empty result means the activity no longer exists on the device, so the app is
            // left out of both lists.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            if(!apps.isEmpty()) {
                launcher.addOrUpdateApplication(app);
                GlobalDataHolder.getInstance(this).addApp(app);
            }

        }
        cursor.close();
        // Finishing returns to whatever started the login screen, now holding the new app list.
        finish();
        
    }

    /**
     * Looks each child view up on first access and caches it.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageView;
        TextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public ImageView getImageView(){
            if (imageView==null)
                imageView = (ImageView) itemView.findViewById(R.id.image);
            return imageView;
        }

        public TextView getNameText(){
            if (nameText == null)
                nameText = (TextView) itemView.findViewById(android.R.id.text1);
            return nameText;
        }
    }

    /**
     * ListAdapter whose diff treats two users as the same item when their ids match and as
     * unchanged when equals returns true.
     */
    static class UserAdapter extends ListAdapter<User, UserViewHolder>{

        interface UserClickListener{
            void onUserClick(User user);
            void onUserLongClick(User user);
        }

        protected UserAdapter() {
            super(DIFF_CALLBACK);
        }

        /**
         * Held weakly, so the adapter does not keep the listener alive; the activity keeps it
         * alive through userAdapterListener, and setClickListener must run before any click
         * arrives.
         */
        private WeakReference<UserClickListener> clickListener;

        private static final DiffUtil.ItemCallback<User> DIFF_CALLBACK = new DiffUtil.ItemCallback<User>() {
            @Override
            public boolean areContentsTheSame(@NonNull User oldUser, @NonNull User newUser) {
                return oldUser.equals(newUser);
            }

            @Override
            public boolean areItemsTheSame(@NonNull User oldUser, @NonNull User newUser) {
                return oldUser.getId() == newUser.getId();
            }
        };

        public void setClickListener(UserClickListener listener){
            clickListener = new WeakReference<>(listener);
        }

        @Override
        public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
            final User user = getItem(position);
            holder.getNameText().setText(user.getName());
            // getImageView() here fills holder.imageView, which into() reads directly at the end
            // of the chain, so this call has to come first.
            Glide.with(holder.getImageView().getContext()).load(user.getImage())
                    .apply(RequestOptions.circleCropTransform())
                    .apply(new RequestOptions().placeholder(R.drawable.login_user_placeholder)
                            .error(R.drawable.login_user_placeholder))
                    .into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener.get() != null){
                        clickListener.get().onUserClick(user);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener.get() != null){
                        clickListener.get().onUserLongClick(user);
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // fire as well.
                    return true;
                }
            });
        }

        @Override
        public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.login_user_item, parent, false);
            return new UserViewHolder(itemView);
        }
    }

    /**
     * Makes the user current, rebuilds the app list (which finishes the activity) and broadcasts
     * the user's id inside this package only, then applies the timer checkbox.
     */
    private void applyUser(User user) {
        try {
            launcher.setUser(user);
            launchUserApps();
            sendBroadcast(
                    new Intent("com.dalnolor.zentaza.user.changed").putExtra(
                            "id", user.getId()).setPackage(getPackageName()));

            // A hidden checkbox leaves the immersive flag as it was; a visible one sets the flag
            // to its checked state and shows a matching toast.
            if (timerCheckBox.getVisibility() == View.VISIBLE) {
                boolean isAdvanceTimerChecked = timerCheckBox.isChecked();
                Utility.setImmersiveFlag(isAdvanceTimerChecked);
                if (isAdvanceTimerChecked) {
                    Toast.makeText(getApplicationContext(), R.string.advancedTimerEnabledMsg,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.advancedTimerDisabledMsg,
                            Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            Utility.logError("onItemClick", "LoginActivity", ex);
        }
    }

    /**
     * Bottom sheet that edits a User in place and reports cancel, save, delete and image taps to
     * its listener. setCancelable(false) means only its buttons close it, and setRetainInstance
     * keeps the same instance, with its user and database fields, over a rotation.
     */
    public static class NewUserDialog extends BottomSheetDialogFragment implements View.OnClickListener{
        public interface NewUserDialogListener{
            void onSave();
            void cancel();
            void onDelete();
            void onImageClick(ImageView imageView);
        }
        private EditText nameField;
        private EditText pinField;
        private ImageView imageView;
        private Button deleteButton;
        private Button cancelButton;
        private Button okButton;

        private NewUserDialogListener listener;

        /**
         * The user and database are kept in fields, not in arguments, so they last across a
         * rotation only because the fragment instance is retained.
         */
        public static final NewUserDialog newInstance(User user, SQLiteDatabase database){
            NewUserDialog dialog = new NewUserDialog();
            dialog.setCancelable(false);
            dialog.user = user;
            dialog.database = database;
            return dialog;
        }

        private User user;
        private SQLiteDatabase database;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BottomSheetDialog dialog =
                    (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            // On showing, the sheet opens fully expanded rather than at its peek height.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setListener(NewUserDialogListener listener){
            this.listener = listener;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.login_new_user, container, false);
            nameField = (EditText) view.findViewById(R.id.login_et_username);
            pinField = (EditText) view.findViewById(R.id.login_et_pin);
            imageView = (ImageView) view.findViewById(R.id.login_img_new_user);
            deleteButton = (Button) view.findViewById(R.id.login_btn_delete);
            cancelButton = (Button) view.findViewById(R.id.login_btn_cancel);
            okButton = (Button) view.findViewById(R.id.login_btn_ok);
            deleteButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            imageView.setOnClickListener(this);
            if (user.getName() != null){
                nameField.setText(user.getName());
            } else {
                nameField.setText("");
            }
            if (user.getPin() != null){
                pinField.setText(user.getPin());
            }

            // The image is loaded only when the file exists on disk; otherwise the layout's
            // default stays.
            if (user.getImage()!= null && new File(user.getImage()).exists()){
                Glide.with(imageView.getContext()).load(user.getImage())
                        .apply(RequestOptions.circleCropTransform())
                        .apply(new RequestOptions().placeholder(R.drawable.login_user_placeholder)
                                .error(R.drawable.login_user_placeholder))
                        .into(imageView);
            }
            // Id 0 hides delete and leaves the PIN field at the layout's visibility; id -1, an
            // unsaved user, shows the PIN field with no delete; any other id shows both.
            if (user.getId() != 0){
                if (user.getId() == -1){
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                pinField.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.login_btn_cancel:
                    if (listener != null){
                        listener.cancel();
                    }
                    break;
                case R.id.login_btn_ok:
                    // An empty name keeps the user's current name; the PIN is copied only when its
                    // field is visible.
                    if (!TextUtils.isEmpty(nameField.getText().toString())){
                        user.setName(nameField.getText().toString());
                    }
                    if (pinField.getVisibility() == View.VISIBLE){
                        user.setPin(pinField.getText().toString());
                    }
                    if (listener != null){
                        listener.onSave();
                    }
                    break;
                case R.id.login_btn_delete :
                    // Delete asks for confirmation in a separate dialog, and onDelete runs only on
                    // yes; the sheet itself is dismissed right after this case.
                    DialogWrapperFragment.withDialog(new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.delete_user_confirmation)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (listener != null){
                                        listener.onDelete();
                                    }
                                }
                            }).setNegativeButton(android.R.string.no, null)
                            .create()).show(getParentFragmentManager(), null); break;
                // The image tap returns here instead of falling through to the dismiss below.
                case R.id.login_img_new_user : {
                    if (listener != null){
                        listener.onImageClick((ImageView) v);
                    }
                    // the sheet stays open while an image is picked
                    return;
                }
            }
            // Cancel, OK and delete all end here and dismiss the sheet; an exception from dismiss
            // is ignored.
            try {
                dismiss();
            } catch(Exception ex){
            }
        }


    }

    /**
     * With no user being edited, a blank user with id -1 is created, which marks it as unsaved for
     * the listener's onSave and cancel.
     */
    private void showNewUserDialog() {
        if (editingUser == null) {
            userImagePath = "";
            editingUser = new User("", userImagePath);
            editingUser.setId(-1);
        }
        // A sheet kept over a rotation gets this activity's listener, not a second sheet.
        NewUserDialog shown = (NewUserDialog) getSupportFragmentManager().findFragmentByTag("new_user");
        NewUserDialog dialog= shown != null ? shown : NewUserDialog.newInstance(editingUser, database);
        // The listener is set on each call, so the callbacks reach this activity and its database
        // rather than a destroyed one.
        dialog.setListener(new NewUserDialog.NewUserDialogListener() {
            @Override
            public void onSave() {
                // An empty path keeps the user's stored image.
                if (!("".equals(userImagePath))) {
                    editingUser.setImage(userImagePath);
                }

                // Id -1 means a new row is inserted; any other id updates the existing row.
                if (editingUser.getId() == -1) {
                    editingUser.insert(database);
                    Utility.isUserChangeAllowed(LoginActivity.this);
                } else {
                    editingUser.update(database);
                }

                ((KidsLauncher)getApplication()).getRepository().reloadUsers();

                userAdapter.notifyDataSetChanged();
                editingUser = null;
                // Restarts loading from offset 0 on the thread pool; the task's constructor clears
                // the list first.
                loadTask = (UsersLoadTask) new UsersLoadTask(0)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void cancel() {
                // Cancelling a user who was never saved still issues a delete for it; the edit is
                // then dropped.
                if (editingUser.getId() == -1) {
                    editingUser.delete(database);
                }
                editingUser = null;
            }

            @Override
            public void onDelete() {
                // The row is removed from the list and the database; if it was the current user,
                // the user from User.GetUser(0, database) becomes current and the next back press
                // rebuilds the app list.
                users.remove(editingUser);
                editingUser.delete(database);
                userAdapter.notifyDataSetChanged();
                pendingImageUpdate = false;
                if (launcher.getCurrentUser().getId() == editingUser.getId()) {
                    launcher.setUser(
                            User.GetUser(0, database));
                    launchOnBack = true;
                }
                editingUser = null;
                loadTask = (UsersLoadTask) new UsersLoadTask(0).execute();
            }

            @Override
            public void onImageClick(ImageView imageView) {
                // The picker is created once and reused; the tapped view is kept so that
                // updateUserImage can show the picked image in it.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(LoginActivity.this, true);
                }
                imagePicker.show(
                        getString(R.string.login_image_choose));
                LoginActivity.this.userImageView = imageView;
            }
        });
        // A retained sheet is already showing, so only a new one is shown.
        if (shown == null)
            dialog.show(getSupportFragmentManager(), "new_user");
    }

    /**
     * Passes every result to the picker; when it recognizes the result, the picked path is shown
     * and stored for the next save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ImagePicker picker = imagePicker;
            if (picker != null) {
                if (picker.handleResult(requestCode, resultCode, data)) {
                    updateUserImage(picker.getImagePath());
                }
            }
        }catch (Exception ex){
            Utility.logError("onActivityResult", "LoginActivity", ex);
        }
    }

    /**
     * The path is stored even if showing it fails, so onSave uses it either way.
     */
    private void updateUserImage(String imagePath){
        try {
            Glide.with(userImageView.getContext()).load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(new RequestOptions().placeholder(R.drawable.login_user_placeholder)
                            .error(R.drawable.login_user_placeholder))
                    .into(userImageView);
        }catch (Exception ex){
            Utility.logError("updateUserImage", "LoginActivity", ex);
        }
        userImagePath = imagePath;
    }

    /**
     * After the current user is deleted, back rebuilds the apps (which finishes the activity)
     * before the default handling; in view mode back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (launchOnBack) {
                launchOnBack = false;
                launchUserApps();
            } else {
                if (viewMode) {
                    return;
                }
            }
        }catch (Exception ex){
            Utility.logError("onBackPressed", "LoginActivity" ,ex);
        }

        super.onBackPressed();
    }

    /**
     * Reads the mode extras, binds the views and adapter, restores the rotation state, then starts
     * a user load when one was running before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            GlobalDataHolder.setCurrentActivityName(this.getClass().getName());

            manageUsers = getIntent().getBooleanExtra(
                    "extra_manage_users", false);

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            launcher = ((KidsLauncher)getApplication());
            database = launcher.getDatabase();

            rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.login, null);
            setContentView(rootView);
            app.insets.EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
            addUserButton = (ImageButton) findViewById(R.id.login_add_user);
            userRecycler = (RecyclerView) findViewById(R.id.login_recylerview);
            addUserButton.setOnClickListener(getNewUserClickListener());
            users = new ArrayList<User>();

            int offset = 0;
            // An offset of -1 means no load was running when the state was saved, and the restored
            // list stands as it is.
            if (savedInstanceState != null){
                offset = savedInstanceState.getInt("rotation_load_offset", 0);
                users = (List<User>) savedInstanceState.getSerializable("rotation_users");
                userImagePath = savedInstanceState.getString("rotation_user_image");
                // The kept sheet's listener still points at the old activity and its closed database.
                NewUserDialog shown = (NewUserDialog) getSupportFragmentManager().findFragmentByTag("new_user");
                if (shown != null) {
                    editingUser = shown.user;
                    showNewUserDialog();
                }
            }
            userAdapter = new UserAdapter();
            // The restored or empty list is shown at once, and a load that follows replaces it.
            userAdapter.submitList(users);
            userRecycler.setLayoutManager(new GridLayoutManager(LoginActivity.this, 3));
            userRecycler.setAdapter(userAdapter);
            userAdapterListener = new UserAdapter.UserClickListener() {
                @Override
                public void onUserClick(User user) {
                    // In manage mode, and for users with no PIN, the user is applied directly
                    // without the PIN dialog.
                    if (!manageUsers && user.getPin() != null && user.getPin().length() > 0) {
                        showPinDialog(user);
                    } else {
                        applyUser(user);
                    }
                }

                @Override
                public void onUserLongClick(User user) {
                    // Long presses only open the editor in manage mode, loading the user's image
                    // path or the empty string.
                    if (manageUsers) {
                        if (user.getImage() != null) {
                            userImagePath = user.getImage();
                        } else {
                            userImagePath = "";
                        }
                        editingUser = user;
                        pendingImageUpdate = true;
                        showNewUserDialog();
                    }
                }
            };
            userAdapter.setClickListener(userAdapterListener);

            if (!manageUsers){
                addUserButton.setVisibility(View.INVISIBLE);
            }

            if (offset != -1){
                loadTask = (UsersLoadTask) new UsersLoadTask(offset).execute();
            }

            timerCheckBox = (CheckBox)findViewById(R.id.cBoxEnableTimerLock);

            // This must follow the lookup above, since the method uses the timerCheckBox field.
            handleTimerCBoxDisplay();

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // View mode hides the add button even in manage mode.
                viewMode = bundle.getBoolean("VIEW_MODE", false);
                if (viewMode) {
                    addUserButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch(Exception ex){
            Utility.logError("onCreate", "LoginActivity", ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The database obtained from the launcher in onCreate is closed through the launcher
            // when the activity goes away.
            launcher.closeDatabase();
        } catch (Exception ex) {
            Utility.logError("onDestroy", "LoginActivity", ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the current activity name set in onCreate, dismisses the active dialog and
        // notifies the remote control client; errors in this part are ignored.
        GlobalDataHolder.setCurrentActivityName(null);
        Utility.logVerbose("onPause", "LoginActivity");
        try {
            if (activeDialog != null && activeDialog.isShowing())
            {
                activeDialog.dismiss();
                activeDialog = null;
            }
            Utility.notifyRemoteControlClient(getApplicationContext());
        }
        catch (Exception ex) {
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys are the ones onCreate reads back; -1 records that no load was running.
            outState.putInt("rotation_load_offset", loadTask != null ? loadTask.getOffset() : -1);
            outState.putSerializable("rotation_users", (Serializable)users);
            outState.putString("rotation_user_image", userImagePath);
        } catch (Exception ex) {
            Utility.logError("onSaveInstanceState", "LoginActivity", ex);
        }
    }

}
