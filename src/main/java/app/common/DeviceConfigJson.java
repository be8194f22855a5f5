/*
 * Converts between the device's local configuration and the JSON exchanged with a remote server.
 * In the outgoing direction, createDeviceConfigJson reads settings, launcher apps, categories,
 * users and timer tables from the database helper and wraps them in a "pushDeviceConfig" request.
 * In the incoming direction, saveDeviceConfig takes a server reply holding result.deviceConfig and
 * writes each section back. The two directions share the instance maps: packageNamesById,
 * categoryIds, userIds, appUsers and appNames are filled by earlier steps and read by later ones,
 * so the order of calls in saveDeviceConfig and saveTimerDB matters. Smaller builders produce
 * status, log-message and device-list payloads.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.json.simple.parser.JSONParser;
import app.mdm.remote.RemoteMessage2;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;
import db.ZentaZaDbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DeviceConfigJson {
	private final static String TAG = "JSONUtils";
	public SharedPreferences preferences;
	public Context context;
	/**
	 * Maps a selected app's database _id, as a decimal string such as "12", to its package name.
	 * Filled by cachePackageIds and read when resolving app-user mapping rows.
	 */
	public  HashMap<String, String> packageNamesById;
	public  HashMap<String, Long> packageIdsByName;
	/**
	 * Incoming user id from the server maps to the local row id returned by addUser. Rebuilt on
	 * each saveUsers call.
	 */
	public  HashMap<String, Long> userIds;
	/**
	 * Category id, as a string key, maps to the local category row id. Local categories map to
	 * themselves; categories added from the server map their server id to the new local id.
	 */
	public  HashMap<String, Long> categoryIds;
	/**
	 * Package name maps to the local user ids, as strings, that the incoming config assigns to
	 * that package. Built by saveUsers and consumed by applyApplications.
	 */
	public  HashMap<String, ArrayList<String>> appUsers;
	public  HashMap<String, ArrayList<String>> appUserCache;
	/**
	 * Cache of launcher labels keyed by package name. Entries are only added, so a label is loaded
	 * once per instance.
	 */
	public HashMap<String, String> appLabels;
	/**
	 * Filled from the timer tables' AppNames rows (AppId to AppName) by importAppNames before
	 * importAppTimes reads it.
	 */
	public HashMap<String,String> appNames;
	public DeviceConfigJson(Context context) {
		super();
		this.context = context;
		preferences = context.getSharedPreferences("KPSB-Settings",
				Context.MODE_PRIVATE);
		packageNamesById= new HashMap<String, String>();
		packageIdsByName=new HashMap<String, Long>();
		userIds=new HashMap<String, Long>();
		categoryIds=new HashMap<String, Long>();
		appUsers=new HashMap<String, ArrayList<String>>();
		appUserCache=new HashMap<String, ArrayList<String>>();
		appLabels=new HashMap<String, String>();
		appNames=new HashMap<String, String>();
	}

	public void putJsonEntry(JSONObject object,JSONObject obj, String key) {
		object.put(key, obj);
	}

	/**
	 * Writes one entry per settings row under the "settings" key, shaped as key -> {value, type,
	 * title}. If two rows share a key, the later row replaces the earlier one. A null cursor still
	 * produces an empty "settings" object.
	 */
	private void putSettings(JSONObject settingsObj) {
		JSONObject object = new JSONObject();
		String key;
		Cursor cur = ZentaZaDbUtils.getSettings(context);
		String value = "", type, label;
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					int keyIndex = cur.getColumnIndexOrThrow("key");
					int valueIndex = cur.getColumnIndexOrThrow("value");
					int labelIndex = cur.getColumnIndexOrThrow("label");
					int typeIndex = cur.getColumnIndexOrThrow("type");
					key = cur.getString(keyIndex);
					value = cur.getString(valueIndex);
					label = cur.getString(labelIndex);
					type = cur.getString(typeIndex);
					JSONObject settingsObject = new JSONObject();
					settingsObject.put("value", value);
					settingsObject.put("type", type);
					settingsObject.put("title", label);
					putJsonEntry(object, settingsObject, key);
				} while (cur.moveToNext());
			}
		}
		if (cur != null) {
			cur.close();
		}
		Log.w("setting", object.toJSONString());
		settingsObj.put("settings", object);
	}

	/**
	 * isSelected, category and wifiEnabled are stored as the strings given. The title comes from
	 * the label cache, or is the package name when no label is cached.
	 */
	public JSONObject createApplicationJson(String key, String isSelected,
		String category,String wifiEnabled) {
		JSONObject appObject = new JSONObject();
		appObject.put("title", getAppLabel(key));
		appObject.put("isSelected", isSelected);
		appObject.put("category", category);
		appObject.put("wifiEnabled", wifiEnabled);
		return appObject;
	}

	public JSONObject createCategoryJson(String id, String title) {
		JSONObject categoryObject = new JSONObject();
		categoryObject.put("id", id);
		categoryObject.put("title", title);
		return categoryObject;
	}

	/**
	 * Lists every launcher activity, sorted by display name, and emits one entry per package under
	 * "applications". The entry is filled from the selected-apps cursor when the package is in it.
	 * cachePackageIds runs on the same cursor first so that packageNamesById is current for later
	 * user lookups. That call leaves the cursor past its last row, so putApplication rewinds it
	 * with moveToFirst.
	 */
	private void putApplications(JSONObject applicationObject) {
		JSONObject object = new JSONObject();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> applist = pm.queryIntentActivities(intent, 0);
		Collections.sort(applist, new ResolveInfo.DisplayNameComparator(pm));
		Cursor cur = ZentaZaDbUtils.getSelectedApps(context);
		cachePackageIds(cur);
		AppLog.logCursor(cur);
		if (cur != null) {
			if (cur.moveToFirst()) {
				// Only column names are logged here; no row data is read.
				for (int i = 0; i < cur.getColumnCount(); i++) {
					String value = cur.getColumnName(i);
					Log.w("selectedapps", value);
				}
			}
		}
		for (ResolveInfo res : applist) {
			try{
				// A failure to load a label is ignored, and getAppLabel then falls back to the
				// package name.
				if(!appLabels.containsKey(res.activityInfo.packageName)){
					appLabels.put(res.activityInfo.packageName, res.loadLabel(pm).toString());
				}
			}catch(Exception e){
			}
			// A package with several launcher activities is visited once per activity, and each
			// visit writes the same key, so the last write wins.
			String activityPackageName = res.activityInfo.packageName;
			putApplication(object, cur, applist, activityPackageName);

		}
		if (cur != null) {
			cur.close();
		}
		Log.w("apps", object.toJSONString());
		applicationObject.put("applications", object);
	}

	/**
	 * Emits categories keyed by their _id, each shaped as {id, title}. importCategories depends on
	 * this: it treats an incoming key as the category id.
	 */
	private void putCategories(JSONObject categoriesObj) {
		JSONObject object = new JSONObject();
		Cursor cur = ZentaZaDbUtils.getCategories(context);
		if (cur != null && cur.moveToFirst()) {
			int nameColumnIndex = cur.getColumnIndexOrThrow("name");
			int idColumnIndex = cur.getColumnIndexOrThrow("_id");
			do {
				object.put(cur.getString(idColumnIndex),
						createCategoryJson(cur.getString(idColumnIndex), cur.getString(nameColumnIndex)));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		Log.w("categories", object.toJSONString());
		categoriesObj.put("categories", object);
	}

	/**
	 * For each user row, gathers the distinct package names mapped to that user id in the app-user
	 * mapping table and emits {id, name, apps} keyed by the numeric user id. The mapping cursor is
	 * re-queried and scanned in full for every user. A mapping whose app_id is not in
	 * packageNamesById is skipped, so putApplications (through cachePackageIds) must run first.
	 */
	private void putUsers(JSONObject usersObj) {
		JSONObject object = new JSONObject();
		Cursor cur = ZentaZaDbUtils.getUsers(context);
		if (cur != null && cur.moveToFirst()) {
			int idColumnIndex = cur.getColumnIndexOrThrow("_id");
			int nameColumnIndex = cur.getColumnIndexOrThrow("name");
			int imageColumnIndex = cur.getColumnIndexOrThrow("image");
			do {
				int userId = cur.getInt(idColumnIndex);
				String name = cur.getString(nameColumnIndex);
				cur.getString(imageColumnIndex);
				JSONArray userApps = new JSONArray();
				Cursor appusermapping = ZentaZaDbUtils.getAppUserMappings(context);
				AppLog.logCursor(appusermapping);
				if (appusermapping != null && appusermapping.moveToFirst()) {
					for (int i = 0; i < appusermapping.getColumnCount(); i++) {
						Log.w(appusermapping.getColumnName(i), appusermapping.getString(i));
					}
					do {
						int appColumnIndex = appusermapping.getColumnIndexOrThrow("app_id");
						if (userId == appusermapping.getInt(appusermapping.getColumnIndexOrThrow("user_id"))) {
							if (packageNamesById.containsKey(String.valueOf(appusermapping.getInt(appColumnIndex)))
									&& packageNamesById.get(String.valueOf(appusermapping.getInt(appColumnIndex))) != null) {
								if (!userApps.contains(packageNamesById.get(String.valueOf(appusermapping.getInt(appColumnIndex))))) {
									userApps.add(packageNamesById.get(String.valueOf(appusermapping.getInt(appColumnIndex))));
								}
							}
						}
					} while (appusermapping.moveToNext());
				}
				if (appusermapping != null) {
					appusermapping.close();
				}
				// createUserJson clones userApps, so clearing the list afterwards does not empty
				// the entry just stored.
				object.put(userId, createUserJson("" + userId, name, userApps));
				userApps.clear();
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		Log.w("users", object.toJSONString());
		usersObj.put("users", object);
	}

	/**
	 * Stores the timer-table JSON string from the database as a parsed object under
	 * "timer_tables". A null string leaves the key absent. A parse or read failure is reported to
	 * the server, and the rest of the config is still built.
	 */
	private void putTimerTables(JSONObject timerObj) {
		try {
			String timerTables = ZentaZaDbUtils.getTimerTablesJson(context);
			if (timerTables != null) {
				JSONObject object = (JSONObject) new JSONParser().parse(timerTables);
				timerObj.put("timer_tables", object);
				Log.w("timer_tables", object.toJSONString());
			}
		} catch (Exception e) {
			AppLog.logErrorToServer("GetTimerDB", TAG, e, AppSession.getCurrentTag(), context);
		}
	}

	/**
	 * Compares package names case-insensitively and returns 1 on the first match, 0 otherwise.
	 * Example: "Com.Foo" matches "com.foo".
	 */
	public int isPackageInstalled(List<ResolveInfo> applist, String key) {
		for (ResolveInfo appInfo : applist) {
			String appPackageName = appInfo.activityInfo.applicationInfo.packageName;
			if (appPackageName.toLowerCase().equals(key
					.toLowerCase())) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Scans the selected-apps cursor from its first row for a case-insensitive package match. On a
	 * match it writes that row's category_id and wifi_enabled, with isSelected set to 1 when the
	 * package is in applist, and returns at once. With no match or a null cursor, the package is
	 * written with "0" for isSelected, category and wifiEnabled.
	 */
	public void putApplication(JSONObject object, Cursor cur,
			List<ResolveInfo> applist, String activityPackageName) {
		if (cur != null) {
			if (cur.moveToFirst()) {
				int idColumnIndex = cur.getColumnIndexOrThrow("_id");
				//---get the package name column---
				int packageNameColumnIndex = cur.getColumnIndexOrThrow("package_name");
				do {
					if (activityPackageName.toLowerCase().equals(cur.getString(packageNameColumnIndex).toLowerCase())) {
						object.put((cur.getString(packageNameColumnIndex)),
								createApplicationJson(cur.getString(packageNameColumnIndex),String.valueOf(isPackageInstalled(applist, cur.getString(packageNameColumnIndex))),
										cur.getString(cur.getColumnIndex("category_id")), cur.getString(cur.getColumnIndex("wifi_enabled"))));
						return;
					}
				} while (cur.moveToNext());
			}
		}
		object.put((activityPackageName),
				createApplicationJson(activityPackageName,"0", "0","0"));
	}

	/**
	 * Returns the cached label, or the key itself when no label is cached. Example: an uncached
	 * "com.x" yields "com.x".
	 */
	private String getAppLabel(String key){
		
		try{
			if(appLabels.get(key)!=null){
				return appLabels.get(key);
			}
		}catch(Exception e){
			
		}
		return key;
	}
	
	
	/**
	 * Builds {method: "pushDeviceConfig", id: null, params: [isPush, deviceInfo, kprcid]}. When
	 * the admin state is 1, no section is gathered. Otherwise settings are always gathered, and
	 * applications, categories, users and timer tables are gathered only when config sync is
	 * enabled. The applications step must precede the users step because it fills
	 * packageNamesById. Any exception is logged, and the request is returned as built so far.
	 */
	public JSONObject createDeviceConfigJson( String isPush,String deviceid,String kprcid) {
		JSONObject myObjAll = new JSONObject();
		JSONObject reqObj =new JSONObject();
		try{
			reqObj.put("method", "pushDeviceConfig");
			reqObj.put("id", null);
			JSONArray jsArray = new JSONArray();
			jsArray.add(isPush);
			JSONObject deviceConf = new JSONObject();
			int isAdmin = AppLog.getAdminState(context);
			boolean configSyncEnabled=AppLog.isConfigSyncEnabled(context);
			boolean settingModificationAllowed=true;
			if(isAdmin==1){//true
				settingModificationAllowed=false;
			}else{
				settingModificationAllowed=true;
			}
			if(settingModificationAllowed){
				putSettings(deviceConf);
			}
			if(settingModificationAllowed && configSyncEnabled){
				putApplications(deviceConf);
			}
			if(settingModificationAllowed && configSyncEnabled){
				putCategories(deviceConf);
			}
			if(settingModificationAllowed && configSyncEnabled){
				putUsers(deviceConf);
			}
			if(settingModificationAllowed && configSyncEnabled){
				putTimerTables(deviceConf);
			}
			// kprcConfig is attempted whatever the admin state. A failure is reported separately
			// so the device info still gets sent.
			try{ 
				deviceConf.put("kprcConfig", AppLog.getConfigJson(context));
			}catch(Exception e){
				AppLog.logErrorToServer("GetKprcSetting", "JSONUtils", e, AppSession.getCurrentTag(),context);
			}
			JSONObject params = new JSONObject();
			JSONObject deviceInfo = new JSONObject();
			// deviceConfig is attached only when config sync is enabled. Settings gathered for a
			// non-admin device without sync are therefore not sent.
			if(AppLog.isConfigSyncEnabled(context)){
				deviceInfo.put("deviceConfig", deviceConf);
			}
			deviceInfo.put("deviceName", AppLog.getDeviceName(context));
			deviceInfo.put("deviceGCMRegID", AppLog.getRegistrationId(context, true));
			deviceInfo.put("kpFCMRegID", AppLog.getRegistrationId(context, true));
			deviceInfo.put("appVersionCode", AppLog.getPackageVersion(context));
			deviceInfo.put("cloudMessagingType", AppLog.getCloudMessagingType(context));
			deviceInfo.put("deviceID", deviceid);
			deviceInfo.put("criticalActionsEnabled", AppLog.isCriticalActionsEnabled(context));
			deviceInfo.put("deviceTrackingEnabled", AppLog.isDeviceTrackingEnabled(context));
			deviceInfo.put("ignoreBatteryOptimizationEnabled", AppLog.isBatteryOptimizationIgnored(context));
			deviceInfo.put("isSharedDevice", AppLog.isSharedDevice(context));
			deviceInfo.put("deviceUserAgeRange", AppLog.getDeviceUserAgeRange(context));
			deviceInfo.put("isGPSEnabled", AppLog.isGpsEnabled(context));
			deviceInfo.put("hasLocationAccess", AppLog.hasLocationAccess(context));
			deviceInfo.put("zentaZaVersion", AppLog.getPackageVersion(context));
			// The reporting flag is sent as the integer 1 or 0, not as a boolean.
			if (AppLog.isReportingEnabled(context)) {
				deviceInfo.put("reportingEnabled", 1);
			} else {
				deviceInfo.put("reportingEnabled", 0);
			}
			deviceInfo.put("isAdminDevice", AppLog.getAdminState(context));
			deviceInfo.put("isSharedDevice",AppLog.isSharedDevice(context));
			deviceInfo.put("deviceUserAgeRange", AppLog.getDeviceUserAgeRange(context));
			jsArray.add(deviceInfo);
			jsArray.add(kprcid);
			// The array goes into params and into reqObj; only reqObj is returned.
			params.put("params", jsArray);
			reqObj.put("params", jsArray);
			AppLog.logInfo(reqObj.toJSONString(), TAG, context);
		}catch(Exception e ){
			AppLog.logError("Failed create device conf", TAG, e);		
		}
		
		return reqObj;
	}
	/**
	 * Builds a flat status payload. messageID is omitted when null, and the status is the service
	 * version converted to a string.
	 */
	public JSONObject createStatusUpdateJson( String deviceid,String messageID) {
		JSONObject reqObj =new JSONObject();
		try{
			reqObj.put("deviceID", deviceid);
			if(messageID!=null){
				reqObj.put("messageID", messageID);
			}
			int isOnline=AppLog.getServiceVersion(context);
			reqObj.put("status", String.valueOf(isOnline));
			reqObj.put("kpVersion", AppLog.getPackageVersion(context));
			reqObj.put("androidVersion", AppSession.sdkVersion);
			
		}catch(Exception e ){
			AppLog.logError("createKidsPlaceStatusUpdateV3", TAG, e);		
		}
		
		return reqObj;
	}
	/**
	 * The apps array is a copy of userApps when that list is non-empty and a new empty array
	 * otherwise, so a caller can reuse or clear its own list afterwards.
	 */
	public JSONObject createUserJson(final String key, final String value,
			JSONArray userApps) {
		JSONObject usersObject = new JSONObject();
		JSONArray appArray= new JSONArray();
		if(userApps!=null && userApps.size()>0)
			appArray=(JSONArray) userApps.clone();
		usersObject.put("id", key);
		usersObject.put("name", value);
		usersObject.put("apps", appArray);
		return usersObject;
	}

	/**
	 * The message status is written under both "status" and "message", and the payload under
	 * "error". If upMessage is null, the exception is caught, and the object holds only deviceID
	 * (when given); "event" is not added.
	 */
	public JSONObject createLogMessageJson(String deviceID,RemoteMessage2 upMessage) {
		JSONObject jsonObject=new JSONObject();
		try{
			if(deviceID!=null){
				jsonObject.put("deviceID", deviceID);
			}
			if (upMessage.getMessageId() != null) {
				jsonObject.put("messageID", upMessage.getMessageId());
			}
			if (upMessage.getStatus() != null) {
				jsonObject.put("status", upMessage.getStatus() );
				jsonObject.put("message", upMessage.getStatus() );
			}
			if (upMessage.getPayload() != null) {
				jsonObject.put("error", upMessage.getPayload());
			}
			jsonObject.put("event", "client_log");

		}catch(Exception e ){
			AppLog.logError("createServerApiLogMsgV3", TAG, e);
		}
		return jsonObject;
	}

	/**
	 * Reads result as an array of device objects. If any entry lacks one of the six fields, the
	 * exception stops the loop and is ignored, so the list holds the devices parsed before it.
	 * Example: when the third of five entries lacks masterDeviceID, two devices are returned.
	 */
	public ArrayList<DeviceInfo> parseDeviceList( JSONObject object) {
		ArrayList<DeviceInfo> arrayList = new ArrayList<DeviceInfo>();
		if (object != null) {
			JSONArray obj;

			try {
				obj = (JSONArray) object.get("result");
				for (int i = 0; i < obj.size(); i++) {
					JSONObject json = (JSONObject) obj.get(i);
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.deviceId = json.get("deviceID").toString();
					deviceInfo.deviceName = json.get("deviceName").toString();
					deviceInfo.accountId = json.get("accountID").toString();
					deviceInfo.masterDeviceId = json.get("masterDeviceID").toString();
					deviceInfo.dateUpdated = json.get("deviceDateUpdated").toString();
					deviceInfo.dateAdded = json.get("deviceDateAdded").toString();
					arrayList.add(deviceInfo);
				}
			} catch (Exception e) {
			}
		}

		return arrayList;
	}

	/**
	 * Rebuilds packageNamesById from the selected-apps cursor and adds to packageIdsByName, which
	 * is not cleared. Rows are read with moveToNext from the cursor's current position, so a
	 * freshly returned cursor is read from its first row. A null or empty cursor leaves both maps
	 * unchanged.
	 */
	private void cachePackageIds(Cursor cur){
		if (cur != null && cur.getCount() > 0) {
			int idColumnIndex;
			//---get the package name column---
			int packageNameColumnIndex;
			long id;
			String packageName;
			packageNamesById.clear();
			packageNameColumnIndex = cur.getColumnIndexOrThrow("package_name");
			idColumnIndex = cur.getColumnIndexOrThrow("_id");
			while (cur.moveToNext()) {
				id = cur.getInt(idColumnIndex);
				packageName= cur.getString(packageNameColumnIndex);
				packageNamesById.put(String.valueOf(id),packageName);
				packageIdsByName.put(packageName,cur.getLong(idColumnIndex));
			}
		}
	}
	/**
	 * Applies a server reply in a fixed order. Remote settings and the package-id cache come
	 * first, then preferences, categories, users, applications, device name and timer tables.
	 * importCategories fills categoryIds and saveUsers fills appUsers; applyApplications reads
	 * both, so it must stay after them. Each step has its own catch, so one failing section does
	 * not stop the sections after it.
	 */
	public void saveDeviceConfig(JSONObject jsonObj) {
		
		try {
			AppLog.applyRemoteSettings(jsonObj,context);
		} catch (Exception e) {
		}
		try {
			Cursor cur ;
			AppLog.logInfo("getSelectedApps", TAG, context);
			cur= ZentaZaDbUtils.getSelectedApps(context);
			AppLog.logInfo("popualteAppsMap", TAG, context);
			cachePackageIds(cur);
			if (cur != null) {
				cur.close();
			}
			AppLog.logInfo("savePreferences", TAG, context);
			try{
				savePreferences(jsonObj);
			}catch(Exception e ){
				AppLog.logError("Failed to Save Preferences", TAG, e);
			}
			AppLog.logInfo("saveCategories", TAG, context);
			try{
				
				importCategories(jsonObj);
			}catch(Exception e ){
				AppLog.logError("Failed to Save Categories", TAG, e);
			}
			AppLog.logInfo("SaveUsers", TAG, context);
			try{
				saveUsers(jsonObj);
			}catch(Exception e ){
				AppLog.logError("Failed to Save Users", TAG, e);
			}
			

			AppLog.logInfo("saveApplications", TAG, context);
			try{
				applyApplications(jsonObj);
			}catch(Exception e ){
				AppLog.logError("Failed to Save Application", TAG, e);
			}
			AppLog.logInfo("saveDeviceName", TAG, context);
			try{
				applyDeviceName(jsonObj);
			}catch(Exception e ){
				AppLog.logError("Failed to Save device name", TAG, e);
			}

			try {
				Log.w("handlePullDeviceConfigData", "About to call saveTimerDB");
				AppLog.logInfo("saveTimerDB", TAG, context);
				saveTimerDB(jsonObj);
				Log.w("handlePullDeviceConfigData", "saveTimerDB completed");
				AppLog.logInfo("saveTimerDB Done", TAG, context);
			}catch(Exception e ){
				Log.w("handlePullDeviceConfigData", "Exception in saveTimerDB: " + e.getMessage());
				e.printStackTrace();
				AppLog.logError("Failed to Save Timer Data", TAG, e);
			}
		
		} catch (Exception e) {
			AppLog.logError("Failed to Save device config from server", TAG, e);
		}
	}
	/**
	 * Stores result.deviceName as given; a missing name is passed on as null.
	 */
	private void applyDeviceName(JSONObject jsonObj){
		if (jsonObj.get("result") != null) {
			JSONObject objResult = (JSONObject) jsonObj.get("result");
			String deviceName = (String) objResult.get("deviceName");
			AppLog.setDeviceName(context, deviceName);
		}
	}
	/**
	 * Saves each entry of result.deviceConfig.settings through saveSetting with its value and type
	 * converted to strings. A missing value or type is saved as "". Any missing level is logged,
	 * and nothing is written.
	 */
	public void savePreferences(JSONObject jsonObj){
		try{
			if (jsonObj.get("result") != null) {
				JSONObject objResult = (JSONObject) jsonObj.get("result");
				Log.w("savePreferences", "result object: " + objResult.toJSONString());
				if(objResult.get("deviceConfig")!=null){
					JSONObject objDeviceConfig =(JSONObject) objResult.get("deviceConfig");
					Log.w("savePreferences", "deviceConfig found");
					if(objDeviceConfig.get("settings")!=null){
						JSONObject objSettings = (JSONObject) objDeviceConfig.get("settings");
						Log.w("savePreferences", "settings found, count: " + objSettings.size());
						Object[] settingKeys = objSettings.keySet().toArray();
						for(int i=0;i< settingKeys.length;i++){
							JSONObject objSetting=(JSONObject) objSettings.get(settingKeys[i].toString());
							ZentaZaDbUtils.saveSetting(context, settingKeys[i].toString(), (objSetting.get("value") != null ? objSetting.get("value").toString():""),( objSetting.get("type") != null ? objSetting.get("type").toString():""));
						}
						Log.w("save","prefs saved successfully");
					}else{
						Log.w("savePreferences", "settings not found in deviceConfig");
					}
				}else{
					Log.w("savePreferences", "deviceConfig not found in result");
				}
			}else{
				Log.w("prefs","no result data");
			}
		}catch(Exception e){
			AppLog.logError("savePreferences error", TAG, e);
			Log.w("savePreferences", "Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Adds server categories that are not known locally and deletes local categories that the
	 * server no longer lists. Both use categoryIds, which is rebuilt first from the local table.
	 * The deletion passes the category's name as the provider's selection argument. If result is
	 * present but deviceConfig or categories is missing, the method throws, and saveDeviceConfig
	 * catches it.
	 */
	public void importCategories(JSONObject jsonObj){
		if (jsonObj.get("result") != null) {
			JSONObject objResult =(JSONObject) jsonObj.get("result");
			JSONObject objDeviceConfig =(JSONObject) objResult.get("deviceConfig");
			JSONObject objCategories =(JSONObject)objDeviceConfig.get("categories");
			Object[] categoryKeys = objCategories.keySet().toArray();
			Cursor cur= ZentaZaDbUtils.getCategories(context);
			HashMap<String,String> categoryNames= new HashMap<String, String>();
			if(cur!=null&&cur.getCount()>0){
				cur.moveToFirst();
				categoryIds.clear();
				int columnIndex;
				String name;
				columnIndex = cur.getColumnIndexOrThrow("name");
				int idColumnIndex = cur.getColumnIndexOrThrow("_id");
				do{
					name=cur.getString(columnIndex);
					long catid=cur.getLong(idColumnIndex);
					categoryIds.put(String.valueOf(catid), catid);
					categoryNames.put(String.valueOf(catid),name);
				}while(cur.moveToNext());
			}
			if(cur!=null){
				cur.close();
			}
			Uri uri;
			long id;
			for(int i=0;i<categoryKeys.length;i++){
				JSONObject objCategory=(JSONObject) objCategories.get(categoryKeys[i].toString());
				// A server category whose id is unknown is inserted by title, and its server id is
				// mapped to the new local row id, so applyApplications can resolve that category.
				if(!categoryIds.containsKey(objCategory.get("id").toString())){
					id=ZentaZaDbUtils.addCategory(context, objCategory.get("title").toString());
					categoryIds.put(objCategory.get("id").toString(), id);
					Log.w("cat", objCategory.get("title").toString());
				}

			}
			// Deletion relies on matching keys in the incoming object. A local id that is absent
			// from the payload is removed, including any category the server has not yet seen.
			for(String catkey:categoryIds.keySet() ){
				if(!objCategories.containsKey(catkey)){
					try{
						ContentResolver resolver = context.getContentResolver();
						uri = Uri
								.parse("content://com.dalnolor.zentaza.providers.CategoryDataProvider/removeCategory");// delete
						String catname=categoryNames.get(catkey);
						Log.w("cat", "category "+catname+" deleted " + resolver.delete(uri, catname, null ));
					}catch(Exception e){
						AppLog.logError("error deleting", TAG, e);
					}

				}
			}
		}else{
			Log.w("cat", "no data");
		}
	}
	
	/**
	 * Replaces timer data only when timer_tables is present and isDirty is not the string "false".
	 * A missing isDirty counts as dirty. The timer database is backed up first; if backupTimerDb
	 * does not return a positive value, nothing is changed. AppNames must be imported before
	 * AppTimes, because importAppTimes reads the appNames map. An exception escaping the imports,
	 * such as a section that is not an array, triggers restoreTimerDb.
	 */
	public void saveTimerDB(JSONObject jsonObj){
		try{
			Log.w("saveTimerDB", "saveTimerDB called");
			AppLog.logInfo("saveTimerDB called", TAG, context);
			if (jsonObj.get("result") != null) {
				JSONObject objResult =(JSONObject) jsonObj.get("result");
				Log.w("saveTimerDB", "result object found");
				AppLog.logInfo("saveTimerDB - result object found", TAG, context);
				if(objResult.get("deviceConfig")!=null){
					JSONObject objDeviceConfig =(JSONObject) objResult.get("deviceConfig");
					Log.w("saveTimerDB", "deviceConfig found");
					AppLog.logInfo("saveTimerDB - deviceConfig found", TAG, context);
					if(objDeviceConfig.get("timer_tables")!=null){
						JSONObject objDB =(JSONObject) objDeviceConfig.get("timer_tables");
						Log.w("saveTimerDB", "timer_tables found, isDirty: " + (objDB.get("isDirty") != null ? objDB.get("isDirty").toString() : "null"));
						AppLog.logInfo("saveTimerDB - timer_tables found", TAG, context);
						if (objDB.get("isDirty") != null && objDB.get("isDirty").toString().equals("false")) {
							Log.w("saveTimerDB", "No Timer Changes - isDirty is false, skipping save");
							AppLog.logInfo("No Timer Changes", TAG, context);
							return;
						}
						// Every change below runs only after the backup, so restoreTimerDb in the
						// catch has a copy to return to.
						Log.w("saveTimerDB", "Proceeding with timer save - isDirty check passed");
						//Take a DB Backup
						if(ZentaZaDbUtils.backupTimerDb(context)>0){
							Log.w("saveTimerDB", "Timer DB backup successful, proceeding with updates");
							if(objDB.get("AppNames")!=null){
								Log.w("saveTimerDB", "Updating AppNames");
								importAppNames((JSONArray)objDB.get("AppNames"));
							}
							if(objDB.get("Users")!=null){
								Log.w("saveTimerDB", "Updating Users");
								importUsers((JSONArray)objDB.get("Users"));
							}
							if(objDB.get("Applications")!=null){
								Log.w("saveTimerDB", "Updating Applications, count: " + ((JSONArray)objDB.get("Applications")).size());
								importApplications((JSONArray)objDB.get("Applications"));
							}
							if(objDB.get("AppTimes")!=null){
								Log.w("saveTimerDB", "Updating AppTimes");
								// Existing app times are cleared before the incoming rows are
								// added, so the section replaces them instead of merging with
								// them.
								ZentaZaDbUtils.clearTimerAppTimes(context);
								importAppTimes((JSONArray)objDB.get("AppTimes"));
							}
							Log.w("saveTimerDB", "All timer updates completed successfully");
							Log.w("saveTimerDB", "saveTimerDB Done"); 
							AppLog.logInfo("saveTimerDB Done", TAG, context);
						}else{
							Log.w("saveTimerDB", "Failed To take timer db backup, aborting");
							AppLog.logDebug("Failed To take timer db back", TAG);

						}
					}else{
						Log.w("saveTimerDB", "timer_tables not found in deviceConfig");
						AppLog.logInfo("saveTimerDB - timer_tables not found in deviceConfig", TAG, context);
					}
				}else{
					Log.w("saveTimerDB", "deviceConfig not found in result");
					AppLog.logInfo("saveTimerDB - deviceConfig not found in result", TAG, context);
				}
			}else{
				Log.w("saveTimerDB","no result data");
				AppLog.logInfo("saveTimerDB no result data", TAG, context);
			}	
		}catch(Exception e){
			AppLog.logDebug(e.getMessage(), TAG);

			try {
				ZentaZaDbUtils.restoreTimerDb(context);
			} catch (Exception e2) {
				AppLog.logDebug(e2.getMessage(), TAG);
			}	
		}

	}
	
	/**
	 * Each row needs hourStart, minuteStart, hourEnd, minuteEnd, PrfId and Day as parseable
	 * numbers. A row missing one of them throws, is logged, and is skipped. When ObjectType is
	 * non-empty, the stored app id is the row's AppId. Otherwise it is the row's PackageName.
	 * Example: {ObjectType:"", AppId:"7", PackageName:"com.a"} is stored with app id "com.a".
	 */
	private void importAppTimes(JSONArray timerData){
		
		try{
			if(timerData!=null&&timerData.size()>0){
				JSONObject Users;
				for(int i=0;i<timerData.size();i++){
					try{
						Users =(JSONObject) timerData.get(i);
						String AppId=null,PkgName=null,ObjectType=null;
						if(Users.get("ObjectType")!=null){
							ObjectType=Users.get("ObjectType").toString();
						}
						if(ObjectType!=null && !ObjectType.equals("")){
							AppId=Users.get("AppId").toString();
						}else{
							PkgName=appNames.get(Users.get("AppId").toString());
							AppId=Users.get("PackageName").toString();
						}
						int hourStart=Integer.parseInt(Users.get("hourStart").toString());
						int minStart=Integer.parseInt(Users.get("minuteStart").toString());
						int HourEnd=Integer.parseInt(Users.get("hourEnd").toString());
						int MinEnd=Integer.parseInt(Users.get("minuteEnd").toString());
						long PrfId=Long.parseLong(Users.get("PrfId").toString());
						int day=Integer.parseInt(Users.get("Day").toString());
						ZentaZaDbUtils.addTimerAppTime(context,PrfId,AppId,day,hourStart,minStart,HourEnd,MinEnd,ObjectType);
						
					}catch(Exception e){
						AppLog.logError("addTimerAppTimesRows", TAG, e);
						}
				}
			}
		}catch(Exception e){
			AppLog.logError("addTimerAppTimesRows", TAG, e);
		}
		
	}

	/**
	 * Adds one timer application row per entry. Missing TotalTimeMinutes, TotalTimeHours, PrfId or
	 * Day default to 0, but rows without AppId or PackageName are skipped and counted as errors. A
	 * non-numeric field throws, is caught for that row only, and is counted as an error.
	 */
	private void importApplications(JSONArray timerData){
			String AppId;
			String PkgName;
			String ObjectType;
			Log.w("addTimerApplicationRows", "Starting to process " + (timerData != null ? timerData.size() : 0) + " application rows");
			if(timerData!=null&&timerData.size()>0){
				JSONObject Users;
				int successCount = 0;
				int errorCount = 0;
				for(int i=0;i<timerData.size();i++){
					try{
						Users =(JSONObject) timerData.get(i);
						AppId=null;
						PkgName=null;
						ObjectType=null;
						if(Users.get("AppId")!=null)
							AppId=Users.get("AppId").toString();
						if(Users.get("ObjectType")!=null)
							ObjectType=Users.get("ObjectType").toString();
						if(Users.get("PackageName")!=null)
							PkgName=Users.get("PackageName").toString();
						int totalMin=0;
						int totalHour=0;
						long PrfId=0;
						int Day=0;
						if(Users.get("TotalTimeMinutes")!=null)
							totalMin=Integer.parseInt(Users.get("TotalTimeMinutes").toString());
						if(Users.get("TotalTimeHours")!=null)
							totalHour=Integer.parseInt(Users.get("TotalTimeHours").toString());
						if(Users.get("PrfId")!=null)
							PrfId=Long.parseLong(Users.get("PrfId").toString());
						if(Users.get("Day")!=null)
							Day=Integer.parseInt(Users.get("Day").toString());
						
						if(AppId==null || PkgName==null){
							Log.w("addTimerApplicationRows", "Skipping row " + i + " - AppId or PackageName is null");
							errorCount++;
							continue;
						}
						ZentaZaDbUtils.addTimerApplication(context,PrfId,AppId,PkgName,Day,totalHour,totalMin,ObjectType);
						successCount++;
						}catch(Exception e){
							Log.w("addTimerApplicationRows", "Error processing row " + i + ": " + e.getMessage());
							e.printStackTrace();
							AppLog.logError("addTimerApplicationRows", TAG, e);
							errorCount++;
						}
					}
					Log.w("addTimerApplicationRows", "Completed: " + successCount + " successful, " + errorCount + " errors");
				}
			 else {
				Log.w("addTimerApplicationRows", "No rows to process");
			}
		
	}
	
	/**
	 * Fills the appNames field from AppId/AppName pairs. A later duplicate AppId replaces the
	 * earlier name, and rows missing either value are skipped.
	 */
	private void importAppNames(JSONArray timerData){
		
		
		Log.w("populateTimerAppNamesJson", "Starting to process " + (timerData != null ? timerData.size() : 0) + " app names");
		if(timerData!=null&&timerData.size()>0){
			JSONObject Users;
			int successCount = 0;
			int errorCount = 0;
			for(int i=0;i<timerData.size();i++){
				String AppId=null;
				String AppName=null;
				try{
					Users =(JSONObject) timerData.get(i);
				if(Users.get("AppId")!=null)
					AppId=Users.get("AppId").toString();
				if(Users.get("AppName")!=null)
					AppName=Users.get("AppName").toString();
				if(AppId==null || AppName==null){
					Log.w("populateTimerAppNamesJson", "Skipping row " + i + " - AppId or AppName is null");
					errorCount++;
					continue;
				}
				appNames.put(AppId, AppName);
				successCount++;
				}catch(Exception e){
					Log.w("populateTimerAppNamesJson", "Error processing row " + i + ": " + e.getMessage());
					e.printStackTrace();
					AppLog.logError("populateTimerAppNamesJson", TAG, e);
					errorCount++;
				}
			}
			Log.w("populateTimerAppNamesJson", "Completed: " + successCount + " successful, " + errorCount + " errors");
		} else {
			Log.w("populateTimerAppNamesJson", "No rows to process");
		}
		
	}
	
	/**
	 * Assigns each UserId its PrfId through updateTimerUserProfile. Both values stay strings, and
	 * rows missing either are skipped and counted as errors.
	 */
	private void importUsers(JSONArray timerData){
		
		Log.w("updateTimerUserProfile", "Starting to process " + (timerData != null ? timerData.size() : 0) + " user profiles");
		if(timerData!=null&&timerData.size()>0){
			JSONObject Users;
			int successCount = 0;
			int errorCount = 0;
			for(int i=0;i<timerData.size();i++){
				try{
					Users =(JSONObject) timerData.get(i);
					String UserId=null;
					if(Users.get("UserId")!=null)
						UserId=Users.get("UserId").toString();
					String PrfId=null;
					if(Users.get("PrfId")!=null)
						PrfId=Users.get("PrfId").toString();
					if(UserId==null || PrfId==null){
						Log.w("updateTimerUserProfile", "Skipping row " + i + " - UserId or PrfId is null");
						errorCount++;
						continue;
					}
					ZentaZaDbUtils.updateTimerUserProfile(context,UserId, PrfId);
					successCount++;
				}catch(Exception e){
					Log.w("updateTimerUserProfile", "Error processing row " + i + ": " + e.getMessage());
					e.printStackTrace();
					AppLog.logError("updateTimerUserProfile", TAG, e);
					errorCount++;
				}
			}
			Log.w("updateTimerUserProfile", "Completed: " + successCount + " successful, " + errorCount + " errors");
		} else {
			Log.w("updateTimerUserProfile", "No rows to process");
		}
		
	}
	
	/**
	 * Recreates users from result.deviceConfig.users and records which packages each user gets in
	 * appUsers. For every user, it also scans the existing app-user mapping table. Packages the
	 * user already had locally but that the payload does not assign to them are collected per app
	 * id in appUserMap and then passed to setAppUsers. packageNamesById must be current, which
	 * saveDeviceConfig ensures by calling cachePackageIds first. The mapping cursor is closed in
	 * finally on every path.
	 */
	public void saveUsers(JSONObject jsonObj){
		String key="";
		appUsers.clear();
		userIds.clear();
		ArrayList<String> userApps= new ArrayList<String>();
		if (jsonObj.get("result") != null) {
			Cursor appusermapping=null;
			try{
				JSONObject objResult =(JSONObject) jsonObj.get("result");
				JSONArray objUsers =(JSONArray)((JSONObject) objResult.get("deviceConfig")).get("users");
				appusermapping=ZentaZaDbUtils.getAppUserMappings(context);
				HashMap<String,ArrayList<String>> appUserMap= new HashMap<String,ArrayList<String>>();
				long id=0;
				for(int i=0;i< objUsers.size();i++){
					JSONObject objUser=(JSONObject) objUsers.get(i);
					key=objUser.get("id").toString();
					// A user id repeated in the payload is added only once. Its apps are still
					// merged into appUsers.
					if(!userIds.containsKey(key)){
						id=ZentaZaDbUtils.addUser(context, objUser.get("name").toString(),key);
						userIds.put(key, id);
					}
					JSONArray userAppsData=(JSONArray)(objUser.get("apps"));
					if(userAppsData!=null && userAppsData.size()>0){
						for(int j=0;j<userAppsData.size();j++){
							key=userAppsData.get(j).toString();
							if(appUsers.containsKey(key)){
								
								// The value stored is the local row id from addUser, not the
								// server id. Example: server user "u5" inserted as row 3 adds "3"
								// to the package's list.
								appUsers.get(key).add(userIds.get(objUser.get("id").toString()).toString());
							}else{
								userApps= new ArrayList<String>();
								userApps.add(userIds.get(objUser.get("id").toString()).toString());
								appUsers.put(key,userApps);
							}
						}
					}
					
					if(appusermapping!=null && appusermapping.getCount()>0){
						String packageName;
						int usercolumnIndex;
						int appColumnIndex;
						appusermapping.moveToFirst();
						usercolumnIndex= appusermapping.getColumnIndexOrThrow("user_id");
						appColumnIndex= appusermapping.getColumnIndexOrThrow("app_id");
						int userid;
						int appid;
						do{
							userid=appusermapping.getInt(usercolumnIndex);
							appid=appusermapping.getInt(appColumnIndex);
							// Compares against the local id of the user just processed. Example:
							// local user 3 with an existing mapping to app 12 ("com.a"), which the
							// payload does not give to user 3, yields appUserMap {"12": ["3"]}.
							if(id==userid ){
								packageName = packageNamesById.get(String.valueOf(appid));
								if(packageName!=null){
									ArrayList<String> users=appUsers.get(packageName);
									if(users==null || !users.contains(String.valueOf(id))){
										if(appUserMap.containsKey(String.valueOf(appid))){
											ArrayList<String> usermap=appUserMap.get(String.valueOf(appid));
											if(!usermap.contains(String.valueOf(id))){
												usermap.add(String.valueOf(id));
											}

										}else{
											
											ArrayList<String> usermap=new ArrayList<String>();
											usermap.add(String.valueOf(id));
											appUserMap.put(String.valueOf(appid),usermap);
										}
									}
									}
								}	
							}while(appusermapping.moveToNext());
							
					}
					
					
				}
				//Apply User Mapping to apps
				Set<String> appids=appUserMap.keySet();
				// Each collected app id is resolved back to its package name. A failure for one
				// app is logged without stopping the others.
				for(String appid:appids){
					String packname;
					ArrayList<String> userids;
					try{
						packname = packageNamesById.get(appid);
						userids=appUserMap.get(appid);
						String[] useridsArr= userids.toArray(new String[userids.size()]);
						ZentaZaDbUtils.setAppUsers(context, packname, useridsArr );
					
					}catch(Exception e){
						AppLog.logDebug(e.getMessage(), TAG);
					}
				
				}
				
			}catch(Exception e){
				AppLog.logDebug(e.getMessage(), TAG);
			}
			finally{
				if(appusermapping !=null){
					appusermapping.close();
				}
			}
			
		}
	}
	
	/**
	 * For every package in result.deviceConfig.applications that appUsers assigns to users, adds a
	 * user-app row per user with the category resolved through categoryIds. When wifiEnabled is
	 * known, the integration from IntegrationsHolder gets the feature flag set to its negation.
	 * Packages with no assigned users are skipped. Any failure for one package is ignored, and the
	 * loop continues with the next package.
	 */
	private void applyApplications(JSONObject jsonObj){
		if (jsonObj.get("result") != null) {
			JSONObject objResult =(JSONObject) jsonObj.get("result");
			JSONObject objDeviceConfig =(JSONObject) objResult.get("deviceConfig");
			JSONObject objSavedApps =(JSONObject)objDeviceConfig.get("applications");
			Object[] appKeys = objSavedApps.keySet().toArray();
			Cursor cur=ZentaZaDbUtils.getSelectedApps(context);
			// This local map is named like the field, so the appNames filled by importAppNames is
			// left untouched.
			HashMap<String,String> appNames= new HashMap<String, String>();
			if(cur!=null&&cur.getCount()>0){
				cur.moveToFirst();
				appNames.clear();
				int columnIndex;
				int idColumnIndex;
				String name;
				columnIndex = cur.getColumnIndexOrThrow("package_name");
				idColumnIndex = cur.getColumnIndexOrThrow("_id");
				do{
					name=cur.getString(columnIndex);
					appNames.put(name, name);
				}while(cur.moveToNext());
			}
			if(cur!=null){
				cur.close();
			}
			for(int i=0;i<appKeys.length;i++){
				Log.w("app key", appKeys[i].toString());
				JSONObject objselectedApp=(JSONObject) objSavedApps.get(appKeys[i].toString());
				String pname= appKeys[i].toString();
				// "0" maps to false and "1" maps to true; any other value or a missing key leaves
				// it null, which skips the feature update.
				Boolean wifiEnabled=null;
				try{
					if(objselectedApp.get("wifiEnabled")!=null){
						if(objselectedApp.get("wifiEnabled").toString().equals("0")){
							wifiEnabled=false;
						}else if(objselectedApp.get("wifiEnabled").toString().equals("1")){
							wifiEnabled=true;
						}
						
					}
					
				}catch(Exception e){
					
				}
				try{
					if(appUsers.containsKey(pname)){
						ArrayList<String> users=appUsers.get(pname);
						for(String userid:users){
							ZentaZaDbUtils.addUserApp(context,pname,Long.parseLong(userid),categoryIds.get(objselectedApp.get("category").toString()),wifiEnabled,null);
						}
						// Example: wifiEnabled "1" gives true, so setFeatureEnabled receives false
						// for that package.
						if(wifiEnabled!=null){
							((KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP))
									.setFeatureEnabled(context, pname, !wifiEnabled);
						}
					}	
				}catch(Exception e){

				}
			}
		}else{
			Log.w("apps", "no data");
		}
	}
}
