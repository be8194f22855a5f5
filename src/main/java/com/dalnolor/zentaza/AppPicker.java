/*
 * Lists launcher apps in a multi-choice list so the user can tick the apps to be stored as
 * selected. The mode extra "Seleced" shows only ticked apps; any other mode shows all of them.
 * onResume opens an AppsDao and may start loading. loadApps runs on a background thread and
 * matches launcher entries against the stored list from GlobalDataHolder, then posts
 * updateListTask to the UI thread, which refills the adapter and dismisses the progress dialog.
 * Ticking or unticking a checkbox runs SaveAppTask, which inserts or deletes the row through
 * saveApplication and updates GlobalDataHolder to match.
 */
package com.dalnolor.zentaza;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.List;

public class AppPicker extends ListActivity {
    /**
     * Every launcher entry except those of this app, rebuilt from scratch by each loadApps call.
     */
    private ArrayList<KidsApplication> allApps;
    private AppAdapter adapter;
    private Runnable backgroundLoader;
    private AppsDao appDatabase;
    /**
     * Only this reference is swapped. The adapter keeps the list created in onCreate, so
     * adapter.clear in updateListTask never empties allApps or selectedApps.
     */
    private ArrayList<KidsApplication> displayedApps;
    private GlobalDataHolder appStore;
    /**
     * Makes the All tab load only once per activity instance, whereas the Seleced tab reloads on
     * every resume and so picks up ticks saved from the other tab.
     */
    private boolean initialLoadDone;
    private String mode;
    private String ownPackageName;
    private ProgressDialog progressDialog = null;
    private ArrayList<KidsApplication> selectedApps;
    /**
     * Snapshot from GlobalDataHolder.getApps, taken at the start of each load.
     */
    private ArrayList<KidsApplication> storedApps;
    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (AppPicker.this.adapter != null) {
                    AppPicker.this.adapter.clear();
                }
                String currentSelectedTab = AppPicker.this.mode;
                // Any mode other than exactly "Seleced", null included, shows the full list.
                if (currentSelectedTab == null || !currentSelectedTab.equals("Seleced")) {
                    AppPicker.setDisplayedApps(AppPicker.this, AppPicker.this.allApps);
                } else {
                    AppPicker.setDisplayedApps(AppPicker.this, AppPicker.this.selectedApps);
                }
                if (AppPicker.this.displayedApps != null && AppPicker.this.displayedApps.size() > 0) {
                    for (int i = 0; i < AppPicker.this.displayedApps.size(); i++) {
                        AppPicker.this.adapter.add(AppPicker.this.displayedApps.get(i));
                    }
                }
                // startLoading assigns progressDialog on the UI thread before this posted task can
                // run. Dismissal errors, such as an already dismissed dialog, are ignored.
                try {
                    AppPicker.this.progressDialog.dismiss();
                } catch (Exception e) {
                }
                AppPicker.this.adapter.notifyDataSetChanged();
            } catch (Exception e2) {
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.appStore = GlobalDataHolder.getInstance(getApplicationContext());
        setContentView(R.layout.app_picker);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // A bundle without a "mode" key leaves mode null. Null displays like All, but onResume
            // then starts no load at all.
            this.mode = b.getString("mode");
        } else {
            this.mode = "All";
        }
        this.ownPackageName = getPackageName();
        TextView listTitle = (TextView) findViewById(R.id.listTitle);
        if (listTitle != null) {
            if (this.mode == null || !this.mode.equals("Seleced")) {
                listTitle.setText(R.string.appSelectionText);
            } else {
                listTitle.setText(R.string.appUnSelectionText);
            }
        }
        this.allApps = new ArrayList<>();
        this.selectedApps = new ArrayList<>();
        this.displayedApps = new ArrayList<>();
        this.adapter = new AppAdapter(this, R.layout.app_item, this.displayedApps);
        setListAdapter(this.adapter);
        final ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A click anywhere on a row toggles its checkbox, and the checkbox listener does the
        // saving.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ViewHolder) view.getTag()).checkBox.toggle();
            }
        });
        this.backgroundLoader = new Runnable() {
            @Override
            public void run() {
                AppPicker.this.loadApps();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears each icon drawable's callback so the drawables stop referencing views of this
        // finished activity. A failure on one entry is skipped so the rest are still cleared.
        try {
            int count = this.allApps.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.allApps.get(i).getIcon().setCallback(null);
                } catch (Exception e) {
                }
            }
            int count2 = this.selectedApps.size();
            for (int i2 = 0; i2 < count2; i2++) {
                try {
                    this.selectedApps.get(i2).getIcon().setCallback(null);
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // appDatabase is non-null only between onResume and onPause; saveApplication opens its
        // own connection when it is null.
        try {
            synchronized (this) {
                if (this.appDatabase != null) {
                    this.appDatabase.close();
                    this.appDatabase = null;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume opens a fresh AppsDao, which onPause closes and nulls.
        this.appDatabase = new AppsDao(this);
        this.appDatabase.open();
        if (this.mode != null && this.mode.equals("All") && !this.initialLoadDone) {
            startLoading();
            this.initialLoadDone = true;
        }
        // Re-runs on every resume, unlike the All branch above.
        if (this.mode != null && this.mode.equals("Seleced")) {
            startLoading();
        }
    }

    static ArrayList getDisplayedApps(AppPicker appPicker) {
        return appPicker.displayedApps;
    }

    static ProgressDialog getProgressDialog(AppPicker appPicker) {
        return appPicker.progressDialog;
    }

    static AppAdapter getAdapter(AppPicker appPicker) {
        return appPicker.adapter;
    }

    static ArrayList getAllApps(AppPicker appPicker) {
        return appPicker.allApps;
    }

    static ArrayList getSelectedApps(AppPicker appPicker) {
        return appPicker.selectedApps;
    }

    static String getMode(AppPicker appPicker) {
        return appPicker.mode;
    }

    /**
     * Called by updateListTask to point displayedApps at the list for the current mode.
     */
    static void setDisplayedApps(AppPicker appPicker, ArrayList apps) {
        appPicker.displayedApps = apps;
    }

    static void reloadApps(AppPicker appPicker) {
        appPicker.loadApps();
    }

    static long saveAppEntry(AppPicker appPicker, KidsApplication value) {
        return appPicker.saveApplication(value);
    }

    private void loadApps() {
        try {
            // Stored selections must be read before the launcher scan, because each launcher entry
            // is matched against them.
            loadStoredApps();
            this.allApps = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri) null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            // The launcher activities come from GlobalDataHolder rather than a direct
            // PackageManager query.
            List<ResolveInfo> launcherActivities = this.appStore.getLauncherActivities(getApplicationContext());
            if (launcherActivities != null) {
                int count = launcherActivities.size();
                if (this.allApps == null) {
                    this.allApps = new ArrayList<>(count);
                }
                this.allApps.clear();
                if (this.selectedApps == null) {
                    this.selectedApps = new ArrayList<>();
                }
                // selectedApps is cleared and rebuilt, so it holds only stored entries that still
                // have a launcher activity.
                this.selectedApps.clear();
                for (int i = 0; i < count; i++) {
                    KidsApplication filteredApp = new KidsApplication();
                    ResolveInfo info = launcherActivities.get(i);
                    // Entries from this app's own package are left out, so the app cannot pick
                    // itself.
                    if (info == null || !info.activityInfo.packageName.equals(this.ownPackageName)) {
                        filteredApp.title = info.loadLabel(packageManager);
                        ActivityInfo activityInfo = info.activityInfo;
                        filteredApp.packageName = activityInfo.applicationInfo.packageName;
                        filteredApp.className = activityInfo.name;
                        if (this.storedApps != null && this.storedApps.size() > 0) {
                            for (int j = 0; j < this.storedApps.size(); j++) {
                                KidsApplication storedApp = this.storedApps.get(j);
                                // Matching is case-insensitive on both package and class, so a
                                // stored com.x/.Main matches a launcher entry COM.X/.main. A match
                                // marks the entry as selected and copies the stored row id so that
                                // unticking can delete that row. If two stored rows match, the
                                // entry is added to selectedApps twice and keeps the later row id.
                                if (storedApp.packageName.equalsIgnoreCase(filteredApp.packageName) && storedApp.className.equalsIgnoreCase(filteredApp.className)) {
                                    filteredApp.setSelected(true);
                                    filteredApp.setRowId(storedApp.getRowId());
                                    this.selectedApps.add(filteredApp);
                                }
                            }
                        }
                        this.allApps.add(filteredApp);
                    }
                }
            }
            Thread.sleep(50L);
        } catch (Exception ex) {
            // After a failure, a toast is shown, and updateListTask below still refreshes the list
            // with whatever was built.
            Utility.logError("getApps", "AppPicker", ex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.error_loading_apps, Toast.LENGTH_SHORT).show();
                }
            });
        }
        runOnUiThread(this.updateListTask);
    }

    /**
     * updateListTask is posted to the UI thread and cannot run until this method returns, so
     * progressDialog is already set when that task dismisses it.
     */
    private void startLoading() {
        new Thread(null, this.backgroundLoader, "MagentoBackground").start();
        this.progressDialog = ProgressDialog.show(this, "" + getString(R.string.please_wait), "" + getString(R.string.retreiving_apps), true);
    }

    private void loadStoredApps() {
        this.storedApps = GlobalDataHolder.getInstance(getApplicationContext()).getApps();
    }

    /**
     * Shares the activity's monitor with onPause, so the shared appDatabase cannot be closed
     * mid-save. When it is null because the activity is paused, a temporary AppsDao is opened here
     * and closed in finally. Returns the new row id on insert, 0 after a successful delete, and -1
     * for a null app, an unticked app with no row, a failed delete or any exception.
     */
    private synchronized long saveApplication(KidsApplication app) {
        if (app != null) {
            AppsDao db = this.appDatabase;
            boolean ownDb = db == null;
            try {
                if (ownDb) {
                    db = new AppsDao(this);
                    db.open();
                }
                // A tick inserts a row and stores the returned id on the app, which a later untick
                // uses to delete that row.
                if (app.isSelected()) {
                    app.setRowId(db.insertApp(app.packageName, app.className, app.title.toString(), 1));
                    long saveId = app.getRowId();
                    GlobalDataHolder.getInstance(getApplicationContext()).addApp(app);
                    return saveId;
                } else if (app.getRowId() <= 0) {
                    return -1;
                } else {
                    // 0 when the row was deleted, -1 otherwise
                    long saveId2 = db.deleteApp(app.getRowId()) ? 0 : -1;
                    GlobalDataHolder.getInstance(getApplicationContext()).removeApp(app);
                    return saveId2;
                }
            } catch (Exception e) {
            } finally {
                if (ownDb && db != null) {
                    try {
                        db.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return -1;
    }

    private class AppAdapter extends ArrayAdapter<KidsApplication> {
        private ArrayList<KidsApplication> apps;

        public AppAdapter(Context context, int textViewResourceId, ArrayList<KidsApplication> apps) {
            super(context, textViewResourceId, apps);
            this.apps = apps;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A new row gets a ViewHolder and a single checked-change listener. A recycled row
            // keeps both and only has its checkbox tag switched to the app now at this position.
            if (view == null) {
                view = ((LayoutInflater) AppPicker.this.getSystemService("layout_inflater")).inflate(R.layout.app_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.label = (TextView) view.findViewById(R.id.text);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The app is read from the tag at event time, not captured, because a
                        // recycled view serves different positions.
                        KidsApplication storedApp = (KidsApplication) holder.checkBox.getTag();
                        // setChecked in getView also fires this listener. Comparing against
                        // isSelected turns those programmatic calls into no-ops, so only real user
                        // changes are saved.
                        if (storedApp.isSelected() != buttonView.isChecked()) {
                            storedApp.setSelected(buttonView.isChecked());
                            // doInBackground reads only the first element.
                            new SaveAppTask().execute(new KidsApplication[]{storedApp, null, null});
                        }
                    }
                });
                view.setTag(holder);
                holder.checkBox.setTag(this.apps.get(position));
            } else {
                ((ViewHolder) view.getTag()).checkBox.setTag(this.apps.get(position));
            }
            ViewHolder holder2 = (ViewHolder) view.getTag();
            if (holder2 != null) {
                holder2.label.setText(this.apps.get(position).title);
                // The tag is set before this setChecked. Otherwise the listener would compare
                // against the row's previous app and could save the wrong entry.
                holder2.checkBox.setChecked(this.apps.get(position).isSelected());
            }
            return view;
        }
    }

    static class ViewHolder {
        protected CheckBox checkBox;
        protected ImageView icon;
        protected TextView label;
    }

    /**
     * Moves the database write off the UI thread; the returned id is not used afterwards.
     */
    private class SaveAppTask extends AsyncTask<KidsApplication, Integer, Long> {
        @Override
        protected Long doInBackground(KidsApplication... apps) {
            try {
                // saveApplication is synchronized, so saves run one at a time and cannot overlap
                // onPause closing the database.
                return Long.valueOf(AppPicker.this.saveApplication(apps[0]));
            } catch (Exception e) {
                Utility.logError("StratKidsHomeTask:doInBackground:", "AppPicker", e);
                return -1L;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            result.longValue();
        }
    }
}
