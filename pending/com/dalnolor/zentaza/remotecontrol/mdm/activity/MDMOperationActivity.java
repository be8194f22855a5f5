/*
 * Runs one remote management command, taken from intent extras, behind a non-cancelable
 * confirmation dialog, and on OK installs an app, uninstalls one, installs a batch, or downloads
 * content. onCreate and onNewIntent store the operation, the JSON message and the task row id.
 * Each onResume then calls doTask unless the task is done. doTask parses the JSON and dispatches
 * to a checker, which either reports success and finishes because nothing is needed, or calls
 * showMdmDialog. The OK listener runs the action and sets taskDone. onPause dismisses the dialog,
 * so the next onResume builds it again. A static flag shared by all instances records a helper
 * service started here, and onDestroy stops it.
 */
package com.dalnolor.zentaza.remotecontrol.mdm.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalnolor.zentaza.remotecontrol.ApkDownloadTask;
import com.dalnolor.zentaza.remotecontrol.ContentManager;
import com.dalnolor.zentaza.remotecontrol.ZentaZaAlarmReceiver;
import com.dalnolor.zentaza.remotecontrol.RemoteControlUtils;
import com.dalnolor.zentaza.remotecontrol.StringResources;

import helpers.DeviceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskResultReporter;

import downloads.DownloadRequest;

public class MDMOperationActivity extends Activity {

    /**
     * Current confirmation dialog. It is set to null when dismissed in onPause, and onResume
     * builds a new one.
     */
    private Dialog dialog;
    private String operation;
    /**
     * Row id from the REMOTE_MSG_TABLE_ID extra. Results are sent only while it is above 0, so a
     * missing extra (default 0) suppresses every report.
     */
    private long remoteMsgTableId = 0;
    /**
     * Raw JSON command text from the MESSAGE extra. doTask parses it again on every resume.
     */
    private String message;
    String contentIdentity;
    /**
     * Set at the end of installPackage. installApp checks it in its non-market, no-version branch
     * so that a resume after OK finishes instead of asking again.
     */
    private boolean installCompleted = false;
    /**
     * When true, handleContentDownloadRequest finishes instead of showing the dialog.
     */
    private boolean finishRequested = false;
    /**
     * Set by the OK listener and reset by onCreate and onNewIntent. While true, onResume shows a
     * toast and finishes instead of repeating the command.
     */
    private boolean taskDone = false;

    /**
     * Static, so it is shared across instances: any instance's onDestroy stops a service that
     * another instance started.
     */
    private static boolean zentaZaServiceStartedHere = false;
    /**
     * Compared with the command identity in uninstallApp; String.equals accepts an Object and
     * matches when it holds the same text.
     */
    private static final Object zentaZaPackage = "com.dalnolor.zentaza";

    /**
     * Enqueues the item named by identity with the system DownloadManager, attaches the returned
     * id to the request and keeps the request in ContentManager's list. It then toasts and
     * finishes. No task result is reported on this path, and any failure is logged and still
     * finishes.
     */
    private void downloadContent(final JSONObject obj) {
        JSONObject object = obj;
        try {
            contentIdentity = (String) object.get("identity");
            DownloadRequest request = new DownloadRequest(contentIdentity);
            DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            Long id = downloadManager.enqueue(request);
            request.setDownloadId(id);
            ContentManager.getInstance(this).getDownloadRequests().add(request);
            Toast.makeText(MDMOperationActivity.this,
                    String.format(getString(StringResources.downloadStarted), request.getDisplayName()), Toast.LENGTH_SHORT).show();
            MDMOperationActivity.this.finish();
        } catch (Exception e) {
            RemoteControlUtils.logException("downloadContent", "MDMOperationActivity", e);
            MDMOperationActivity.this.finish();
        }
    }

    /**
     * Returns the message field, or null when the key is missing or the value is not a String (the
     * cast throws and is swallowed). A null message gives a dialog with no body text.
     */
    private String getMessage(JSONObject obj) {
        String message = null;
        try {
            message = (String) obj.get("message");
        } catch (Exception e) {
            //nothing to do
        }
        return message;
    }

    private void handleContentDownloadRequest(final String operation, final JSONObject obj) {
        try {

            if (!finishRequested) {
                showMdmDialog(operation, getMessage(obj), obj);
            } else {
                MDMOperationActivity.this.finish();
            }
        } catch (Exception e) {
            try {
                RemoteControlUtils.logException("handleContentDownloadRequest", "MDMOperationActivity", e);
                // Status 2 marks failure, as in reportTaskResult.
                reportTaskResult(2);
                MDMOperationActivity.this.finish();
            } catch (Exception ex) {
                RemoteControlUtils.logException("handleContentDownloadRequest", "MDMOperationActivity", ex);
            }
        }

    }

    /**
     * Decides whether the install dialog is needed. With type "market" and a version, it compares
     * version codes: for version 5 with 3 installed the dialog shows, while with 5 installed it
     * reports 1 and finishes. Without a version, a market app only needs the package to be absent.
     */
    private void installApp(final String operation, final JSONObject obj) {
        JSONObject object = obj;
        try {
            // get throws when either key is missing, and the String cast throws for a JSON null.
            // The outer catch then reports failure.
            String identity = (String) object.get("identity");
            String type = (String) object.get("type");
            try {
                if (!object.isNull("version")) {
                    // The cast succeeds only for an Integer value; a string or long value throws
                    // here, and the inner catch reports 2.
                    int latestVersion = (int) object.get("version");
                    if (!object.isNull("type")) {

                        if (type != null && type.equalsIgnoreCase("market")) {
                            int versionInstalled = RemoteControlUtils.getInstalledVersionCode(getApplicationContext(), identity);
                            if (versionInstalled < latestVersion) {
                                showMdmDialog(operation, getMessage(obj), obj);
                            } else {
                                reportTaskResult(1);
                                MDMOperationActivity.this.finish();
                            }
                        } else {
                            showMdmDialog(operation, getMessage(obj), obj);
                        }
                    }
                } else {
                    if (type != null && type.equalsIgnoreCase("market")) {
                        boolean isInstalled = RemoteControlUtils.isPackageInstalled(identity, getApplicationContext());
                        if (!isInstalled) {
                            showMdmDialog(operation, getMessage(obj), obj);
                        } else {
                            reportTaskResult(1);
                            MDMOperationActivity.this.finish();
                        }
                    } else if (!installCompleted) {
                        showMdmDialog(operation, getMessage(obj), obj);
                    } else {
                        MDMOperationActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                RemoteControlUtils.logException("installApp", "MDMOperationActivity", e);
                reportTaskResult(2);
                MDMOperationActivity.this.finish();
            }

        } catch (Exception e) {
            RemoteControlUtils.logException("installApp", "MDMOperationActivity", e);
            reportTaskResult(2);
            MDMOperationActivity.this.finish();
        }
    }

    private void uninstallApp(final String operation, final JSONObject obj) {
        JSONObject object = obj;
        try {
            String identity = (String) object.get("identity");
            // Removing this app or the zentaza package is never attempted; the request is reported
            // as done.
            if (identity != null && (identity.equals(getPackageName()) || identity.equals(zentaZaPackage))) {
                reportTaskResult(1);
                MDMOperationActivity.this.finish();
                return;
            }
            if (RemoteControlUtils.isPackageInstalled(identity, getApplicationContext())) {
                showMdmDialog(operation, getMessage(obj), obj);
            } else {
                reportTaskResult(1);
                MDMOperationActivity.this.finish();
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("uninstallApp", "MDMOperationActivity", e);
            reportTaskResult(2);
            MDMOperationActivity.this.finish();
        }
    }

    /**
     * Carries out an install after OK. A missing type defaults to "file", and the platform comes
     * from platform_id, falling back to os. File and unknown types download the APK only when the
     * platform is absent or "android"; for example, platform_id "ios" downloads nothing and
     * reports nothing. installCompleted is set true in every non-throwing case.
     */
    private void installPackage(JSONObject obj) {
        JSONObject object = obj;
        try {
            String identity = (String) object.get("identity");
            String type = null;
            String os = null;
            String platform = null;
            if (!object.isNull("type")) {
                type = (String) object.get("type");
            } else {
                //Type could be null, default to file
                type = "file";
            }

            if (!object.isNull("platform_id")) {
                platform = (String) object.get("platform_id");
            } else if (!object.isNull("os")) {
                os = (String) object.get("os");
                platform = os;
            }

            if (type.equalsIgnoreCase("file")) {
                if (platform != null) {
                    if (platform.equalsIgnoreCase("android")) {
                        downloadApk(MDMOperationActivity.this, identity);
                    }
                } else {
                    downloadApk(MDMOperationActivity.this, identity);
                }
            } else if (type.equalsIgnoreCase("market")) {
                MDMOperationActivity.startZentaZaService(MDMOperationActivity.this);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + identity));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                reportTaskResult(1);
            } else {
                if (platform != null) {
                    if (platform.equalsIgnoreCase("android")) {
                        downloadApk(MDMOperationActivity.this, identity);
                    }
                } else {
                    downloadApk(MDMOperationActivity.this, identity);
                }
            }

            installCompleted = true;
        } catch (Exception e) {
            RemoteControlUtils.logException("installApp", "MDMOperationActivity", e);
        }
    }

    /**
     * Builds the dialog titled by operation; "509B" gets no title. The OK listener dispatches to
     * the matching action. Because the dialog is non-cancelable, OK or onPause are the only ways
     * it closes.
     */
    private void showMdmDialog(final String operation, final String message, final JSONObject obj) {
        try {

            // Cleared first so that if building throws, onPause finds null and does nothing.
            dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(MDMOperationActivity.this);

            if (operation.equalsIgnoreCase("installApp")) {
                builder.setTitle(StringResources.installAppTitle);
            } else if (operation.equalsIgnoreCase("uninstallApp")) {
                builder.setTitle(StringResources.uninstallAppTitle);
            } else if (operation.equalsIgnoreCase("pushContent")) {
                builder.setTitle(StringResources.pushContentTitle);
            }

            if (message != null) {
                builder.setMessage(message);
            }
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (operation.equalsIgnoreCase("installApp")) {
                                installPackage(obj);
                            } else if (operation.equals("509B")) {
                                processOperations(obj);
                            } else if (operation.equalsIgnoreCase("uninstallApp")) {
                                handleUninstallRequest(obj);
                            } else if (operation.equalsIgnoreCase("pushContent")) {
                                downloadContent(obj);
                            }
                            // Set after any branch. The actions catch their own errors, so a
                            // failed action is still treated as done on the next resume.
                            taskDone = true;
                        }
                    });

            dialog = builder.create();
            dialog.setCancelable(false);

            // Showing a dialog on a finishing activity fails to attach a window, so the show is
            // skipped then.
            if (!isFinishing()) {
                if (!isRestricted()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {

            RemoteControlUtils.logException("showMDMDialog", "MDMOperationActivity", e);
        }
    }

    /**
     * Stops the service only if this class started it, then clears the flag so repeated onDestroy
     * calls stop it only once.
     */
    protected static void stopZentaZaService(Activity context) {
        try {
            if (zentaZaServiceStartedHere) {
                RemoteControlUtils.stopZentaZaService(context.getApplicationContext());
                zentaZaServiceStartedHere = false;
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("stopZentaZaService", "MDMOperationActivity", e);
        }
    }

    /**
     * Does anything only when DeviceHelper reports zentaza enabled. The alarm fires 60000 ms after
     * now, using RTC_WAKEUP.
     */
    protected static void startZentaZaService(Activity context) {
        try {
            if (DeviceHelper.isZentaZaEnabled(context)) {
                RemoteControlUtils.startZentaZaService(context.getApplicationContext());
                zentaZaServiceStartedHere = true;
                // Fire the alarm receiver one minute from now
                Intent intent = new Intent(context, ZentaZaAlarmReceiver.class);
                PendingIntent pintent = null;
                // From Android S (API 31) a PendingIntent must declare mutability, so FLAG_MUTABLE
                // is passed there and no flags before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
                }
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The same receiver intent with request code 0 yields an equal PendingIntent, so a
                // second call replaces the pending alarm rather than adding another.
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pintent);
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("stopZentaZaService", "MDMOperationActivity", e);
        }
    }

    private void handleUninstallRequest(final JSONObject obj) {
        JSONObject object = obj;
        try {
            String identity = (String) object.get("identity");
            launchUninstallIntent(MDMOperationActivity.this.getApplicationContext(), identity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // status 1 reports success, 2 reports failure
    private void reportTaskResult(int status) {
        // With 0 or a negative id nothing is sent, so callers can report unconditionally.
        if (remoteMsgTableId > 0) {
            TaskResultReporter taskResultReporter = new TaskResultReporter(remoteMsgTableId, status);
            taskResultReporter.send(getApplicationContext());
        }
    }

    /**
     * Parses the message and routes by exact, case-sensitive operation name. An unparseable
     * message leaves obj null, so no branch runs. A null operation throws and is only logged.
     */
    public void doTask(final String command, final String zentaZaMdmCommand) {
        try {
            final String operation = command;
            final String message = zentaZaMdmCommand;
            JSONObject obj = null;
            try {
                obj = new JSONObject(message);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (obj != null && operation.equals("installApp")) {
                installApp(operation, obj);
            } else if (obj != null && operation.equals("509B")) {
                showMdmDialog(operation, getMessage(obj), obj);
            } else if (obj != null && operation.equals("uninstallApp")) {
                uninstallApp(operation, obj);
            } else if (obj != null && operation.equals("pushContent")) {
                handleContentDownloadRequest(operation, obj);
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("doTask", "MDMOperationActivity", e);
        }
    }

    /**
     * Starts the helper service and runs ApkDownloadTask asynchronously. Success is reported right
     * after starting the task, not when the download ends.
     */
    public void downloadApk(Activity activity, String uid) {
        MDMOperationActivity.startZentaZaService(this);
        new ApkDownloadTask(this).execute(uid);
        reportTaskResult(1);
    }

    /**
     * Builds an array from obj and passes each element to installPackage in order. An element that
     * getJSONObject rejects is skipped and the loop continues.
     */
    protected void processOperations(final JSONObject obj) {
        JSONArray jArray;
        try {
            jArray = new JSONArray(obj);
            JSONObject toolsObj = null;
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    toolsObj = jArray.getJSONObject(i);
                    installPackage(toolsObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Cleared so a freshly created activity always runs its command on the first onResume.
            taskDone = false;
            DeviceHelper.updateForegroundPackage(this, getPackageName());
            Bundle extras = getIntent().getExtras();
            // Without extras there is no command, so the activity finishes. onResume still runs
            // doTask with null values, which throws and is logged.
            if (extras != null) {
                operation = extras.getString("OPERATION");
                message = extras.getString("MESSAGE");
                Log.d("STRINGEE", message);
                remoteMsgTableId = extras.getLong("REMOTE_MSG_TABLE_ID", 0);
            } else {
                //Nothing to do
                finish();
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("onCreate", "MDMOperationActivity", e);
        }
    }

    /**
     * Stops the helper service if this class started it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MDMOperationActivity.stopZentaZaService(this);
    }

    /**
     * Replaces the stored command with the new extras and clears taskDone, so the onResume that
     * follows runs the new command. If there are no extras, the old command runs again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                operation = extras.getString("OPERATION");
                message = extras.getString("MESSAGE");
                remoteMsgTableId = extras.getLong("REMOTE_MSG_TABLE_ID", 0);
            }
            taskDone = false;
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Dismisses the dialog so no window outlives the pause. Because taskDone is still false,
     * onResume builds and shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("doTask", "MDMOperationActivity", e);
        }
    }

    /**
     * Entry point for running the command: every resume re-checks the command and rebuilds the
     * dialog until OK sets taskDone.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            DeviceHelper.updateForegroundPackage(this, getPackageName());
            if (!taskDone) {
                doTask(operation, message);
            } else {
                Toast.makeText(MDMOperationActivity.this, StringResources.taskAlreadyDone, Toast.LENGTH_LONG).show();

                MDMOperationActivity.this.finish();
            }
        } catch (Exception e) {
            RemoteControlUtils.logException("onResume", "MDMOperationActivity", e);
        }
    }

    /**
     * Opens the system uninstall screen for the package. If identity does not already contain the
     * packageUriPrefix resource string, that string is prefixed, so with prefix P, "com.a.b"
     * becomes P + "com.a.b". FLAG_ACTIVITY_NEW_TASK is needed because the caller passes the
     * application context, not an activity.
     */
    public void launchUninstallIntent(Context context, String identity) {
        try {
            MDMOperationActivity.startZentaZaService(this);
            if (!identity.contains(context.getResources().getString(StringResources.packageUriPrefix))) {
                identity = "" + context.getResources().getString(StringResources.packageUriPrefix) + identity;
            }
            Uri packageURI = Uri.parse(identity.toString());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            RemoteControlUtils.logException("unistallApp", "MDMOperationActivity", e);
        }
    }

}
