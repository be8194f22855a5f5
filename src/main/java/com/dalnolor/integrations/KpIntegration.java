/*
 * Declares the contract that a KP integration module must meet. IntegrationsHolder files any
 * implementation under IntegrationType.KP, and callers fetch it with get. Nearly every method
 * takes an Android Context. The set covers configuration and on/off state, limit and permission
 * checks keyed by a string and a timestamp, event and error logging, dialogs hosted by a
 * FragmentManager or a Fragment, launching a package, and getters for labels, counts, levels and
 * ComponentNames. getItems returns its list as NamedString holders, and getRecords returns
 * StringPair holders.
 */
package com.dalnolor.integrations;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public interface KpIntegration extends IntegrationModule {
    /**
     * The config arrives as a json-simple JSONObject, not as an org.json one.
     */
    void applyConfig(JSONObject config, Context context);

    void applyState(Context context, boolean state);

    boolean canRun(Context context);

    boolean checkLimit(Context context, String key, long timestamp, String value, int type);

    void clear(Context context);

    void initialize(Context context);

    boolean isAllowed(Context context, String key, long timestamp);

    boolean isReady(Context context);

    boolean logEvent(Context context, String event, long timestamp, int type, String details, int flags);

    void logError(String tag, String message, Throwable error);

    void refresh(Context context);

    void sendCommand(String command, String argument);

    void setFeatureEnabled(Context context, String feature, boolean enabled);

    void showDialog(String title, String message, FragmentManager fragmentManager, DialogInterface.OnDismissListener onDismissListener);

    boolean showConfirmation(Fragment host, Runnable onConfirmed);

    void syncSettings(Context context);

    void trackEvent(String event, Map<String, String> params);

    boolean updateState(Context context, boolean state);

    void launchPackage(String packageName, Context context);

    String getLabel(Context context);

    ComponentName getLauncherComponent();

    List<NamedString> getItems(Context context);

    String getToken(Context context);

    String getSummary(Context context);

    String getMessage(Context context);

    String getVersion(Context context);

    ComponentName getHomeComponent();

    int getCount(Context context);

    int getStatus(Context context);

    int getLevel(Context context);

    String getName(Context context);

    ComponentName getSettingsComponent();

    int getPriority(Context context);

    /**
     * since is a long, in the same form as the timestamps passed to checkLimit, isAllowed and
     * logEvent.
     */
    List<StringPair> getRecords(Context context, long since);

    boolean isEnabled(Context context);

    boolean isSupported(Context context);

    void setLocked(Context context, boolean locked);

    void stop(Context context);
}
