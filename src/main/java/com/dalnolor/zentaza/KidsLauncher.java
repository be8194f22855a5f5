/*
 * The application object for the kids launcher. On process start it sets the static instance and
 * context and creates the default notification channel. It opens the shared SQLite handle, seeds
 * the default category and user on first run, and queues one-time setup work (preinstalled apps,
 * whitelist import, internet-block reset) on background threads. It keeps in-memory category and
 * application lists and a reference-counted database handle: getDatabase raises a counter, and
 * closeDatabase lowers it and closes the handle only once the counter is no longer above zero.
 * Analytics, remote config, in-app messaging and the notifier start later on executors, and their
 * failures are logged, not thrown.
 */
package com.dalnolor.zentaza;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;

import app.insets.EncryptedPrefsLoader;
import app.insets.ExecutorProvider;
import app.insets.SecurityProviderPatcher;

import app.account.RemoteConfigFetcher;
import app.base.PreferenceWatcher;
import app.notify.InAppMessageListener;
import app.notify.ZentaZaNotifier;
import app.tasks.FirebaseUserPropertyUpdateTask;
import app.util2.AppUtils;
import core.BaseApplication;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import torvilor.DnsStatsScheduler;
import com.dalnolor.zentaza.db.DatabaseOpenHelper;
import vpn.VpnFilterManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnolor.zentaza.agesignal.AgeSignalsManagerFactory;
import com.dalnolor.zentaza.inapp.WebPurchaseReporter;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.reporting.DeleteOlderRecordsWorker;
import com.dalnolor.zentaza.reporting.ReportingTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.dalnolor.zentaza.utils.Setting;
import java.util.Random;

import org.json.JSONArray;

/**
 * Implementing Configuration.Provider lets WorkManager take its configuration from
 * getWorkManagerConfiguration, so its error handlers are the ones set here.
 */
public class KidsLauncher extends BaseApplication implements Configuration.Provider {

	public boolean launchedFlag;

	/**
	 * Cached current user: null until getCurrentUser loads it or setUser assigns it.
	 */
	private User user;
	/**
	 * Cleared and refilled by loadCategories; addCategory skips entries that are already present
	 * by equals.
	 */
	private List<Category> categories;
	// The original KIds List of Applications.
	private List<KidsApplication> applications;
	/**
	 * Shared handle; null after closeDatabase really closes it, and reopened lazily by
	 * getDatabase.
	 */
	private SQLiteDatabase database;
	/**
	 * Number of getDatabase calls not yet matched by closeDatabase.
	 */
	private int dbOpenCount;
	/**
	 * Guards the add, replace, remove and clear operations on applications; getApplications
	 * returns this same list object, not a copy.
	 */
	private final Object lock = new Object();
	private ExecutorProvider executors;
	private ZentaZaRepository repository;
	private GlobalDataHolder encryptedPrefs;
	/**
	 * Set at the start of onCreate; the static getters return null before that.
	 */
	private static KidsLauncher instance;
	private static Context appContext;
	private static FirebaseAnalytics firebaseAnalytics;
	private static List<String> cachedPackageNames = null;
	private List<KidsApplication> pendingApplications;

	/**
	 * Drawable ids for category icons; onCreate gives the seeded category the entry at index 1.
	 */
	public static int[] emojiIcons = {R.drawable.emo_im_angel,R.drawable.emo_im_cool,R.drawable.emo_im_crying,R.drawable.emo_im_embarrassed,R.drawable.emo_im_foot_in_mouth,R.drawable.emo_im_happy,
			R.drawable.emo_im_heart,R.drawable.emo_im_kissing,R.drawable.emo_im_laughing,R.drawable.emo_im_lips_are_sealed,R.drawable.emo_im_mad,R.drawable.emo_im_money_mouth,R.drawable.emo_im_pokerface,R.drawable.emo_im_sad,
			R.drawable.emo_im_smirk,R.drawable.emo_im_surprised,R.drawable.emo_im_tongue_sticking_out,R.drawable.emo_im_undecided,R.drawable.emo_im_winking,R.drawable.emo_im_wtf,R.drawable.emo_im_yelling  };
	public static int defaultEmojiIcon = R.drawable.emo_im_happy;
	/**
	 * Array order matters: preinstallDefaultApps derives each app's display order from its index
	 * here.
	 */
	public static final String[] preinstalledPackages = {
			"com.dalnolor.kidsafebrowser",
			"com.dalnolor.kidsvideoplayer",
			"com.dalnolor.kidspictureviewer",
			"com.dalnolor.letters",
			"com.dalnolor.kbot",
			"com.dalnolor.safebrowsingvpn",
			"com.mobileaddicts.rattle",
			"com.dalnolor.ai.little.kids.bedtime.story.books.generator"
	};
	/**
	 * Runs on the main-thread executor, and only when the analytics privacy setting is on; the web
	 * purchase reporter is told only after collection is enabled.
	 */
	private void initAnalytics() {
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			firebaseAnalytics.setAnalyticsCollectionEnabled(true);
			WebPurchaseReporter.onAnalyticsReady(this);
		} catch (Exception e) {
			Utility.logError("Deferred Firebase Analytics init", "KidsLauncher", e);
		}
	}

	/**
	 * Runs through AsyncTask.execute; if report throws, the cleanup worker is not scheduled on
	 * that start.
	 */
	private void reportAppStart() {
		try {
			new ReportingTracker(this).report();
			DeleteOlderRecordsWorker.schedule(this);
		} catch (Exception e) {
			Utility.logError("Error when reporting from app start", "KidsLauncher", e);
		}
	}

	/**
	 * One listener object receives both clicks and impressions; if registering it throws, the
	 * encrypted prefs load is skipped as well.
	 */
	private void initInAppMessaging() {
		try {
			InAppMessageListener inAppMsgsListener = new InAppMessageListener();
			FirebaseInAppMessaging.getInstance().addClickListener(inAppMsgsListener);
			FirebaseInAppMessaging.getInstance().addImpressionListener(inAppMsgsListener);
			EncryptedPrefsLoader prefs = new EncryptedPrefsLoader(this);
			prefs.load();
		} catch (Exception e) {
			Utility.logError("Deferred in-app messaging / encrypted prefs", "KidsLauncher", e);
		}
	}

	/**
	 * Handler for WorkManager init and scheduling failures: it first records the error, then
	 * cancels WorkManager's pending system jobs.
	 */
	private void pruneOrphanedJobs(Throwable throwable) {
		try {
			Utility.logError("WorkManager scheduling failure - pruning orphaned jobs", "KidsLauncher",
					throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
			FirebaseCrashlytics.getInstance().recordException(throwable);
		} catch (Exception ignored) {}
		try {
			JobScheduler js = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			if (js == null) {
				return;
			}
			int cancelled = 0;
			for (JobInfo ji : js.getAllPendingJobs()) {
				// Jobs without a service component are skipped, since their class name cannot be
				// read.
				if (ji.getService() == null) {
					continue;
				}
				String cls = ji.getService().getClassName();
				// Only jobs run by WorkManager's SystemJobService are cancelled; other scheduled
				// jobs of the app stay untouched.
				if ("androidx.work.impl.background.systemjob.SystemJobService".equals(cls)) {
					js.cancel(ji.getId());
					cancelled++;
				}
			}
			Utility.logVerbose("Cancelled " + cancelled + " orphaned WorkManager jobs", "KidsLauncher");
		} catch (Exception e) {
			Utility.logError("Failed to prune orphaned WorkManager jobs", "KidsLauncher", e);
		}
	}

	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder()
				.setInitializationExceptionHandler(this::pruneOrphanedJobs)
				.setSchedulingExceptionHandler(this::pruneOrphanedJobs)
				.build();
	}

	// Adds the installed default apps to the pre-installed category of the current user.
	private void preinstallDefaultApps(Context context) {
		try {
			// Display order is index minus array length, so with 8 packages the first gets -8 and
			// the last -1.
			for (int i = 0; i < preinstalledPackages.length; i++) {
				KidsApplication app = Utility.getLaunchableApplication(preinstalledPackages[i], getApplicationContext());
				// An app is added only when it is both launchable and reported as installed.
				if (app != null && Utility.isPackageInstalled(preinstalledPackages[i], getApplicationContext())) {
					// -2 is the id of the category onCreate seeds on first run.
					app.setCategoryId(-2);
					app.setSelected(true);
					app.setDisplayOrder(i - preinstalledPackages.length);
					app.setWifiEnabled(true);
					// Each app takes and releases its own reference, and finally keeps the counter
					// balanced even if insert throws.
					SQLiteDatabase db = getDatabase();
					try {
						app.insert(db);
						// Linking to the user happens only when getCurrentUser returns one;
						// otherwise only the insert is done.
						saveApplication(app, db);
					} finally {
						closeDatabase();
					}
					Utility.logVerbose("Preinstalled App::" + i, "KidsLauncher");
				}
			}
		} catch (Exception e) {
			Utility.logError("SETUP Default User", "KidsLauncher", e);
		}
	}

	public static Context getAppContext() {
		return KidsLauncher.appContext;
	}

	public static FirebaseAnalytics getAnalytics() {
		return KidsLauncher.firebaseAnalytics;
	}

	public static KidsLauncher getInstance() {
		return KidsLauncher.instance;
	}

	private void initRemoteConfig() {
		try {
			new RemoteConfigFetcher(this).fetch();
			// The age-signals check is scheduled only when a child age is stored, that is when it
			// is not -1.
			if (Utility.getChildAge(this) != -1) {
				AgeSignalsManagerFactory.INSTANCE.createManager(this).scheduleCheck();
			}
		} catch (Exception e) {
			Utility.logError("Deferred remote config / age signals", "KidsLauncher", e);
		}
	}

	/**
	 * An update with a null where clause sets wifi_enabled to 1 on every KidsApplications row.
	 */
	private void resetInternetBlock() {
		try {
			SQLiteDatabase defaultDB=getDatabase();
			ContentValues defaultValue=new ContentValues();
			defaultValue.put("wifi_enabled",1);
			defaultDB.update("KidsApplications",defaultValue,null,null);
		}catch(Exception e){
			Utility.logError("SETUP internet block reset","KidsLauncher",e);
		}finally {
			closeDatabase();
		}

	}

	private void initNotificationManager() {
		try {
			ZentaZaNotifier.getInstance().init(this);
		} catch (Exception e) {
			Utility.logError("Error when init KPNotificationManager", "KidsLauncher", e);
		}
	}

	/**
	 * When passed null, the method opens the shared handle itself, which raises the open count. It
	 * returns the cursor's row count, not the number added: if building a Category throws midway,
	 * the list holds only the rows read before that point while the full count is still returned.
	 */
	public int loadCategories(SQLiteDatabase db) {
		int count = 0;
		if (db == null) {
			db = getDatabase();
		}

		// The list is created in onCreate, so calling this earlier throws before any query.
		categories.clear();

		Cursor c = null;

		try {
			c = db.query("Categories", null, null, null,
					null, null, null);

			if (c != null) {

				count = c.getCount();

				while (c.moveToNext()) {

					Category category=new Category(c);
					category.updateCorruptedIconResource(db);
					categories.add(category);

				}
			}

		} catch (Exception e) {
			// Return the count read so far.
		} finally {

			if (c != null) {
				c.close();
			}
		}

		return count;
	}

	/**
	 * Matching relies on KidsApplication.equals.
	 */
	public void removeApplication(KidsApplication app) {

		synchronized (lock) {
			try {
				if (applications.contains(app)) {
					applications.remove(app);
				}
			} catch (Exception e) {

			}

		}

	}

	public void removeCategory(Category category) {

		categories.remove(category);

	}

	/**
	 * The id is saved as the last user id so getCurrentUser reloads the same user after a restart;
	 * passing null clears only the cache.
	 */
	public void setUser(User user) {

		this.user = user;
		if(user!=null) {
			Utility.setLastUserId(getApplicationContext(),user.getId());
		}
	}

	public int getUsersCount() {

		// Takes a database reference through getDatabase.
		return User.GetUsersCount(getDatabase());

	}

	@Override
	protected void attachBaseContext(Context base) {

		super.attachBaseContext(base);

	}



	public void addOrUpdateApplication(KidsApplication app) {

		synchronized (lock) {

			try {

				if (!applications.contains(app)) {
					applications.add(app);
				} else {
					// Replacing at the index of the equal element keeps the app's position in the
					// list.
					applications.set(applications.indexOf(app), app);
				}

			} catch (Exception e) {

			}

		}

	}

	// Saving an existing application to the database for the logged in user.
	public void saveApplication(KidsApplication application, SQLiteDatabase db) {
		// getCurrentUser may itself open and close the database to load the user.
		if (getCurrentUser() != null)
			getCurrentUser().saveApplication(application, db);
	}

	public void addCategory(Category cat) {
		if (categories.contains(cat) == false) {
			categories.add(cat);

		}

	}

	public void clearApplications() {

		synchronized (lock) {
			applications.clear();
		}
	}

	/**
	 * An app was installed or removed: the cached app lists are dropped, and the kids' home and the
	 * app picker load theirs again.
	 */
	public void refresh() {
		// The launcher's own list is emptied first, then the repository reloads and drops its
		// cached apps.
		clearApplications();
		repository.refresh();
		repository.clearApps();
	}

	// The add/close database methods use reference counting to determine
	// when to close the database.
	public synchronized boolean closeDatabase() {
		// With no handle the counter is not lowered.
		if (database == null)
			return false;
		// Example: two getDatabase calls give a count of 2; the first close leaves 1 and returns
		// false, and the second reaches 0, closes the handle and sets it to null.
		synchronized (database) {
			dbOpenCount--;
			if (database == null)
				return false;
			// The counter is still lowered when the handle was already closed elsewhere;
			// getDatabase then opens a new one.
			if (!(database.isOpen()))
				return false;
			if (dbOpenCount > 0)
				return false;
			Utility.logVerbose("Closing DB", "KidsLauncher");
			database.close();
			database = null;
			return true;
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		try {

			// Set first so code called later in this method can reach the launcher through
			// getInstance and getAppContext.
			instance = this;
			appContext = getApplicationContext();
			// Utility.logError reads its context: unset, an early error logs in a loop.
			Utility.setAppContext(appContext);
			// The process lifecycle sends onStart each time the app returns to the foreground, so
			// the worker is scheduled again on every return.
			ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
				@Override
				public void onStart(LifecycleOwner owner) {
					AutoApproveWorker.schedule(KidsLauncher.this);
				}
			});
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			String CHANNEL_ID = "DEFAULT";

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel is created only when it is missing, so later changes to its name,
			// description or sound here do not reach devices that already have it.
			if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				CharSequence name = getString(R.string.home_title);
				String Description = getString(R.string.notification_channecl_desc);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				// A null sound makes notifications on this channel silent.
				mChannel.setSound(null, null);
				mChannel.setDescription(Description);
				mNotificationManager.createNotificationChannel(mChannel);

			}

			// One-time migration: the legacy flag is turned off and the migrated flag on, so this
			// runs at most once.
			if (Utility.isLegacySettingEnabled(this) && !Utility.isMigratedSettingEnabled(this)) {
				Utility.setLegacySettingEnabled(this, false);
				Utility.setMigratedSettingEnabled(this, true);
			}

			IntegrationsSetup.registerIntegrations(this);
			VpnFilterManager.startVpnManager(getApplicationContext());
			new DnsStatsScheduler().startReporting(getApplicationContext());
			if (Utility.getCache() == null) {
				Utility.initCache(getApplicationContext());
			}
			executors = new ExecutorProvider();
			repository = new ZentaZaRepository(this);
			// getCurrentUser here may load the user from the database and caches it before the
			// repository uses its id.
			repository.setCurrentUserId(getCurrentUser().getId());
			KidsLauncher launcher = this;
			executors.getPoolExecutor().execute(() -> launcher.initRemoteConfig());

			// Install the app's handler for uncaught exceptions on this thread.
			Thread.currentThread().setUncaughtExceptionHandler(new KidsHomeExceptionHandler(
					getApplicationContext()));

			Utility.checkSdkLevelChange(getApplicationContext());

			AppUtils.initFilesDir(getApplicationContext());

			encryptedPrefs = GlobalDataHolder.getInstance(getApplicationContext());
			encryptedPrefs.setLauncher(this);

			PreferenceWatcher.getInstance().startWatching(getApplicationContext());

			// The lists exist only from this point, so their methods must not run earlier in
			// onCreate.
			categories = new ArrayList<Category>();
			applications = new ArrayList<KidsApplication>();
			pendingApplications = new ArrayList<>();


			// Load preferences
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());

			// This reference is held through the whole setup block and released at the
			// closeDatabase below; nested getDatabase and closeDatabase pairs inside do not close
			// the handle because the count stays above zero.
			SQLiteDatabase defaultDB=getDatabase();

			int categoryCount = loadCategories(defaultDB);
			// Seeding also runs when the setup flag is set but the Categories table is empty.
			if (Utility.areCategoriesSetup(getApplicationContext()) == false
					|| categoryCount == 0) {

				Category[] preInstalledCats = new Category[8];

				Resources res = getApplicationContext().getResources();

				preInstalledCats[0] = new Category(-2L, 0,
						res.getString(R.string.app_category_default_no_category), false);
				preInstalledCats[1] = new Category(0L, -2592945,
						res.getString(R.string.app_category_default_maths), true);
				preInstalledCats[2] = new Category(1L, -9110,
						res.getString(R.string.app_category_default_music), true);
				preInstalledCats[3] = new Category(2L, -6368089,
						res.getString(R.string.app_category_default_videos), true);
				preInstalledCats[4] = new Category(3L, -9523221,
						res.getString(R.string.app_category_default_storybooks), true);
				preInstalledCats[5] = new Category(4L, -4826709,
						res.getString(R.string.app_category_default_games), true);
				preInstalledCats[6] = new Category(5L, -11843775,
						res.getString(R.string.app_category_default_language),  true);
				preInstalledCats[7] = new Category(6L, -9509379,
						res.getString(R.string.app_category_default_art),  true);

				Random rand=new Random();


				// The default category with id -2 gets the second emoji icon and is written before
				// the setup flag is set.
				preInstalledCats[0].setIconResourceIndex(emojiIcons[1]);
				preInstalledCats[0].insert(defaultDB);
				categories.add(preInstalledCats[0]);

				Utility.setCategoriesSetup(getApplicationContext(), true);

			}

			try {
				// An existing user is reused only when the setup flag is set and at least one user
				// row exists; otherwise a default user is inserted with the localized name.
				if (Utility.isDefaultUserSetup(getApplicationContext())&& User.GetUsersCount(defaultDB)>=1) {

					setUser(getCurrentUser());


				} else {
					try {
						User defaultUser = User.GetDefaultUser();
						defaultUser.setName(getApplicationContext().getResources().getString(R.string.default_user_name));
						defaultUser.insert(defaultDB);

						Utility.setDefaultUserSetup(getApplicationContext(), true);
					} catch (Exception e) {
						Utility.logError("SETUP Default User", "KidsLauncher", e);
					}
				}
			} catch (Exception e) {
				// Setup continues without the user step.
			}

			try {
				if(!Utility.arePreInstalledAppsSetup(getApplicationContext())) {
					try {
						// The setup flag is set only in onPostExecute, so if the process ends
						// first the task runs again on the next start.
						new PreinstallTask().execute(null, null, null);

					}catch(Exception e){
						Utility.logError("SETUP pre-installs apps", "KidsLauncher", e);
					}
				}

				// The import runs again whenever either the setup flag or the updated flag is
				// false.
				if(!Utility.isWhiteListedAppSetup(getApplicationContext()) || !Utility.isWhiteListedAppUpdated(getApplicationContext())) {
					try {
						new WhitelistTask().execute(null, null, null);
					}catch(Exception e){
						Utility.logError("SETUP pre-installs apps", "KidsLauncher", e);
					}
				}

				if(!Utility.isInternetBlockResetDone(getApplicationContext())) {
					try {
						executors.getSingleThreadExecutor().execute(()->launcher.resetInternetBlock());
						// The done flag is set as soon as the reset is queued, not when it
						// finishes.
						Utility.setInternetBlockResetDone(getApplicationContext(), true);
					}catch(Exception e){
						Utility.logError("SETUP internet block reset", "KidsLauncher", e);
					}
				}
			}catch(Exception e) {
				// Setup continues without the pre-install steps.
			}

			// Releases the reference taken at the start of setup.
			closeDatabase();

			// Store the app grid sizes in dp.
			String sizeDPI = String
					.valueOf((int) (getApplicationContext().getResources()
							.getDimension(R.dimen.app_grid_item) / getApplicationContext()
										.getResources().getDisplayMetrics().density));

			Utility.appGridItemSize = sizeDPI;

			sizeDPI = String
					.valueOf((int) (getApplicationContext().getResources()
							.getDimension(R.dimen.app_parent_size) / getApplicationContext()
										.getResources().getDisplayMetrics().density));

			Utility.appParentSize = sizeDPI;

			Setting.loadValues(getApplicationContext());

			getExecutors().getPoolExecutor().execute(() -> launcher.initNotificationManager());

			// Analytics and crash reporting start only when their privacy settings allow it.
			if (Utility.getPrivacySetting(this, Utility.PrivacySettings.analytics)) {
				getExecutors().getMainThreadExecutor().execute(() -> launcher.initAnalytics());
			}

			if (Utility.getPrivacySetting(this, Utility.PrivacySettings.crashReporting)) {
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
			}

			// The security provider patch runs only below Android M.
			if(GlobalDataHolder.sdkVersion< Build.VERSION_CODES.M){
				SecurityProviderPatcher.install(this);
			}

			AsyncTask.execute(() -> launcher.reportAppStart());


			if(Utility.isSetupReminderNeeded(this)){
				Utility.scheduleSetupReminder(this);
				// The reminder time is reset to now once, and the pending flag is then cleared.
				if(Utility.isReminderTimeResetPending(getApplicationContext())) {
					Utility.setReminderTime(getApplicationContext(), System.currentTimeMillis());
					Utility.setReminderTimeResetPending(getApplicationContext(), false);
				}
			}

			new AppWifiSettingTask(getApplicationContext(),getPackageName()).execute(null, null, null);

			new FirebaseUserPropertyUpdateTask(getApplicationContext()).execute(null, null, null);


		} catch (Exception e) {
			Utility.logError("App:onCreate()", "KidsLauncher", e);
		}

		// Kept outside the try so in-app messaging still starts if setup threw after the executors
		// were created.
		if (getExecutors() != null) {
			KidsLauncher launcher = this;
			getExecutors().getMainThreadExecutor().execute(() -> launcher.initInAppMessaging());
		}

	}

	public ExecutorProvider getExecutors() {

		return executors;
	}

	public List<KidsApplication> getApplications() {
		synchronized (lock) {
			return applications;
		}
	}

	public List<Category> getCategories() {
		// Each call makes a new synchronized view that locks on itself, so the lock covers only
		// calls made through that one view.
		return Collections.synchronizedList(categories);
	}


	/**
	 * Synchronized on the launcher, like closeDatabase, so opening and the counter update do not
	 * interleave with a close.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(
					getApplicationContext());
			database = databaseHelper.getWritableDatabase();
			Utility.logVerbose("Got new DB", "KidsLauncher");
		} else if (!database.isOpen()) {
			database = null;
			Utility.logVerbose("closed db request fetching new", "KidsLauncher");
			DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(
					getApplicationContext());
			database = databaseHelper.getWritableDatabase();
			Utility.logVerbose("Got new DB", "KidsLauncher");
		}
		dbOpenCount++;

		return database;
	}

	public ZentaZaRepository getRepository() {
		return repository;
	}

	/**
	 * Loads the user with the last saved id, or id 0 when none is above zero. If loading throws,
	 * it falls back to GetDefaultUser, which is cached but not inserted here.
	 */
	public User getCurrentUser() {

		if (user == null) {

			try {
				long currentUserId = Utility.getLastUserId(getApplicationContext());
				SQLiteDatabase db = getDatabase();
				try {
					if (currentUserId > 0) {
						user = User.GetUser(currentUserId, db);
					} else {
						user = User.GetUser(0, db);
					}
				} finally {
					closeDatabase();
				}
			} catch (Exception e) {
				Utility.logError("getUser::null",
						"KidsLauncher", e);
				user = User.GetDefaultUser();
			}

		}

		return user;
	}

	/*******************************Async Class************************************************/
	// Adds the default apps in the background.
	private class PreinstallTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			Utility.logVerbose("AddAppToKPTask::doInBackground", "KidsLauncher");
			try {
				preinstallDefaultApps(getApplicationContext());
			} catch (Exception e) {
				Utility.logError("StratKidsHomeTask:doInBackground:", "KidsLauncher", e);
			}
			// The result is always 1; completion is signalled only through onPostExecute.
			return (long) 1.0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long done) {
			// Runs on the main thread after doInBackground, even when preinstalling failed,
			// because errors are caught inside.
			Utility.setPreInstalledAppsSetup(getApplicationContext(), true);
		}

		@Override
		protected void onCancelled() {
		}

	}


	// Imports the whitelisted packages in the background.
	private class WhitelistTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			Utility.logVerbose("AddAppToKPTask::doInBackground", "KidsLauncher");
			try {
				// If the JSON fails to parse, the error is logged and onPostExecute still sets
				// both flags.
				JSONArray arr = new JSONArray(Utility.getWhiteListJson(KidsLauncher.this));
				SQLiteDatabase db = getDatabase();
				try {
					for (int i = 0; i < arr.length(); i++) {
						ContentValues values = new ContentValues();
						values.put("package_name", arr.getString(i));
						// Each array element becomes one row holding only its package name.
						db.insert("WhitelistPacakges", "package_name",values);
					}
				} finally {
					closeDatabase();
				}
			} catch (Exception e) {
				Utility.logError("StratKidsHomeTask:doInBackground:", "KidsLauncher", e);
			}
			return (long) 1.0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long done) {
			Utility.setWhiteListedAppSetup(getApplicationContext(), true);
			Utility.setWhiteListedAppsUpdated(getApplicationContext(), true);
		}

		@Override
		protected void onCancelled() {
		}

	}

	// ---- core ----

	/** Sends a tag to the push service; the push integration sets the sender when it starts. */
	public interface PushTagSender {
		void sendTag(String key, String value);
	}

	/**
	 * Null until an integration calls setPushTagSender, so callers must handle a missing sender.
	 */
	private static PushTagSender pushTagSender;

	public static PushTagSender getPushTagSender() {
		return pushTagSender;
	}

	public static void setPushTagSender(PushTagSender sender) {
		pushTagSender = sender;
	}
}
