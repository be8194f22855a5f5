/*
 * Builds raw SQLite statements as strings for the scheduler's usage, reset, time-slot and user
 * data. Each builder fills a fixed template with String.replace on bracketed markers. When a
 * replacement itself brings in a marker, such as [PROFILE_ID] inside the profile condition, that
 * marker must be replaced afterwards, so the order of the replace calls matters. The three usage
 * queries keep the [KP_USERS] marker, whose join reads UserId and Name, the same columns the
 * parenthesized subquery from Users.buildUsersQuery has. Ids reach the slot inserts only after
 * toIntegerLiteral parses them as numbers.
 */
package com.dalnolor.zentaza.scheduler.db;

import android.content.Context;
import android.database.Cursor;

import db.ZentaZaDbUtils;

public class TimeProviderQueries{

	/**
	 * Groups the reset template with the usage listing queries; every member is static.
	 */
	public static class ResetData{
		/**
		 * Zeroes UsingTime and restamps TimeStamp only on rows stamped between today's local
		 * midnight and tomorrow's. [SPECIFIC_APP] and [SPECIFIC_PROFILE] sit after that range, so
		 * a builder can narrow the update with AND clauses or drop them.
		 */
		private static final String resetQuery = 
				new String(
						"UPDATE Applications SET "
								+ "UsingTime=julianday('00:00'), "
								+ "TimeStamp=julianday('now','localtime')"
								+ "WHERE TimeStamp "
								+ "BETWEEN julianday('now', 'localtime', 'start of day') AND julianday('now', 'localtime', '+1 day', 'start of day') "
								+ "[SPECIFIC_APP]"
								+ "[SPECIFIC_PROFILE]"
								);
		
		/**
		 * Lists rows with ObjectType IS NULL for one profile and day, with names from AppNames.
		 * UsingTime counts only if the row was stamped after today's local midnight, otherwise it
		 * reads 00:00. A TotalTime of 23:59:59.999 comes out null, and UserId is -1 when no Users
		 * row matches. For prfId 3 and day 1 the filter reads Day = 1 ... AND a.PrfId=3, with
		 * [TODAY_BEEN_USED_ONLY] emptied.
		 */
		public static final String buildUsageQuery(long prfId, int day){
			String usageQuery = 
					new String("(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, n.AppName,TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, ifnull(u.UserId,-1) as UserId, p.Name FROM AppNames n ,Applications a LEFT JOIN Users u ON u.PrfId=a.PrfId LEFT JOIN (SELECT kpu.UserId, kpu.Name, dbu.PrfId FROM [KP_USERS] kpu LEFT JOIN Users dbu ON kpu.UserId=dbu.UserId) p ON p.PrfId=a.PrfId WHERE n.AppId=a.AppId AND Day = [DAY] And ObjectType IS NULL [TODAY_BEEN_USED_ONLY] [PROFILE_COND])"
							+ "ORDER BY UsingTime desc")
					.replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
					.replace("[DAY]", String.valueOf(day))
					.replace("[PROFILE_ID]", String.valueOf(prfId))
					.replace("[TODAY_BEEN_USED_ONLY]", "")
					;
			return usageQuery;
		}

		/**
		 * Same columns as buildUsageQuery without the AppNames join, so there is no AppName, and
		 * it picks ObjectType 2 rows instead of null ones.
		 */
		public static final String buildScheduledUsageQuery(long prfId, int day){
			String usageQuery = 
					new String("(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, ifnull(u.UserId,-1) as UserId, p.Name FROM Applications a LEFT JOIN Users u ON u.PrfId=a.PrfId LEFT JOIN (SELECT kpu.UserId, kpu.Name, dbu.PrfId FROM [KP_USERS] kpu LEFT JOIN Users dbu ON kpu.UserId=dbu.UserId) p ON p.PrfId=a.PrfId WHERE Day = [DAY]  And ObjectType = 2 [TODAY_BEEN_USED_ONLY] [PROFILE_COND])"
							+ "ORDER BY UsingTime desc")
					.replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
					.replace("[DAY]", String.valueOf(day))
					.replace("[PROFILE_ID]", String.valueOf(prfId))
					.replace("[TODAY_BEEN_USED_ONLY]", "")
					;
			return usageQuery;
		}
		
		/**
		 * Like buildUsageQuery, but it also returns a.TimeStamp and sorts by newest stamp instead
		 * of by UsingTime.
		 */
		public static final String buildUsageByTimestampQuery(long prfId, int day){
			String usageQuery = 
					new String("(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, n.AppName,a.TimeStamp,TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, ifnull(u.UserId,-1) as UserId, p.Name FROM AppNames n ,Applications a LEFT JOIN Users u ON u.PrfId=a.PrfId LEFT JOIN (SELECT kpu.UserId, kpu.Name, dbu.PrfId FROM [KP_USERS] kpu LEFT JOIN Users dbu ON kpu.UserId=dbu.UserId) p ON p.PrfId=a.PrfId WHERE n.AppId=a.AppId AND Day = [DAY] And ObjectType IS NULL [TODAY_BEEN_USED_ONLY] [PROFILE_COND])"
							+ "ORDER BY TimeStamp desc")
					.replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
					.replace("[DAY]", String.valueOf(day))
					.replace("[PROFILE_ID]", String.valueOf(prfId))
					.replace("[TODAY_BEEN_USED_ONLY]", "")
					;
			return usageQuery;
		}
		
		/**
		 * The app marker comes before the profile marker in the template, so prfId 3 and appId 7
		 * end the statement with AND AppId=7 AND PrfId=3.
		 */
		public static final String buildAppResetQuery(long prfId, int appId){
			String appResetQuery = 
					new String(resetQuery
							.replace("[SPECIFIC_PROFILE]", "AND PrfId=[PROFILE_ID] ")
							.replace("[PROFILE_ID]", String.valueOf(prfId))
							.replace("[SPECIFIC_APP]", "AND AppId=[APP_ID] ")
							.replace("[APP_ID]", String.valueOf(appId))
						);
			return appResetQuery;
		}

		/**
		 * Empties the app marker, so every row of the profile stamped today is reset.
		 */
		public static final String buildProfileResetQuery(long prfId){
			String profileResetQuery = 
					new String(resetQuery
							.replace("[SPECIFIC_PROFILE]", "AND PrfId=[PROFILE_ID] ")
							.replace("[PROFILE_ID]", String.valueOf(prfId))
							.replace("[SPECIFIC_APP]", "")
							);
			return profileResetQuery;
		}
	}
	
	// Builds one half-hour slot row per day and time of day, with ObjectType 2
	public static final String buildTimesInsertQuery(String profile_id, String app_id) {
		// The ids are filled in once before the loops, so the SELECTs differ only in day and
		// times.
		String eligibilityQuery = "SELECT [PRF_ID],[APP_ID],2,[DAY],[TIME_START],[TIME_END]"
				.replace("[PRF_ID]", toIntegerLiteral(profile_id)).replace("[APP_ID]", toIntegerLiteral(app_id));

		String unionQry = "";
		boolean firstUnion = true;
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {
				boolean nextHour = false;
				for (int min = 0; min < 60; min++) {
					// For hour 9 the pass at min 0 gives 09:00 to 09:30, and the pass at min 30
					// ends at the next full hour, 10:00. For hour 23 that end is written as
					// '24:00'.
					nextHour = (min == 30);
					// Only the first SELECT has no UNION ALL in front; firstUnion turns false
					// right after it.
					unionQry = unionQry
							+ ((firstUnion) ? "" : " UNION ALL ")
							 + (eligibilityQuery
							.replace("[DAY]", String.valueOf(day))
							.replace("[TIME_START]", String.format("julianday('%02d:%02d')", hour,min))
							.replace("[TIME_END]",String.format("julianday('%02d:%02d')", (nextHour)?hour+1:hour,(nextHour)?0:min+30)
							));
					firstUnion = false;
					// Together with the loop's min++ this moves min from 0 to 30 and then to 60,
					// so each hour yields exactly two slots and the 7 days of 24 hours yield 336
					// SELECTs.
					min += 29;
				}
			}
		}

	       // REPLACE INTO inserts every slot, and where a slot collides with an existing row on a
	       // unique key it replaces that row instead of failing.
	       String insertQry = String.format("REPLACE INTO AppTimes(PrfId,AppId,ObjectType,Day,TimeStart,TimeEnd) %s",unionQry);
		return insertQry;
	}
	
	// Builds one half-hour slot row per day and time of day, with a null ObjectType
	public static final String buildTimesNullInsertQuery(String profile_id, String app_id) {
		// Same 336 slots as buildTimesInsertQuery, but with a null ObjectType.
		String eligibilityQuery = "SELECT [PRF_ID],[APP_ID],null,[DAY],[TIME_START],[TIME_END]"
				.replace("[PRF_ID]", toIntegerLiteral(profile_id)).replace("[APP_ID]", toIntegerLiteral(app_id));

		String unionQry = "";
		boolean firstUnion = true;
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {
				boolean nextHour = false;
				for (int min = 0; min < 60; min++) {
					nextHour = (min == 30);
					// Here hour 24 wraps to 0, so the 23:30 slot ends at '00:00', a smaller day
					// number than its start.
					unionQry = unionQry
							+ ((firstUnion) ? "" : " UNION ALL ")
							 + (eligibilityQuery
							.replace("[DAY]", String.valueOf(day))
							.replace("[TIME_START]", String.format("julianday('%02d:%02d')", hour,min))
							.replace("[TIME_END]",String.format("julianday('%02d:%02d')", (nextHour)?(hour+1==24)?0:hour+1:hour,(nextHour)?0:min+30)
							));
					firstUnion = false;
					min += 29;
				}
			}
		}

	       String insertQry = String.format("REPLACE INTO AppTimes(PrfId,AppId,ObjectType,Day,TimeStart,TimeEnd) %s",unionQry);
		return insertQry;
	}

	private static String toIntegerLiteral(String value) {
		// Trims and parses so only a plain integer reaches the SQL text; " 007 " becomes 7. Text
		// that is not a number throws NumberFormatException, and a null value throws
		// NullPointerException.
		return String.valueOf(Long.parseLong(value.trim()));
	}
      
	public static class Users{
		/**
		 * Appended once per user, with the name placed inside single quotes.
		 */
		private static String unionSelectFragment = 
				new String(
						" UNION ALL SELECT [ID],'[NAME]'"
						);
		/**
		 * WHERE 0 yields no rows but still names the UserId and Name columns, so the union built
		 * on it carries those names even when there are no users.
		 */
		private static String emptyUsersQuery = 
				new String(
						"SELECT 0 UserId, '' Name WHERE 0"
						);
		
		/**
		 * Users 4 "Kid's tablet" and 9 with a null name give (SELECT 0 UserId, '' Name WHERE 0
		 * UNION ALL SELECT 4,'Kids tablet' UNION ALL SELECT 9,'').
		 */
		public static String buildUsersQuery(Context context){
			Cursor userCursor = null;
			String usersQuery = emptyUsersQuery;
			
			try {
				userCursor = ZentaZaDbUtils.getUsers(context);
				if (userCursor != null) {					
					// getColumnIndexOrThrow throws if a column is missing, which lands in the
					// catch and yields the empty subquery.
					int idColumn = userCursor.getColumnIndexOrThrow("_id");
					int nameColumn = userCursor.getColumnIndexOrThrow("name");
					while (userCursor.moveToNext()) {
						int id = userCursor.getInt(idColumn);
						String name = userCursor.getString(nameColumn);
						if(name!=null){
							// Quotes are removed rather than escaped, so a name cannot end the
							// quoted literal in the fragment.
							name = name.replaceAll("'", "");
						}
						usersQuery = usersQuery +
								unionSelectFragment
										.replace("[ID]", String.valueOf(id))
										.replace("[NAME]", (name != null) ? name : "");
					}
					userCursor.close();
				}
				// Parenthesized so it can stand as a subquery; a null cursor leaves just the empty
				// query inside.
				usersQuery = String.format("(%s)", usersQuery);
			} catch (Exception e) {
				// Any failure discards the rows read so far and returns the empty subquery,
				// closing the cursor if one was obtained.
				usersQuery = String.format("(%s)", emptyUsersQuery);
				if (userCursor != null) {
					userCursor.close();
				}
			}			
			
			return usersQuery;
		}

	}
	
}
