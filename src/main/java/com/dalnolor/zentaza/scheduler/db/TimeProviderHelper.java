/*
 * Builds the content URIs for the scheduler's times provider. Four base URIs share one authority,
 * one per table path (TimeProfiles, Applications, AppTimes, Users). Each static method copies a
 * base with buildUpon and appends path segments such as a profile id, an app id, a day and start
 * or end times. Literal markers like ADD, CAT, TIMES and APP come before the ids and set apart
 * URIs that would otherwise have the same shape. Hours and minutes never go into the path as
 * written: they pass through julianday first, so each time segment is a decimal day number.
 */
package com.dalnolor.zentaza.scheduler.db;

import android.net.Uri;

public class TimeProviderHelper{

	/**
	 * The four bases differ only in the table segment and every builder below starts from one of
	 * them, so changing the authority here changes every URI the class makes.
	 */
	public static final Uri timeProfilesUri = Uri.parse("content://com.dalnolor.zentaza.scheduler.times/TimeProfiles");
	public static final Uri applicationsUri = Uri.parse("content://com.dalnolor.zentaza.scheduler.times/Applications");
	public static final Uri appTimesUri = Uri.parse("content://com.dalnolor.zentaza.scheduler.times/AppTimes");
	public static final Uri usersUri = Uri.parse("content://com.dalnolor.zentaza.scheduler.times/Users");
	
	/**
	 * The user id is written in decimal, so user 12 gives Users/12.
	 */
	public static final Uri userUri(long kpUserId){
		Uri.Builder builder = usersUri.buildUpon();
		builder.appendPath(String.valueOf(kpUserId));
		return builder.build();
	}
	
	/**
	 * Appends nothing, so the result is equal to timeProfilesUri itself.
	 */
	public static final Uri timeProfilesUriAll(){
		Uri.Builder builder = timeProfilesUri.buildUpon();
		return builder.build();
	}
	
	/** AppTimes/ALL/prfId: every time row of one profile (the provider's delete case 10). */
	public static final Uri profileTimesUri(long prfId){
		return appTimesUri.buildUpon().appendPath("ALL").appendPath(String.valueOf(prfId)).build();
	}
	
	/**
	 * appId is taken as text and appendPath encodes it as a single segment; prfId 5 and appId "7"
	 * give AppTimes/ADD/CAT/5/7.
	 */
	public static final Uri addCategoryUri(long prfId, String appId){
		Uri.Builder builder = appTimesUri.buildUpon();
		builder.appendPath("ADD");
		builder.appendPath("CAT");
		builder.appendPath(String.valueOf(prfId));
		builder.appendPath(appId);
		return builder.build();
	}
	
	/**
	 * Same segments as addCategoryUri without the ADD marker, giving AppTimes/CAT/prfId/appId.
	 */
	public static final Uri categoryEntryUri(long prfId, String appId){
		Uri.Builder builder = appTimesUri.buildUpon();
		builder.appendPath("CAT");
		builder.appendPath(String.valueOf(prfId));
		builder.appendPath(appId);
		return builder.build();
	}
	
	/**
	 * appId goes in as decimal text, e.g. prfId 5 and app id 2 give AppTimes/ADD/5/2.
	 */
	public static final Uri addEntryUri(long prfId, int appId){
		Uri.Builder builder = appTimesUri.buildUpon();
		builder.appendPath("ADD");
		builder.appendPath(String.valueOf(prfId));
		builder.appendPath(String.valueOf(appId));
		return builder.build();
	}
	
	/**
	 * Path is AppTimes/prfId/appId/day/start/end, so profile 5, app "7", day 2, 08:00 to 08:30
	 * gives AppTimes/5/7/2 followed by two day numbers near 2451544.833 and 2451544.854.
	 */
	public static final Uri timeRangeUri(long prfId, String appId, int day,
			int timeHourStart, int timeMinStart, int timeHourEnd, int timeMinEnd) {
	  Uri.Builder builder = appTimesUri.buildUpon();
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(String.valueOf(day));
	  // Each time is the number SQLite's julianday('HH:MM') gives, so the provider takes it as a
	  // number.
	  String startTime = julianday(timeHourStart, timeMinStart);
	  String endTime = julianday(timeHourEnd, timeMinEnd);
	  builder.appendPath(startTime).appendPath(endTime);
	  return builder.build();
	}
	
	/**
	 * The value of SQLite's julianday('HH:MM') (on 2000-01-01), computed the same way, as text.
	 */
	private static String julianday(int hour, int minute) {
		// Adds the time of day in milliseconds to a base of 211813444800000 ms, which is 2451544.5
		// days, then divides by the milliseconds in a day. For 08:30, 510 minutes are 30600000 ms,
		// giving about 2451544.854. hour * 60L keeps the sum in long arithmetic. Values this size
		// print in plain decimal, not exponent form. Hours and minutes are not range-checked, so
		// 24:00 gives 2451545.5.
		return String.valueOf((211813444800000L + (hour * 60L + minute) * 60000L) / 86400000.0);
	}
	
	/**
	 * Start of time Scheduler Uris
	 */
	
	public static Uri categoryTimeRangeUri(long prfId, String appId, int day, int timeHourStart, int timeMinStart, int timeHourEnd, int timeMinEnd) {
	  // Same tail as timeRangeUri but behind CAT/TIMES, giving
	  // AppTimes/CAT/TIMES/prfId/appId/day/start/end.
	  Uri.Builder builder = appTimesUri.buildUpon();
	  builder.appendPath("CAT");
	  builder.appendPath("TIMES");
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(String.valueOf(day));
	  String startTime = julianday(timeHourStart, timeMinStart);
	  String endTime = julianday(timeHourEnd, timeMinEnd);
	  builder.appendPath(startTime).appendPath(endTime);
	  return builder.build();
  }
  
  public static Uri namedUri(long prfId, String appId, String name) {
	  // Has three segments after AppTimes, as appTimeUri does, so only the content of the third
	  // segment tells them apart: a name here, a day number there.
	  Uri.Builder builder = appTimesUri.buildUpon();
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(name);
	  return builder.build();
  }

	public static Uri categoryNamedUri(long prfId, String appId, String name) {
	  // Like namedUri but behind a CAT marker: AppTimes/CAT/prfId/appId/name.
	  Uri.Builder builder = appTimesUri.buildUpon();
	  builder.appendPath("CAT");
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(name);
	  return builder.build();
  }
  
	public static Uri categoryTimesUri(long prfId, String appId, int day) {
		// Same as categoryTimeRangeUri without the two times: AppTimes/CAT/TIMES/prfId/appId/day.
		Uri.Builder builder = appTimesUri.buildUpon();
		builder.appendPath("CAT");
		builder.appendPath("TIMES");
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(String.valueOf(day));
	  return builder.build();
  }
  
  public static Uri appTimeUri(long prfId, String appId, int day) {
  	// AppTimes/prfId/appId/day, which is timeRangeUri before the two times are added.
  	Uri.Builder builder = appTimesUri.buildUpon();
  	builder.appendPath(String.valueOf(prfId));
  	builder.appendPath(appId);
  	builder.appendPath(String.valueOf(day));
  	return builder.build();
  }
  
  public static Uri appEntryUri(long prfId, String appId) {
	  // AppTimes/APP/prfId/appId.
	  Uri.Builder builder = appTimesUri.buildUpon();
	  builder.appendPath("APP");
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  return builder.build();
  }
  
	/**
	 * End of schedule uris
	 */
  
  public static Uri appTimeOfDayUri(long prfId, String appId, int timeHourStart, int timeMinStart, int day) {
   	// Builds on Applications rather than AppTimes and puts the start time before the day:
   	// Applications/prfId/appId/start/day. That is the reverse of the day-then-time order
   	// timeRangeUri uses.
   	Uri.Builder builder = applicationsUri.buildUpon();
  	String startTime = julianday(timeHourStart, timeMinStart);
  	builder.appendPath(String.valueOf(prfId));
  	builder.appendPath(appId);
  	builder.appendPath(startTime);
  	builder.appendPath(String.valueOf(day));
  	return builder.build();
	}
	
	public static Uri appUri(long prfId, String appId, int day) {
		// Applications/prfId/appId/day, with the day where appTimeOfDayUri has the start time.
		Uri.Builder builder = applicationsUri.buildUpon();
		builder.appendPath(String.valueOf(prfId));
		builder.appendPath(appId);
		builder.appendPath(String.valueOf(day));
		return builder.build();
	}

  public static Uri categoryUri(long prfId, String appId, int day) {
	  // Applications/CAT/prfId/appId/day.
	  Uri.Builder builder = applicationsUri.buildUpon();
	  builder.appendPath("CAT");
	  builder.appendPath(String.valueOf(prfId));
	  builder.appendPath(appId);
	  builder.appendPath(String.valueOf(day));
	  return builder.build();
	}

  public static Uri categoryTimeUri(long prfId, String appId, int timeHourStart, int timeMinStart, int day) {
    // Same as appTimeOfDayUri behind a CAT marker: Applications/CAT/prfId/appId/start/day.
    Uri.Builder builder = applicationsUri.buildUpon();
  	builder.appendPath("CAT");
  	builder.appendPath(String.valueOf(prfId));
  	builder.appendPath(appId);
  	String startTime = julianday(timeHourStart, timeMinStart);
  	builder.appendPath(startTime);
  	builder.appendPath(String.valueOf(day));
  	return builder.build();
  }
}
