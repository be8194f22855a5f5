/*
 * Builds the JSON request that pushes this device's configuration, using json-simple. The request
 * has the method name "pushDeviceConfig", a null id, and a params array. Device details such as
 * the model, app version, reporting and sharing settings, and age range come from Build and
 * Utility. The constructor opens the "KPSB-Settings" preferences and creates empty maps, and the
 * method reads none of them.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JSONUtils{
	public SharedPreferences preferences;
	public Context context;
	public HashMap<String, String> stringMap;
	public HashMap<String, Long> longMap; 
	public HashMap<String, Long> timeMap;
	public HashMap<String, Long> countMap;
	public HashMap<String, ArrayList<String>> listMap;
	public HashMap<String, ArrayList<String>> stringListMap;
	public HashMap<String, String> valueMap;
	public HashMap<String,String> labelMap;
	/**
	 * The context must stay valid, because createDeviceConfig passes it to Utility later.
	 */
	public JSONUtils (Context c)
	{
		context = c;
		preferences=c.getSharedPreferences("KPSB-Settings",Context.MODE_PRIVATE);
		stringMap=new HashMap<String, String>();
		longMap = new HashMap<String, Long>();
		timeMap = new HashMap<String, Long>();
		countMap  = new HashMap<String, Long>();
		listMap  = new HashMap<String,ArrayList<String>>();
		stringListMap  = new HashMap<String,ArrayList<String>>();
		valueMap  = new HashMap<String,String>();
		labelMap  = new HashMap<String,String>();
	}
	/**
	 * The params order is deviceID, then the body object, then deviceName. In the body, "deviceID"
	 * holds the title argument and "deviceName" holds Build.MODEL. Example: ("abc","Tab","Kid")
	 * gives params ["abc",{"deviceName":model,"deviceID":"Tab",...},"Kid"].
	 */
	public JSONObject createDeviceConfig(String deviceID,String title,String deviceName)
	{
		JSONObject methodjson = new JSONObject();
		JSONObject deviceSettingJSON = new JSONObject();
		try{
			deviceSettingJSON.put("method","pushDeviceConfig");
			// Putting null keeps the key, so the output contains "id":null.
			deviceSettingJSON.put("id", null);
			JSONObject parambodyJSON = new JSONObject();
			JSONArray paramJSON = new JSONArray ();
			
			paramJSON.add(deviceID);
			
			JSONObject bodyJSON = new JSONObject ();
			bodyJSON.put("deviceName", Build.MODEL);
			bodyJSON.put("zentaZaVersion", Utility.getAppVersionCode(context));
			bodyJSON.put("deviceID", title);
			// reportingEnabled is sent as the number 1 or 0, while isSharedDevice is a boolean
			// that is true only when the stored value equals 1.
			if(Utility.isReportingEnabled(context))
				bodyJSON.put("reportingEnabled",1);
			else
				bodyJSON.put("reportingEnabled",0);
			bodyJSON.put("isSharedDevice",(Utility.getIsSharedDevice(context) == 1));
			bodyJSON.put("deviceUserAgeRange",Utility.getDeviceUserAgeRange(context));
			paramJSON.add(bodyJSON);
			paramJSON.add(deviceName);
			
			parambodyJSON.put("params",paramJSON);
			methodjson = parambodyJSON;
			deviceSettingJSON.put("params",paramJSON);
			Utility.logVerbose(deviceSettingJSON.toJSONString(), "JSONUtils");
			
		}catch(Exception e){
			Utility.logError("Failed create device conf", "JSONUtils",e);
		}
		return deviceSettingJSON;
	}
}
