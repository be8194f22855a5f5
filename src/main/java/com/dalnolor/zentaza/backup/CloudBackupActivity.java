/*
 * Runs the cloud backup screen: one activity hosts three fragments that take turns in the
 * cloud_backup_content container. The activity first makes sure an account exists, sending the
 * user to account setup if needed. The home fragment loads or creates the user's Firestore
 * document and registers this device in it. It then hands off to a list of the user's devices, and
 * from there to the backup sessions of one device, where sessions can be restored or deleted. Both
 * list fragments follow backup and restore progress through a FirestoreBackups listener that they
 * add in onResume and remove in onPause.
 */
package com.dalnolor.zentaza.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.dalnolor.zentaza.PinRecoveryActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.firebase.FirestoreBackupIntentService;
import com.dalnolor.zentaza.firebase.FirestoreRestoreIntentService;
import com.dalnolor.zentaza.firebase.model.Device;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.base.DialogWrapperFragment;
import app.base.KidsLauncherActionBarActivity;
import app.insets.EdgeToEdgeHelper;

public class CloudBackupActivity extends KidsLauncherActionBarActivity {

	/**
	 * Request code for the sign-in flow that the home fragment starts; the fragment's own
	 * onActivityResult matches it.
	 */
	private static final int RC_GOOGLE_AUTH = 4455;
	/**
	 * Request code for the account setup screen; the activity's onActivityResult matches it.
	 */
	private static final int RC_START_SIGN_IN = 9954;

	/**
	 * Create the actual home fragment based on current auth state
	 *
	 */
	private void showBackupContent() {
		// First create the cloud backup content page
		if (Utility.isFirebaseUser(this)) {
			// Every later screen replaces this fragment in the same container, so only one of the
			// three fragments is shown at a time.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.cloud_backup_content, new CloudBackupHomeFragment()).commit();
		} else {
			// The result is not read for success; onActivityResult checks the account state again
			// once setup returns.
			startActivityForResult(new Intent(this, AccountSetupActivity.class),
					RC_START_SIGN_IN);
		}
	}

	/**
	 * Runs on every way out of this activity, including skip, restore completion and a cancelled
	 * setup. During initial setup, if no email is saved, or the saved one is shorter than seven
	 * characters, PIN recovery is opened before closing.
	 */
	@Override
	public void finish() {
		if ("initial_setup".equals(getIntent().getAction())) {
			String savedEmail = Utility.getFirebaseUserEmail(getApplicationContext());
			if (savedEmail == null || savedEmail.length() < 7) {
				startActivity(
						new Intent(getApplicationContext(), PinRecoveryActivity.class));
			}
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: only whether an account exists now matters. With an account the
		// home fragment is shown; without one the activity closes. The return keeps this code away
		// from super, and any other code goes to super.
		if (requestCode == RC_START_SIGN_IN) {
			if (Utility.isFirebaseUser(this)) {
				showBackupContent();
			} else {
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply the contentRoot, toolbar and cloud_backup_content ids used below.
		setContentView(R.layout.cloud_backup);

		EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);

		setSupportActionBar(findViewById(R.id.toolbar));
		// if the account is not set up yet, start account setup
		showBackupContent();
	}

	/**
	 * Main home fragment containing button for auth
	 */
	public static final class CloudBackupHomeFragment extends Fragment
			implements View.OnClickListener {

		/**
		 * Set in onActivityCreated and null before then; the load listener and registerDeviceUser
		 * both use it.
		 */
		FirebaseFirestore firestore;
		/**
		 * Button we start off with to begin authentication (if not yet done) pressing on it will show auth activity
		 */
		SignInButton googleButton;

		/**
		 * Button to continue without creating account
		 */
		Button skipButton;

		/**
		 * Progress indicator for busy tasks
		 */
		ProgressBar progressBar;

		/**
		 * Root view for this fragment
		 */
		View rootView;

		/**
		 * Holds the latest user document read. Each call to loadUserDocument overwrites it, and
		 * onDestroyView clears it.
		 */
		private Task<DocumentSnapshot> pendingLoad;


		/**
		 * Build listener that will replace current fragment with different one based on what the document snapshot contained
		 * <p>
		 * If user does not exist in firestore, we will create a new one, and register the current device.
		 */
		private OnCompleteListener<DocumentSnapshot> buildUserLoadListener(final Context context, final FragmentManager fm) {
			// The context and fragment manager are captured when the listener is built, not read
			// when it fires.
			return new OnCompleteListener<DocumentSnapshot>() {
				@Override
				public void onComplete(Task<DocumentSnapshot> task) {
					/**
					 * If there is no exception, the document snapshot should contain the returned document snapshot
					 */
					if (task.getException() == null) {
						// Reached only when the read did not throw, so getResult does not raise
						// here.
						DocumentSnapshot result = task.getResult();
						// A null result, or one for which exists() is false, is treated as a missing
						// user document.
						if (result != null && result.exists()) {
							/**
							 * If the document snapshot exists we construct the ZentaZa user object from it.
							 */
							KPFirebaseUser kidsUser = result.toObject(KPFirebaseUser.class);
							// The device carries only its id. The contains check below uses
							// List.contains, so whether it matches a stored device depends on
							// Device's equals.
							Device device = new Device();
							device.setId(Utility.getDeviceId(context));

							/**
							 * If the device has not been added to the user yet, we add it now
							 */
							if (!kidsUser.getDevices().contains(device)) {
								// The whole user document, keyed by email, is rewritten with the
								// new device added. This happens only on a device's first sign-in,
								// and the write is not awaited before the screen changes.
								kidsUser.getDevices().add(device);
								firestore.collection("users").document(kidsUser.getEmail()).set(kidsUser);
							}
							/**
							 * We save the user email.
							 */
							Utility.setUserEmail(context, kidsUser.getEmail());

							/**
							 * We replace this fragment with the appropriate one
							 */
							fm.beginTransaction()
									.replace(R.id.cloud_backup_content, UserBackupFragment.newInstance(kidsUser)).commit();
							return;
						} else {
							/**
							 * If the user does not exist we create it now
							 */
							CloudBackupHomeFragment.this.registerDeviceUser(FirebaseAuth.getInstance().getCurrentUser());
						}
					} else {
						/**
						 * If there is any exception, we make it obvious to user.
						 */
						try {
							// Any exception from hiding the progress bar or showing the toast is
							// caught and logged together with the original task error.
							setProgressVisible(false);
							Toast.makeText(context.getApplicationContext(), R.string.setup_user_error, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Utility.logError("Failed to get with exception " + task.getException().getMessage(), "DocumentSnapshot", e);
						}

						return;
					}
				}
			};
		}

		/**
		 * Create a user object for this individual device
		 */
		private void registerDeviceUser(final FirebaseUser firebaseUser) {

			/**
			 * We save the user email.
			 */
			Utility.setUserEmail(getActivity(), firebaseUser.getEmail());
			/**
			 * We create the FirestoreUser document for this device, and put in currently loaded devices.
			 */
			final KPFirebaseUser kidsUser = new KPFirebaseUser(firebaseUser);

			// A fresh user object is built from the signed-in account, and this device is added to
			// its device list before the first write.
			Device device = new Device();
			device.setId(Utility.getDeviceId(getActivity()));

			kidsUser.getDevices().add(device);

			/**
			 * We save the document to firestore with the device included
			 */
			firestore.collection("users")
					.document(firebaseUser.getEmail())
					.set(kidsUser)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							// When getFragmentManager() is null the write still stands, but no fragment change
							// happens.
							if (getFragmentManager() != null) {
								// The fragment change runs when the write completes, whether it
								// succeeded or failed, because task.isSuccessful is not checked.
								getFragmentManager().beginTransaction()
										.replace(R.id.cloud_backup_content, UserBackupFragment.newInstance(kidsUser)).commit();
							}
						}
					});
		}

		/**
		 * Swaps the content and the spinner. rootView here is the inner R.id.root view, so the
		 * spinner outside it stays visible while the content is hidden.
		 */
		private void setProgressVisible(boolean visible) {
			if (visible) {
				rootView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
			}
		}

		private void loadUserDocument(String email) {
			// The read is keyed by email, the same key used for writes in this file.
			pendingLoad = firestore.collection("users").document(email).get();
			pendingLoad.addOnCompleteListener(new WeakReference<OnCompleteListener<DocumentSnapshot>>(buildUserLoadListener(getActivity(), getFragmentManager())).get());
		}

		/**
		 * A saved email means a returning user: the sign-in buttons are hidden behind the progress
		 * bar at once, and the load listener then replaces this fragment. With no saved email the
		 * buttons stay visible.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Must be set before loadUserDocument runs, since the listener writes through this
			// field.
			firestore = FirebaseFirestore.getInstance();
			String email = Utility.getFirebaseUserEmail(getContext());
			if (email != null) {
				setProgressVisible(true);
				loadUserDocument(email);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Handles the result of the AuthUI flow that onClick started.
			if (requestCode == RC_GOOGLE_AUTH) {
				IdpResponse response = IdpResponse.fromResultIntent(data);
				if (resultCode == Activity.RESULT_OK) {
					// Successfully signed in
					FirebaseAuth auth = FirebaseAuth.getInstance();
					FirebaseUser currentUser = auth.getCurrentUser();
					// On success the user document is loaded with the email of the account that
					// just signed in.
					loadUserDocument(currentUser.getEmail());
				} else {
					setProgressVisible(false);
					// Sign in failed
					try {
						// A null response, or any error other than no network, gets the generic
						// message. The catch drops failures such as the activity already being
						// gone.
						if (response != null && response.getError()
								.getErrorCode() == ErrorCodes.NO_NETWORK) {
							Toast.makeText(getActivity().getApplicationContext(),
									R.string.fb_e_internet, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									R.string.fb_e_unknown, Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						//fail silently
					}

				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		               Bundle savedInstanceState) {
			// This local variable shadows the field. The field receives the inner R.id.root view,
			// while the whole inflated view is returned.
			View rootView = inflater.inflate(
					R.layout.cloud_backup_home, container,
					false);
			googleButton = rootView
					.findViewById(R.id.google_button);
			progressBar = rootView.findViewById(R.id.progress);
			skipButton = rootView.findViewById(R.id.skip_button);
			this.rootView = rootView.findViewById(R.id.root);
			googleButton.setSize(SignInButton.SIZE_WIDE);

			googleButton.setOnClickListener(this);
			skipButton.setOnClickListener(this);
			return rootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Only the reference is dropped. The read's listener is still attached and can still
			// fire after the view is gone.
			if (pendingLoad != null) {
				pendingLoad = null;
			}
		}

		@Override
		public void onClick(View v) {
			// Skip during initial setup closes the activity, which lets finish decide on PIN
			// recovery. Otherwise it shows this device's backups without an account, and no back
			// stack entry is added.
			if (v.getId() == R.id.skip_button) {
				if ("initial_setup"
						.equals(getActivity().getIntent().getAction())) {
					getActivity().finish();
				} else {
					// A Device holding only this device's id is enough for DeviceBackupsFragment
					// to find its sessions.
					Device d = new Device();
					d.setId(Utility.getDeviceId(getActivity()));
					getFragmentManager().beginTransaction().replace(R.id.cloud_backup_content,
							DeviceBackupsFragment.newInstance(d)).commit();
				}
			} else {
				// Sign-in uses a single provider config. The result comes back to onActivityResult under
				// RC_GOOGLE_AUTH.
				startActivityForResult(
						AuthUI.getInstance()
								.createSignInIntentBuilder()
								.setAvailableProviders(ListFactory
										.listOf(new AuthUI.IdpConfig.GoogleBuilder().build()))
								.build(),
						RC_GOOGLE_AUTH);
			}
		}
	}

	/**
	 * User backup home page content fragment. Allows us to see which devices have been backed up to the cloud, or pick this device to start backing up.
	 *
	 */
	public static final class UserBackupFragment extends Fragment
			implements AdapterView.OnItemClickListener, View.OnClickListener, FirestoreBackups.BackupListener {

		/**
		 * Read from the arguments in onCreate. Its device list is the backing list of the adapter
		 * set in onActivityCreated.
		 */
		KPFirebaseUser user;
		FirebaseFirestore firestore;

		/**
		 * Indicate the user is logged in
		 */
		TextView nameText;
		TextView emailText;
		TextView badgeText;

		/**
		 * List of devices to click on
		 */
		ListView deviceList;

		/**
		 * Progressbar to indicate backups or restores in progress
		 */
		ProgressBar progressBar;

		/**
		 * Setup as new device button
		 */
		Button setupButton;

		/**
		 * Set in onCreateView from the activity's intent action; it decides both the label and the
		 * action of setupButton.
		 */
		boolean isInitialSetup = false;

		/**
		 * The "user" key here is the one onCreate reads back.
		 */
		public static UserBackupFragment newInstance(KPFirebaseUser user) {
			UserBackupFragment fragment = new UserBackupFragment();
			Bundle args = new Bundle();
			args.putParcelable("user", user);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Posts to the UI thread so that backup listener callbacks can call it from any thread.
		 * While loading, the list is dimmed to half alpha and both the list and the button are
		 * disabled.
		 */
		private void setLoading(final boolean loading) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loading) {
						progressBar.setVisibility(View.VISIBLE);
						deviceList.setAlpha(0.5f);
						deviceList.setEnabled(false);
						setupButton.setEnabled(false);
					} else {
						progressBar.setVisibility(View.GONE);
						deviceList.setAlpha(1f);
						deviceList.setEnabled(true);
						setupButton.setEnabled(true);
					}
				}
			});
		}

		/**
		 * Loading is shown before the service starts. It is cleared by onBackupComplete, which
		 * arrives only while this fragment is registered as a listener between onResume and
		 * onPause.
		 */
		private void startBackupService() {
			setLoading(true);
			Intent i = new Intent(getActivity(), FirestoreBackupIntentService.class);
			getActivity().startService(i);
		}


		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			firestore = FirebaseFirestore.getInstance();
			// The devices are shown as plain rows; ArrayAdapter fills each row with the item's
			// toString text.
			deviceList.setAdapter(new ArrayAdapter<Device>(
					getActivity(), android.R.layout.simple_list_item_1,
					user.getDevices()) {
				@Override
				public View getView(int position, View convertView,
				                    ViewGroup parent) {
					// The cast holds because simple_list_item_1 is a TextView. The colour is
					// forced to white on every row, including recycled ones.
					TextView textView = (TextView) super.getView(position,
							convertView, parent);
					textView.setTextColor(getResources()
							.getColor(android.R.color.white));
					return textView;
				}
			});
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The "user" key must match the one written by newInstance, since onActivityCreated
			// and onResume dereference user.
			user = getArguments().getParcelable("user");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		               Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.cloud_backup_firebase_user,
					container, false);
			badgeText = rootView.findViewById(
					R.id.firebase_user_txt_badge);
			nameText = rootView.findViewById(
					R.id.firebase_user_txt_name);
			emailText = rootView.findViewById(
					R.id.firebase_user_txt_email);
			progressBar = rootView.findViewById(R.id.progress);
			setupButton = rootView.findViewById(
					R.id.setup_as_new_device);
			isInitialSetup = "initial_setup"
					.equals(getActivity().getIntent().getAction());
			if (isInitialSetup) {
				setupButton.setText(R.string.setup_new_device);
			} else {
				setupButton.setText(R.string.create_new_backup);
			}
			setupButton.setOnClickListener(this);
			deviceList = rootView.findViewById(android.R.id.list);
			deviceList.setOnItemClickListener(this);
			return rootView;
		}

		@Override
		public void onBackupComplete() {
			setLoading(false);
			final Activity activity = getActivity();
			// Building and showing the dialog must happen on the UI thread, because the callback
			// may arrive on another thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The session is read from FirestoreBackups after completion. If it is null,
					// no dialog is shown.
					BackupSession currentSession = FirestoreBackups.getInstance().getCurrentBackupSession();
					if (currentSession != null) {
						// An operation of BACKUP gets the backup-complete dialog. Any other value is
						// treated as a restore, and during initial setup its OK button closes the
						// activity.
						if (currentSession.operation == BackupSession.BACKUP) {
							final AlertDialog.Builder b = new AlertDialog.Builder(activity);
							b.setMessage(R.string.backup_complete)
									.setPositiveButton(android.R.string.ok, null);
							DialogWrapperFragment.withDialog(b.create()).show(getFragmentManager(), null);
						} else {
							final AlertDialog.Builder b = new AlertDialog.Builder(activity);
							DialogInterface.OnClickListener onClickListener = null;
							// Outside initial setup the OK button has no listener and only
							// dismisses the dialog.
							if ("initial_setup".equals(activity.getIntent().getAction())) {
								onClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getActivity().finish();
									}
								};
							}
							b.setMessage(R.string.restore_complete);
							b.setPositiveButton(android.R.string.ok, onClickListener);
							DialogWrapperFragment.withDialog(b.create()).show(getFragmentManager(), null);
						}
					}

				}
			});

		}

		@Override
		public void onPause() {
			super.onPause();
			// Pairs with addListener in onResume.
			FirestoreBackups.getInstance().deleteListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only the setup button is registered with this listener, so other ids are ignored.
			if (v.getId() == R.id.setup_as_new_device) {
				if (isInitialSetup) {
					getActivity().finish();
				} else {
					startBackupService();
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
		                        int position, long l) {
			Device device = (Device) adapterView.getItemAtPosition(position);
			// Unlike the skip path, this adds a back stack entry, so Back returns to the device
			// list.
			getFragmentManager().beginTransaction().replace(R.id.cloud_backup_content,
					DeviceBackupsFragment.newInstance(device))
					.addToBackStack("").commit();
		}

		@Override
		public void onBackupFileAdded(String serverFile) {
			setLoading(true);
		}

		@Override
		public void onResume() {
			super.onResume();
			if (!TextUtils.isEmpty(user.getName())) {
				// The badge shows the upper-cased first character of the name, for example "zed"
				// gives "Z". Name and badge stay unset when the name is empty.
				badgeText.setText((user.getName().charAt(0) + "")
						.toUpperCase());
				nameText.setText(user.getName());
			}
			emailText.setText(user.getEmail());

			// The listener is added in onResume and removed in onPause. These must stay paired so
			// FirestoreBackups never calls a fragment that is gone.
			FirestoreBackups.getInstance().addListener(this);
			// If a backup or restore is already running when the fragment returns, the empty file
			// name just puts the screen into the loading state.
			if (FirestoreBackups.getInstance().getCurrentBackupSession() != null) {
				onBackupFileAdded("");
			}
		}
	}

	public static final class DeviceBackupsFragment extends Fragment
			implements AdapterView.OnItemClickListener, FirestoreBackups.BackupListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * The device whose sessions are listed, parceled in by newInstance and read back in
		 * onCreate.
		 */
		Device device;

		FirebaseFirestore firestore;
		ListView sessionList;

		ProgressBar progressBar;
		Button backupButton;

		private void deleteBackup(BackupSession session) {
			if (session.userId.equals("LOCAL")) {//can't delete local session
				return;
			}
			// Deletion takes two steps: first list the session's file documents, then delete their
			// stored objects and the session document.
			setLoading(true);

			// The session document sits under the account and device path, separate from the file
			// list path.
			final String path = BackupPaths.userBackupPath(session.userId
					, session.deviceId);
			firestore.collection(BackupPaths.filesPath(session))
					.get()
					.addOnCompleteListener(task -> deleteBackupFiles(path, session, task));
		}

		private void showSessionList(ArrayList<BackupSession> sessions) {
			// When the list is empty, the layout's android.R.id.empty view is shown instead.
			sessionList.setEmptyView(getView().findViewById(android.R.id.empty));
			sessionList.setAdapter(new ArrayAdapter<BackupSession>(getActivity(), android.R.layout.simple_list_item_1, sessions) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					BackupSession s = getItem(position);
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setTextColor(getResources().getColor(
							android.R.color.white));
					// LOCAL sessions get a phone icon and remote ones a cloud backup icon.
					tv.setCompoundDrawablesWithIntrinsicBounds(s.userId.equals("LOCAL") ? R.drawable.baseline_phone_android_white_24dp
							: R.drawable.ic_backup_white_24dp, 0, 0, 0);
					tv.setCompoundDrawablePadding(
							getResources().getDimensionPixelSize(
									R.dimen.padding_medium));
					// s.time is passed to Date, so it is read as epoch milliseconds and shown with
					// medium date and time formats.
					String fullDate = DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM,
							DateFormat.MEDIUM)
							.format(new Date(s.time));
					if (s.userId.equals("LOCAL")) {
						// A local row shows the date with the backup folder,
						// documentsDirectory()/zentaza-backups/<id>, on a smaller second line
						// rendered as HTML.
						tv.setText(Html.fromHtml(fullDate
								+ "<br><small>"
								+ BackupPaths.documentsDirectory()
								+ "/zentaza-backups/" + s.id));
						int pad = (int) tv.getContext().getResources().getDimension(R.dimen.padding_medium);
						tv.setPadding(tv.getPaddingLeft(), pad, tv.getPaddingRight(), pad);
					} else {
						tv.setText(fullDate);
						// Rows are recycled, so a remote row must reset all four paddings.
						// Otherwise it keeps the extra vertical padding set above when it was
						// last used for a local session. All four sides take the left padding.
						tv.setPadding(tv.getPaddingLeft(), tv.getPaddingLeft(), tv.getPaddingLeft(), tv.getPaddingLeft());
					}

					return tv;
				}
			});
			sessionList.setOnItemLongClickListener(this);
			sessionList.setOnItemClickListener(this);
		}

		/**
		 * The outcome is not checked: success or failure, loading ends and the list is read again.
		 */
		private void onDeleteFinished(Task task) {
			setLoading(false);
			loadBackupSessions();
		}

		/**
		 * A failed file query skips every deletion and only refreshes the list.
		 */
		private void deleteBackupFiles(String path, BackupSession session, Task task) {
			if (!task.isSuccessful()) {
				onDeleteFinished(task);
				return;
			}
			QuerySnapshot filesSnapshot = (QuerySnapshot) task.getResult();
			List<DocumentSnapshot> list = filesSnapshot.getDocuments();
			FirebaseStorage instance = FirebaseStorage.getInstance();
			if (!list.isEmpty()) {
				for (DocumentSnapshot doc : list) {
					// Each storage delete is started but not awaited, and its result is ignored.
					// The url field must hold a full storage URL that getReferenceFromUrl accepts.
					instance.getReferenceFromUrl(doc.getString("url")).delete();
				}
			}

			// The session document id is the time as a decimal string; a session with time 42
			// deletes document "42". The list reloads once this delete completes.
			firestore.collection(path).document(String.valueOf(session.time)).delete().addOnCompleteListener(task1 -> onDeleteFinished(task1));
		}

		public static DeviceBackupsFragment newInstance(Device d) {
			DeviceBackupsFragment fragment = new DeviceBackupsFragment();
			Bundle args = new Bundle();
			args.putParcelable("device", d);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Load back ups available for this device
		 */
		private void loadBackupSessions() {
			setLoading(true);
			// The account id is stored locally; a missing one limits the list to the empty state.
			final String userId = Utility.getUserId(getActivity());
			final String deviceId = device.getId();
			final ArrayList<BackupSession> sessions = new ArrayList<>();
			// Without a stored account id no remote sessions can be read, so an empty list is
			// shown. onCreateView offers the local backup button in this case.
			if (TextUtils.isEmpty(userId)) {
				showSessionList(sessions);
				setLoading(false);
				return;
			}

			final String path = BackupPaths.userBackupPath(userId, deviceId);
			// Sessions are read newest first from the account and device path.
			firestore.collection(path)
					.orderBy("time", Query.Direction.DESCENDING)
					.get()
					.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
						@Override
						public void onComplete(Task<QuerySnapshot> task) {
							if (!task.isSuccessful()) {
								showSessionList(sessions);
								setLoading(false);
								Toast.makeText(getActivity().getApplicationContext(),
										R.string.setup_user_error, Toast.LENGTH_SHORT).show();
								return;
							}
							QuerySnapshot result = task.getResult();
							List<DocumentSnapshot> docs = result.getDocuments();
							for (DocumentSnapshot doc : docs) {
								BackupSession session = new BackupSession(userId, deviceId);
								// Firestore stores integer fields as Long, so both fields are
								// unboxed from Long, and appVersionCode is narrowed to int.
								session.time = (Long) doc.get("time");
								session.appVersionCode = ((Long) doc.get("appVersionCode")).intValue();
								session.id = doc.getId();
								sessions.add(session);
							}
							// The list is re-sorted oldest first. Query times 300, 200, 100 end up
							// shown as 100, 200, 300.
							Collections.sort(sessions, new Comparator<BackupSession>() {
								@Override
								public int compare(BackupSession backupSession, BackupSession t1) {
									return Long.valueOf(backupSession.time).compareTo(t1.time);
								}
							});
							showSessionList(sessions);
							setLoading(false);
						}
					});
		}

		private void restoreSession(final BackupSession session) {
			// LOCAL sessions go to LocalRestoreService and all others to the Firestore restore
			// service, both under the "restore_session" extra.
			if(session.userId.equals("LOCAL")) {
				Intent intent = new Intent(getActivity(), LocalRestoreService.class);
				intent.putExtra("restore_session", session);
				getActivity().startService(intent);
				return;
			}
			Intent intent = new Intent(getActivity(), FirestoreRestoreIntentService.class);
			intent.putExtra("restore_session", session);
			getActivity().startService(intent);

		}

		/**
		 * Same thread hop as in UserBackupFragment, but it affects only the session list and the
		 * spinner.
		 */
		private void setLoading(final boolean loading) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loading) {
						progressBar.setVisibility(View.VISIBLE);
						sessionList.setAlpha(0.5f);
						sessionList.setEnabled(false);
					} else {
						progressBar.setVisibility(View.GONE);
						sessionList.setAlpha(1f);
						sessionList.setEnabled(true);
					}
				}
			});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loading waits until the view exists, because showSessionList calls getView.
			loadBackupSessions();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			device = getArguments().getParcelable("device");
			firestore = FirebaseFirestore.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		               Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.device_backups, container, false);
			sessionList = rootView.findViewById(android.R.id.list);
			progressBar = rootView.findViewById(R.id.progress);
			backupButton = rootView.findViewById(R.id.backup);
			// The local backup button is shown only when no email is saved; with an account it
			// stays hidden.
			if (Utility.getFirebaseUserEmail(getActivity()) == null) {
				backupButton.setVisibility(View.VISIBLE);
				backupButton.setOnClickListener(this);
			} else {
				backupButton.setVisibility(View.GONE);
			}
			return rootView;
		}

		@Override
		public void onBackupComplete() {
			setLoading(false);
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is reloaded before the dialog so that a new backup appears.
					loadBackupSessions();
					BackupSession currentSession = FirestoreBackups.getInstance().getCurrentBackupSession();
					if (currentSession != null) {
						if (currentSession.operation == BackupSession.BACKUP) {
							final AlertDialog.Builder b = new AlertDialog.Builder(activity);
							b.setMessage(R.string.backup_complete)
									.setPositiveButton(android.R.string.ok, null);
							DialogWrapperFragment.withDialog(b.create()).show(getFragmentManager(), null);
						} else {
							final AlertDialog.Builder b = new AlertDialog.Builder(activity);
							// Restore completion cannot be cancelled. Its OK button sets a result
							// code and closes the activity, which runs finish's initial setup
							// check.
							DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().setResult(7);
									getActivity().finish();
								}
							};
							b.setTitle(R.string.restore_complete)
									.setCancelable(false)
									.setMessage(R.string.restore_complete_msg)
									.setPositiveButton(android.R.string.ok, onClickListener);
							DialogWrapperFragment.withDialog(b.create()).show(getFragmentManager(), null);
						}
					}

				}
			});
		}

		@Override
		public void onBackupFileAdded(String serverFile) {
			setLoading(true);
		}

		@Override
		public void onResume() {
			super.onResume();

			// Added in onResume and removed in onPause, as in UserBackupFragment. A running
			// session puts the screen into the loading state straight away.
			FirestoreBackups.getInstance().addListener(this);
			if (FirestoreBackups.getInstance().getCurrentBackupSession() != null) {
				onBackupFileAdded("");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			FirestoreBackups.getInstance().deleteListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only backupButton is registered with this listener, so no id check is needed.
			Intent backupIntent = new Intent(getActivity(), LocalBackupService.class);
			getActivity().startService(backupIntent);
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
		                        int position, long l) {
			final BackupSession session = (BackupSession) adapterView
					.getItemAtPosition(position);
			int messageId;
			// The standard confirm text is used for this device's own sessions and whenever no
			// email is saved; only another device's session under an account gets the other-device
			// warning.
			if (session.deviceId.equals(Utility.getDeviceId(getActivity()))) {
				messageId = R.string.devices_backups_backup_confirm;
			} else if (Utility.getFirebaseUserEmail(getActivity()) == null) {
				messageId = R.string.devices_backups_backup_confirm;
			} else {
				messageId = R.string.devices_backups_backup_confirm_another_device;
			}
			AlertDialog restoreDialog = new AlertDialog.Builder(getActivity()).setMessage(
					messageId)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									restoreSession(session);
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
			DialogWrapperFragment.withDialog(restoreDialog).show(getFragmentManager(), "");
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
			final BackupSession session = (BackupSession) adapterView
					.getItemAtPosition(i);

			// A long press asks before deleting. For LOCAL sessions deleteBackup returns without
			// doing anything.
			AlertDialog restoreDialog = new AlertDialog.Builder(getActivity()).setMessage(
					R.string.devices_backups_delete_confirm)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									deleteBackup(session);
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
			DialogWrapperFragment.withDialog(restoreDialog).show(getFragmentManager(), "");
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
	}

}
