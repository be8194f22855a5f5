/*
 * Lets the user view, add and remove package names in a whitelist that is kept in the
 * WhitelistPacakges table, the in-memory packages list behind the ListView, and ZentaZaService.
 * Every add or remove updates all three. LoadPackagesTask streams stored rows into the list on the
 * UI thread and keeps the add button disabled until it finishes. LoadInstalledAppsTask builds the
 * package suggestions for the input field. onTextChanged previews the icon and label of an exact
 * package name. onSaveInstanceState saves the list, the loader's cursor position and whether
 * suggestions were still loading, so a recreated activity can resume instead of reloading.
 */
package com.dalnolor.zentaza.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.GlobalDataHolder;

import java.util.ArrayList;
import java.util.List;

import app.base.KidsLauncherActionBarActivity;

public class WhiteListActivity extends KidsLauncherActionBarActivity implements TextWatcher {
    private ListView packageList;
    private AutoCompleteTextView packageInput;
    private ImageButton addButton;
    private Button lastBlockedButton;
    private ImageView appIcon;
    private TextView appNameText;
    private PackageListAdapter packageAdapter;
    /**
     * Shared by reference with packageAdapter, which is built on this list; every change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> packages;
    public LoadInstalledAppsTask suggestionsTask;
    /**
     * Non-null only while stored rows are still being loaded; onPostExecute clears it, and
     * onSaveInstanceState uses that to choose between a resume index and -2.
     */
    public LoadPackagesTask packagesLoader;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_list);
        ViewGroup whitelistAddPackageView = (ViewGroup) findViewById(R.id.white_list_add_new);
        ((ViewGroup) whitelistAddPackageView.getParent()).removeView(whitelistAddPackageView);
        // The add-package form is moved out of the layout and into the list as its header, so it
        // gets AbsListView params that the ListView can lay out as a row.
        whitelistAddPackageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        packageList = (ListView) findViewById(android.R.id.list);
        appNameText = (TextView) whitelistAddPackageView.findViewById(R.id.white_list_txt_app_name);
        appIcon = (ImageView) whitelistAddPackageView.findViewById(R.id.white_list_img_icon);
        addButton = (ImageButton) whitelistAddPackageView.findViewById(R.id.white_list_add);
        lastBlockedButton = (Button) whitelistAddPackageView.findViewById(R.id.white_list_btn_last_blocked);
        // Passing false for isSelectable keeps the header from acting as a clickable list item.
        packageList.addHeaderView(whitelistAddPackageView, null, false);
        packageInput = (AutoCompleteTextView) whitelistAddPackageView.findViewById(R.id.white_list_et_new_package);
        // The watcher is added before the text is set on the next line, so onTextChanged runs at
        // once and previews the last blocked package.
        packageInput.addTextChangedListener(this);
        packageInput.setText(GlobalDataHolder.getCurrentPackage());
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
        // A saved true flag means the earlier suggestions task had not finished when the state was
        // saved.
        if (savedInstanceState == null || savedInstanceState.getBoolean("prepareSuggestionsTask")) {
            // Create a task to load the apps list in background
            suggestionsTask = (LoadInstalledAppsTask) new LoadInstalledAppsTask().execute();
        }
        if (savedInstanceState == null) {
            packages = new ArrayList<String>();
            // -1 places the cursor before the first row, so the loader's first moveToNext reads
            // row 0.
            packagesLoader = (LoadPackagesTask) new LoadPackagesTask().execute(new Integer[]{-1});
        } else {
            packages = savedInstanceState.getStringArrayList("packages");
            int cursorIndex = savedInstanceState.getInt("cursorIndex");
            // -2 means the earlier loader had finished, so the restored list is already complete
            // and nothing is reloaded; -1 and above are the index of the last row that reached the
            // list.
            if (cursorIndex >= -1) {
                // Start from where we actually left off
                packagesLoader = (LoadPackagesTask) new LoadPackagesTask().execute(new Integer[]{cursorIndex});
            }
        }
        packageAdapter = new PackageListAdapter();
        packageList.setAdapter(packageAdapter);
        // A null, empty or blank current package hides the last-blocked button.
        if (GlobalDataHolder.getCurrentPackage() == null || GlobalDataHolder.getCurrentPackage().trim().length() <= 0)
            // Hide the button when nothing has been blocked yet
            lastBlockedButton.setVisibility(View.GONE);
        suggestionsTask = (LoadInstalledAppsTask) new LoadInstalledAppsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suggestionsTask != null) {
            // Passing true allows the running thread to be interrupted, and a cancelled AsyncTask
            // skips onPostExecute, so the finished suggestions are never applied to a destroyed
            // activity.
            suggestionsTask.cancel(true);
            suggestionsTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("packages", packages);
        // suggestionsTask is cleared in onPostExecute, so true means the suggestions had not been
        // applied yet and onCreate should load them again.
        outState.putBoolean("prepareSuggestionsTask", suggestionsTask != null);
        if (packagesLoader == null) {
            outState.putInt("cursorIndex", -2);
        } else {
            // Example: the loader started at -1 and three rows have reached the list, so 2 is
            // saved; on restore the new loader moves to row 2 and its first moveToNext reads row
            // 3.
            outState.putInt("cursorIndex", packagesLoader.getCursorIndex());
        }
    }

    /**
     * Copies the last blocked package into the input, which runs onTextChanged to show its
     * preview.
     */
    public void lastBlockedPackage(View view) {
        packageInput.setText(GlobalDataHolder.getCurrentPackage());
    }

    /**
     * Rows are the stored package names; super.getView inflates white_list_item and writes the
     * name into text1, and getView then adds the app's label, icon and delete button.
     */
    private class PackageListAdapter extends ArrayAdapter<String> {
        public PackageListAdapter() {
            super(WhiteListActivity.this, R.layout.white_list_item, android.R.id.text1, packages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String packageName = getItem(position);
            View packageView = super.getView(position, convertView, parent);
            TextView appNameView = (TextView) packageView.findViewById(android.R.id.text1);
            TextView packageNameView = (TextView) packageView.findViewById(android.R.id.text2);
            ImageView appIconView = (ImageView) packageView.findViewById(R.id.white_list_item_image);
            ImageButton deleteButton = (ImageButton) packageView.findViewById(R.id.white_list_item_delete_button);
            // The listener is set again on each call because row views are reused for other
            // packages.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmRemovePackage(packageName);
                }
            });
            try {
                PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    CharSequence sequence = info.applicationInfo.loadLabel(getPackageManager());
                    Drawable icon = info.applicationInfo.loadIcon(getPackageManager());
                    // When the application has no icon, its activities are checked in order for an
                    // icon and a label, and the loop stops once it has both.
                    if (icon == null) {
                        for (PackageItemInfo itemInfo : info.activities) {
                            if (icon == null)
                                icon = itemInfo.loadIcon(getPackageManager());
                            if (sequence == null)
                                sequence = itemInfo.loadLabel(getPackageManager());
                            if (icon != null && sequence != null)
                                break;
                        }
                    }
                    // With a label, text1 shows the app name and text2 the package name; without
                    // one, text1 keeps the package name from super.getView and text2 is cleared.
                    if (sequence != null && sequence.length() > 0) {
                        appNameView.setText(sequence);
                        packageNameView.setText(packageName);
                    } else {
                        packageNameView.setText("");
                    }
                    if (icon != null)
                        appIconView.setVisibility(View.VISIBLE);
                    else
                        appIconView.setVisibility(View.GONE);
                    // Always set, even to null, so a reused row does not show the previous
                    // package's icon.
                    appIconView.setImageDrawable(icon);
                } else {
                    appIconView.setImageDrawable(null);
                    appIconView.setVisibility(View.GONE);
                    packageNameView.setText("");
                }
            } catch (PackageManager.NameNotFoundException e) {
                appIconView.setImageDrawable(null);
                appIconView.setVisibility(View.GONE);
                packageNameView.setText("");
            }
            return packageView;
        }
    }

    /**
     * Streams stored whitelist rows to the UI one at a time. The parameter is the cursor position
     * to start after. cursorIndex holds the last row added to the list, for onSaveInstanceState.
     */
    private class LoadPackagesTask extends AsyncTask<Integer, String, Void> {
        /**
         * Updated on the UI thread as each row arrives, so it counts rows that reached the list
         * rather than rows that were read.
         */
        private int cursorIndex;

        @Override
        protected Void doInBackground(Integer... params) {
            Cursor blocked = database.query("WhitelistPacakges", null, null, null, null, null, null);
            // Moves to the row before the first one to read; with -1 that is before row 0.
            blocked.moveToPosition(params[0]);
            cursorIndex = params[0];
            while (blocked.moveToNext()) {
                // Each row's first column is sent to onProgressUpdate, which adds it to the list
                // on the UI thread.
                publishProgress(blocked.getString(0));
            }
            blocked.close();
            return null;
        }

        public int getCursorIndex() {
            return cursorIndex;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Manual adds are allowed again only after every stored row is in packages, so the
            // duplicate check in addPackage sees the complete list.
            getAddButton(WhiteListActivity.this).setEnabled(true);
            packagesLoader = null;
        }

        @Override
        protected void onProgressUpdate(String... newPackage) {
            super.onProgressUpdate(newPackage);
            getPackages(WhiteListActivity.this).add(newPackage[0]);
            cursorIndex += 1;
            getPackageAdapter(WhiteListActivity.this).notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disable the button being used for manually adding packages
            getAddButton(WhiteListActivity.this).setEnabled(false);
        }
    }

    /**
     * Trims the input and ignores it if empty. Any name containing com.android.systemui is refused
     * with a message. A name already in packages gets a duplicate message. Otherwise the name is
     * written to the table, the list and ZentaZaService, and the input is cleared. Any exception
     * is logged and not rethrown.
     */
    public void addPackage(View view) {
        try {
            String packageName = packageInput.getText().toString().trim();
            if (packageName.length() > 0) {
                if (packageName.contains("com.android.systemui")) {
                    Toast.makeText(getApplicationContext(), R.string.whitelist_app_switcher,
                            Toast.LENGTH_SHORT).show();
                } else if (!packages.contains(packageName)) {
                    ContentValues values = new ContentValues();
                    values.put("package_name", packageName);
                    database.insert("WhitelistPacakges", "package_name",
                            values);
                    packages.add(packageName);
                    packageAdapter.notifyDataSetChanged();
                    packageInput.setText("");
                    // Runs last, so the service hears of the package only after the database
                    // insert has not thrown.
                    ZentaZaService.addToWhiteList(packageName);
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.white_list_e_package_already_exists, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Utility.logError("addPackage", "WhiteListActivity", ex);
        }
    }

    /**
     * Asks for confirmation before removing; only the OK button changes anything.
     */
    private void confirmRemovePackage(final String packageName) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removes the name from the list, the table row and the service, so all
                        // three stay in step.
                        getPackages(WhiteListActivity.this).remove(packageName);
                        database.delete("WhitelistPacakges",
                                "package_name=?",
                                new String[]{packageName});
                        getPackageAdapter(WhiteListActivity.this).notifyDataSetChanged();
                        ZentaZaService.removeFromWhiteList(packageName);
                    // OK falls through into this case, which only breaks, so nothing more runs.
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }

            }
        };
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(getString(R.string.white_list_delete_confirmation, packageName))
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).create()
                .show();
    }

    /**
     * Reads every installed application off the UI thread and pairs each label with its package
     * name for the input's suggestions.
     */
    private class LoadInstalledAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfoItem>> {
        @Override
        protected ArrayList<AppInfoItem> doInBackground(Void... params) {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            ArrayList<AppInfoItem> labels = new ArrayList<AppInfoItem>(installedApps.size());
            for (ApplicationInfo installedApp : installedApps) {
                CharSequence label = pm.getApplicationLabel(installedApp);
                if (label == null)
                    label = "";
                labels.add(new AppInfoItem(label.toString(), installedApp.packageName));
            }
            return labels;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfoItem> appLabels) {
            super.onPostExecute(appLabels);
            if (!isCancelled()) {
                // The suggestion rows reuse the whitelist row layout with their delete button
                // hidden.
                ArrayAdapter<AppInfoItem> arrayAdapter = new ArrayAdapter<AppInfoItem>(WhiteListActivity.this,
                        R.layout.white_list_item, appLabels) {
                    // Caches the row's views, looking each one up on first use; the constructor
                    // hides the delete button because suggestions cannot be removed.
                    class AppViewHolder {
                        View rootView;
                        TextView titleView;
                        TextView subtitleView;
                        ImageView iconView;

                        public AppViewHolder(View parent) {
                            rootView = parent;
                            parent.findViewById(R.id.white_list_item_delete_button).setVisibility(View.GONE);
                        }

                        public ImageView getIconView() {
                            if (iconView == null)
                                iconView = (ImageView) rootView.findViewById(R.id.white_list_item_image);
                            return iconView;
                        }

                        public TextView getSubtitleView() {
                            if (subtitleView == null)
                                subtitleView = (TextView) rootView.findViewById(android.R.id.text2);
                            return subtitleView;
                        }

                        public TextView getTitleView() {
                            if (titleView == null)
                                titleView = (TextView) rootView.findViewById(android.R.id.text1);
                            return titleView;
                        }

                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        AppViewHolder holder = null;
                        if (convertView == null) {
                            // A new row gets a holder stored as its tag; a reused row gets its
                            // holder back from that tag.
                            convertView = getLayoutInflater().inflate(R.layout.white_list_item, null, false);
                            holder = new AppViewHolder(convertView);
                            convertView.setTag(holder);
                        } else {
                            holder = (AppViewHolder) convertView.getTag();
                        }
                        TextView appNameView = holder.getTitleView();
                        TextView packageNameView = holder.getSubtitleView();
                        AppInfoItem appInfo = getItem(position);
                        appNameView.setText(appInfo.label);
                        try {
                            holder.getIconView().setVisibility(View.VISIBLE);
                            // The icon is made visible before loading because an earlier failed
                            // lookup may have hidden this reused row's icon.
                            holder.getIconView().setImageDrawable(getPackageManager().getApplicationIcon(appInfo.packageName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            holder.getIconView().setVisibility(View.GONE);
                            // Resource 0 clears the image so a reused row does not keep another
                            // app's icon.
                            holder.getIconView().setImageResource(0);
                        }
                        packageNameView.setText(appInfo.packageName);
                        return convertView;
                    }
                };
                getPackageInput(WhiteListActivity.this).setAdapter(arrayAdapter);
            }
            // Cleared even after cancellation, so onSaveInstanceState records that no suggestions
            // task is still pending.
            suggestionsTask = null;
        }
    }

    /**
     * One suggestion: an application's label and package name.
     */
    class AppInfoItem {
        public String label;
        public String packageName;

        public AppInfoItem(String label, String packageName) {
            this.label = label;
            this.packageName = packageName;
        }

        /**
         * AutoCompleteTextView turns a chosen suggestion into text with toString, so choosing a
         * suggestion fills in the package name, and ArrayAdapter's filter also matches typed text
         * against it.
         */
        @Override
        public String toString() {
            return packageName;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides the preview and clears the icon.
        if (s == null || s.toString().length() <= 0) {
            // Hide everything
            appNameText.setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            appIcon.setImageResource(0);
            return;
        }
        // Check if the text corresponds to a valid package and if it does show the name and image
        try {
            PackageManager pm = getPackageManager();
            // The text must be an exact installed package name; anything else throws
            // NameNotFoundException and the preview is hidden.
            Drawable appIconDrawable = pm.getApplicationIcon(s.toString());
            if (appIconDrawable != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(s.toString(), PackageManager.GET_META_DATA);
                CharSequence label = pm.getApplicationLabel(appInfo);
                appNameText.setText(label);
                appNameText.setVisibility(View.VISIBLE);
                appIcon.setImageDrawable(appIconDrawable);
                appIcon.setVisibility(View.VISIBLE);
            } else {
                appNameText.setVisibility(View.GONE);
                appIcon.setVisibility(View.GONE);
                appIcon.setImageResource(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Handle the case where we can't find that ID
            appNameText.setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            appIcon.setImageResource(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * These static accessors let the tasks and dialog listeners reach the activity's fields and
     * methods through an explicit activity reference.
     */
    static PackageListAdapter getPackageAdapter(WhiteListActivity activity) {
        return activity.packageAdapter;
    }

    static ImageButton getAddButton(WhiteListActivity activity) {
        return activity.addButton;
    }

    static AutoCompleteTextView getPackageInput(WhiteListActivity activity) {
        return activity.packageInput;
    }

    static ArrayList getPackages(WhiteListActivity activity) {
        return activity.packages;
    }

    static void requestRemovePackage(WhiteListActivity activity, String packageName) {
        activity.confirmRemovePackage(packageName);
    }
}
