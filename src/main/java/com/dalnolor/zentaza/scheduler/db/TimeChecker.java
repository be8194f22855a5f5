/*
 * Tracks per-user, per-weekday usage time of apps and categories in the Applications table, and
 * reports whether the current moment falls in a blocked time window or past a daily allowance.
 * Every query maps the user to a profile: the smallest PrfId in Users for that UserId, or 0 when
 * the user has none. Today's row is the one whose Day equals the local weekday from
 * strftime('%w'). recordAppTime creates an app's rows on first use and then adds elapsed seconds,
 * while getExpiredInfo reads the limits, windows and usage back in one query. Most failures are
 * caught and become no-ops, false or default results.
 */
package com.dalnolor.zentaza.scheduler.db;

import app.migrate.TimesDatabaseHelper;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

public class TimeChecker {

	/**
	 * Adds time seconds to the user's row for this app on today's weekday. All the writes share
	 * one try, so a failure at any step is printed and the later steps are skipped.
	 */
	public static void recordAppTime(int userId, String appName, long time, Context context) {
		try {
			if (!hasAppEntry(userId, appName)) {
				if(null != appName && appName.equals(context.getPackageName())){
					TimesDatabaseHelper.ensureOpen(context);
				}
				// AppNames supplies the AppId that every later query resolves by name, so the name
				// must exist before the copy below.
				if(!hasRow("AppNames", "AppName", appName)) {
					String str = "INSERT OR IGNORE INTO AppNames(AppName) VALUES('[APP_NAME]')"
							.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName));
					TimesDatabaseHelper.getDatabase().execSQL(str);
				}
				// Copies each of the profile's AppId 0 rows with no ObjectType into a new row for
				// this app, keeping its TotalTime and Day and stamping it now. The app thus takes
				// the profile's per-weekday limits. The NOT EXISTS guard blocks a second copy. If
				// the profile has no AppId 0 rows, nothing is inserted and the update below
				// matches nothing.
				String str = "INSERT INTO Applications(PrfId, AppId, TotalTime, TimeStamp, Day) SELECT [PRF_ID], (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'), TotalTime, julianday('now','localtime'), Day FROM Applications WHERE NOT EXISTS(SELECT 1 FROM Applications WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND PrfId=[PRF_ID]) AND AppId=0  AND ObjectType IS NULL AND PrfId=[PRF_ID]"
						.replace("[PRF_ID]", "(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID])"
								.replace("[USER_ID]", String.valueOf(userId)))
						.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName)).replace("[KP_NAME]", context.getPackageName());
				TimesDatabaseHelper.getDatabase().execSQL(str);
			}
			// UsingTime grows as a julianday offset and restarts from julianday('00:00') when
			// TimeStamp is from an earlier day, so usage resets daily. Example: a row last stamped
			// yesterday plus time 100 becomes julianday('00:00') plus 100 seconds, which TIME()
			// shows as 00:01:40. The placeholder is named MINUTES, but the modifier is in seconds.
			String str = "UPDATE Applications SET UsingTime=julianday(CASE WHEN julianday('now', 'localtime', 'start of day')=julianday(TimeStamp, 'start of day') THEN UsingTime ELSE julianday('00:00') END, '+[MINUTES] seconds'), TimeStamp=julianday('now','localtime') WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day  "
					.replace("[USER_ID]", String.valueOf(userId))
					.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName))
					.replace("[MINUTES]", String.valueOf(time));
			TimesDatabaseHelper.getDatabase().execSQL(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Outside the try, so it runs even after a failed write, and its own errors reach the
		// caller.
		logUsageTime(userId, appName);
	}
	
	/**
	 * Uses the same daily-resetting update as recordAppTime, but on the category row: ObjectType
	 * 2, with catId used directly as AppId instead of an AppNames lookup. No rows are created
	 * here, so nothing changes unless that row already exists for today's Day.
	 */
	public static void recordCategoryTime(int userId, String catId, long time, Context context){
		try {
			String str = "UPDATE Applications SET UsingTime=julianday(CASE WHEN julianday('now', 'localtime', 'start of day')=julianday(TimeStamp, 'start of day') THEN UsingTime ELSE julianday('00:00') END, '+[MINUTES] seconds'), TimeStamp=julianday('now','localtime') WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=([CAT_ID]) AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day  "
		.replace("[USER_ID]", String.valueOf(userId))
		.replace("[CAT_ID]", catId)
		.replace("[MINUTES]", String.valueOf(time));
			TimesDatabaseHelper.getDatabase().execSQL(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		logUsageTime(userId, catId);
	}

	/**
	 * Logs today's stored usage as HH:MM:SS, or "can't recognize" when no row matches; the lookup
	 * does not filter on ObjectType.
	 */
	private static void logUsageTime(int userId, String appName) {
		Cursor cursor = null;

		String[] cols = { "UsingTime" };
		String str = "(SELECT TIME(UsingTime) AS UsingTime FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day)"
				.replace("[USER_ID]", String.valueOf(userId))
				.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName));

		// The parenthesised subquery is passed as the table argument, so query() builds SELECT
		// UsingTime FROM (subquery). Only the first returned row is read.
		cursor = TimesDatabaseHelper.getDatabase().query(str, cols, null, null, null, null, null);
		String utime = "can't recognize";
		if (cursor.moveToFirst()) {
			utime = cursor.getString(cursor.getColumnIndex(cols[0]));
		}
		cursor.close();
		Log.v(TimeChecker.class.getSimpleName()+".TimeUsage",
				String.format("User: %d, App: %s, Time usage: %s", userId, appName, utime));
	}

	/**
	 * True when at least one row has colName equal to colValue. The value is bound as a parameter;
	 * the table and column names are joined into the SQL text. Any exception yields false.
	 */
	public static boolean hasRow(String tableName, String colName, String colValue){
		boolean hasRow = false;
		Cursor c = null;
		try {
			c = TimesDatabaseHelper.getDatabase().rawQuery("Select * from "+tableName+" where "+colName+" = ?", new String[]{colValue});
			if(c.getCount()>0){
				hasRow = true;
			}
		} catch(Exception ex) {
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return hasRow;
	}

	/**
	 * True when the user's profile already has a row for the app with no ObjectType, on any
	 * weekday. An error yields false, which sends recordAppTime into its creation steps, where the
	 * NOT EXISTS guard stops duplicate rows.
	 */
	private static boolean hasAppEntry(long userId, String appName) {
		boolean hasEntry = false;
		Cursor cursor = null;
		try {
			TimesDatabaseHelper.getDatabase();
			String str = "(SELECT * FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType  IS NULL)"
					.replace("[USER_ID]", String.valueOf(userId))
					.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName));
			cursor = TimesDatabaseHelper.getDatabase().query(str, null, null, null, null, null, null);
			hasEntry = (cursor.getCount() > 0);
		} catch (Exception ex) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasEntry;
	}

	/**
	 * Result holder filled by getExpiredInfo; when no row is read, the flags stay false and the
	 * strings stay null.
	 */
	public static class ExpiredInfo {
		public boolean appTimePeriodDenied;
		public boolean appTotalTimeExpired;
		public boolean zentaZaTimePeriodDenied;
		public boolean zentaZaTotalTimeExpired;
		public boolean catTimePeriodDenied;
		public boolean catTotalTimeExpired;
		public String appAllowedTime;
		public String appUsedTime;
		public String catAllowedTime;
		public String catUsedTime;
		public String loggedTime;
		
		private String label;
		
		public String getLabel() {
			return label;
		}
		
		public void setLabel(String label){
			this.label = label; 
		}
		
		@Override
		public String toString() {
			return "TimePeriodDenied: " + appTimePeriodDenied
					+ ", TotalTimeExpired: " + appTotalTimeExpired
					+ ", TotalTimeExpired: " + appTotalTimeExpired
					+ ", KidzPlace TotalTimeExpired: " + zentaZaTotalTimeExpired
					+ ", KidzPlace TimePeriodDenied: " + zentaZaTimePeriodDenied
					+ ",Cat TotalTimeExpired: "	+ catTotalTimeExpired
					+ ", Cat TimePeriodDenied: " + catTimePeriodDenied
					+ ", App allowedTime: " + appAllowedTime
					+ ", App usedTime: " + appUsedTime 
					+ ", Cat allowedTime: " + catAllowedTime
					+ ", Cat usedTime: " + catUsedTime
					+ ", Logged time: " + loggedTime
					;
		}
	}

	/**
	 * Returns the window and allowance state, at the current moment in the user's profile, for the
	 * app, for the ZentaZa app named by kpName and for category catId. Every exception is
	 * swallowed, and whatever ExpiredInfo has been filled so far is returned.
	 */
	public static ExpiredInfo getExpiredInfo(int userId, String appName,
			String kpName, String catId) {
		ExpiredInfo expInfo = new ExpiredInfo();
		Cursor c = null;
		try {
			// Each name's index is used below to read its column, so this order must match the
			// reads, and each name must match an alias in the query.
			String[] noww_TimeStart_TimeEnd = { "noww", "TimeStart",
					"TimeEnd", "PrfId", "AppTimePeriodDenied" ,"AppTotalTimeExpired", "ZentaZaTimePeriodDenied",
					"ZentaZaTotalTimeExpired", "TotalTime", "UsingTime", "TimeStamp",
					"CatTimePeriodDenied", "CatTotalTimeExpired", "CatTotalTime", "CatUsingTime"};
			// Because of min() with no GROUP BY, this always returns exactly one row. If the app
			// has no row for today's weekday, the app flags become 0 and the app time strings
			// become null, while the ZentaZa and category flags are still computed by their own
			// subqueries. A period is denied when the local HH:MM falls BETWEEN TimeStart and
			// TimeEnd of an AppTimes row for today's Day. Total time expires when TotalTime <
			// UsingTimeToday. For example, a limit of TIME 01:00:00 against a usage of 01:01:40
			// gives 1.
			String str = "(SELECT datetime(julianday(strftime('%H:%M','now','localtime'))) as noww, ifnull(datetime(at.TimeStart),'expired or not set') as TimeStart, ifnull(datetime(at.TimeEnd),'expired or not set') as TimeEnd, (SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) PrfId, ifnull(min(EXISTS(SELECT 1 FROM AppTimes at WHERE at.PrfId=a.PrfId AND at.AppId=a.AppId AND at.ObjectType  IS NULL AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd )),0)AppTimePeriodDenied, ifnull(min(TotalTime<UsingTimeToday),0) AppTotalTimeExpired, EXISTS(SELECT 1 FROM AppTimes at, Applications a WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND a.AppId=(SELECT AppId FROM AppNames WHERE AppName='[KP_NAME]') AND a.ObjectType  IS NULL AND at.PrfId=a.PrfId AND at.AppId=a.AppId AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd )ZentaZaTimePeriodDenied, IFNULL((SELECT TotalTime<UsingTimeToday FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[KP_NAME]')AND ObjectType  IS NULL AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0) ZentaZaTotalTimeExpired, TIME(TotalTime) TotalTime, TIME(UsingTimeToday) UsingTime, DATETIME(a.TimeStamp) AS TimeStamp, EXISTS(SELECT 1 FROM AppTimes at, Applications a WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND a.AppId=[CAT_ID] AND a.ObjectType  = 2 AND at.PrfId=a.PrfId AND at.AppId=a.AppId AND at.ObjectType  = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd )CatTimePeriodDenied, IFNULL((SELECT TotalTime<UsingTimeToday FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID] AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0) CatTotalTimeExpired, TIME(IFNULL((SELECT TotalTime FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID] AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0)) CatTotalTime, TIME(IFNULL((SELECT CatUsingTimeToday FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS CatUsingTimeToday FROM Applications) WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID] AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0)) CatUsingTime FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) a LEFT JOIN AppTimes at ON at.PrfId=a.PrfId AND at.AppId=a.AppId AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND (a.AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]')  AND a.ObjectType  IS NULL) AND  CAST(strftime('%w', 'now', 'localtime') AS int)=a.Day )"
					.replace("[USER_ID]", String.valueOf(userId))
					.replace("'[APP_NAME]'", DatabaseUtils.sqlEscapeString(appName))
					.replace("'[KP_NAME]'", DatabaseUtils.sqlEscapeString(kpName))
					.replace("[CAT_ID]", catId);
			// As in logUsageTime, the subquery goes in as the table argument and these names
			// become the selected columns.
			c = TimesDatabaseHelper.getDatabase().query(str, noww_TimeStart_TimeEnd, null,
					null, null, null, null);
			try {
				if (c.moveToFirst()) {
					Log.i("TimeChecker",
							"PrfId: "
									+ c.getString(c
											.getColumnIndex(noww_TimeStart_TimeEnd[3]))
									+ ", Now: "
									+ c.getString(c
											.getColumnIndex(noww_TimeStart_TimeEnd[0]))
									+ ", TimeStart: "
									+ c.getString(c
											.getColumnIndex(noww_TimeStart_TimeEnd[1]))
									+ ", TimeEnd: "
									+ c.getString(c
											.getColumnIndex(noww_TimeStart_TimeEnd[2])));
					
					// SQLite returns the comparisons and EXISTS tests as 0 or 1, which become
					// booleans here. If a read throws partway, fields already set keep their
					// values and the rest stay at defaults.
					expInfo.appTimePeriodDenied = 0 != c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[4]));
					expInfo.appTotalTimeExpired = 0 != c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[5]));
					expInfo.zentaZaTimePeriodDenied = 0 !=  c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[6]));
					expInfo.zentaZaTotalTimeExpired = 0 !=  c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[7]));
					// The allowed and used times arrive as TIME() strings such as 01:00:00;
					// loggedTime is the row's last stamp as DATETIME().
					expInfo.appAllowedTime = c.getString(c.getColumnIndex(noww_TimeStart_TimeEnd[8]));
					expInfo.appUsedTime = c.getString(c.getColumnIndex(noww_TimeStart_TimeEnd[9]));
					expInfo.loggedTime = c.getString(c.getColumnIndex(noww_TimeStart_TimeEnd[10]));
					expInfo.catTimePeriodDenied = 0 !=  c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[11]));
					expInfo.catTotalTimeExpired = 0 !=  c.getInt(c.getColumnIndex(noww_TimeStart_TimeEnd[12]));
					// CatTotalTime and CatUsingTime fall back to TIME applied to 0 through IFNULL
					// when the category has no row for today.
					expInfo.catAllowedTime = c.getString(c.getColumnIndex(noww_TimeStart_TimeEnd[13]));
					expInfo.catUsedTime = c.getString(c.getColumnIndex(noww_TimeStart_TimeEnd[14]));
				}
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		} finally {
			if (c != null)
				c.close();
		}
		return expInfo;
	}
}
