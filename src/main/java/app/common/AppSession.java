/*
 * Holds process-wide session state: a lazily created singleton with a cache map and a list of
 * timed records, plus a static "current tag" that other classes set before work and read when
 * reporting errors.
 */
package app.common;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.events.TimedEvent;

public class AppSession {

	private static AppSession instance;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	private static boolean initialized = false;
	private final Object lock = new Object();
	public static String currentTag = null;
	private final Object recordsLock = new Object();
	private boolean ready = true;
	
	 public static  AppSession getInstance(Context context) {
		if (instance == null) {
			instance = new AppSession(context);
		}
		return instance;
	}
	 
	 private AppSession(Context context) {
		 
	 }
	 
	HashMap<Object, Object> cache = new HashMap<Object, Object>();
	private List<TimedEvent> records = new ArrayList<TimedEvent>();

	public static String getCurrentTag() {
		return (currentTag);
	}

	public static void setCurrentTag(String tag) {
		currentTag = tag;
	}
	
	/**
	 * Scans the records in list order and returns the first whose timestamp equals chargeStamp
	 * exactly, or null when none matches or the list is empty.
	 */
	public TimedEvent findRecord(long chargeStamp) {
		for (TimedEvent record : this.records) {
			if (record.getTimestamp() == chargeStamp) {
				return record;
			}
		}
		return null;
	}
	
}
