/*
 * Maps content URIs under the com.dalnolor.zentaza.scheduler.times authority onto hand-built
 * SQLite statements over the AppTimes, Applications, AppNames, Users and TimeProfiles tables, plus
 * JSON export and backup/restore actions. Each entry point asks sUriMatcher for an integer code,
 * reads values from fixed path-segment positions, splices them into an SQL template with
 * String.replace, and runs it on the database that TimesDatabaseHelper hands out. onCreate opens
 * that database first. Rows selected by a name use ObjectType NULL; rows on the CAT paths use
 * ObjectType 2 and a numeric id.
 */
package com.dalnolor.zentaza.scheduler.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;

import app.migrate.TimeProfiles;
import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.calendar.TimerBackupManager;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONObject;

public class TimesContentProvider extends ContentProvider {
    
    /**
     * Turns a URI path into the integer code each method switches on; '#' matches one all-digit
     * segment and '*' matches any one segment. A code means a different operation in each method:
     * code 3 deletes in delete and inserts in insert, and code 21 backs up from both insert and
     * update.
     */
    private static final UriMatcher sUriMatcher;

    static 
    {
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Path segments are read by index, so AppTimes/3/Chrome/2 yields [AppTimes, 3, Chrome, 2],
        // giving the profile at index 1 and the name at 2. Each fixed word such as APP, CAT or
        // TIMES pushes the later indices one place along.
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/#/*/#", 1);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Applications", 2);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/#/*/#/*/*", 3);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/APP/#/*", 9);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/ALL/#", 10);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Applications/#/*/#", 4);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Applications/#/*/*/#", 5);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/#/*/*", 6);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "TimeProfiles", 7);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Users/#", 8);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/ADD/#/#", 11);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/CAT/#/*/*", 12);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Applications/CAT/#/*/#", 13);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/CAT/TIMES/#/*/#", 14);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Applications/CAT/#/*/*/#", 15);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/CAT/TIMES/#/*/#/*/*", 16);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/ADD/CAT/#/*", 17);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/CAT/#/*", 18);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "TimerDB/All_TABLES", 19);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "AppTimes/ALL", 20);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "TimerDB/ALL/BACKUP", 21);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "Users/UPDATE/#/#", 22);
        sUriMatcher.addURI("com.dalnolor.zentaza.scheduler.times", "TimerDB/ALL/RESTORE", 23);
    }

    /**
     * Turns a path segment into an SQL literal: integers stay as written ("42" gives 42), other
     * finite decimals are re-rendered by Double ("1.50" gives 1.5), and everything else becomes a
     * quoted string ("08:30" gives '08:30').
     */
    private static String sqlLiteral(String value) {
        try {
            return Long.toString(Long.parseLong(value));
        } catch (NumberFormatException e) {
            // not an integer
        }
        try {
            double d = Double.parseDouble(value);
            // "NaN" and "Infinity" parse as doubles but are not numeric SQL literals, so they fall
            // through and are quoted like any text.
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return Double.toString(d);
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
        return DatabaseUtils.sqlEscapeString(value);
    }


    /**
     * Removes AppTimes rows picked by the URI shape and returns 0 whatever the row count; an
     * unmatched URI throws IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

    	List<String> segments = uri.getPathSegments();

        int match = sUriMatcher.match(uri);
    	String s = null;
        switch (match)
        {
        case 9: // AppTimes/APP/#/*
        	// The app name goes inside quotes with each ' doubled, while the profile id segment is
        	// inserted as written; the '#' pattern holds it to digits.
        	s="DELETE FROM AppTimes WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]')  AND ObjectType IS NULL AND PrfId=[PRF_ID]";
	    	s = s.replace("[PRF_ID]", segments.get(2));
	    	s = s.replace("[APP_NAME]", segments.get(3).replace("'", "''"));
	    	TimesDatabaseHelper.getDatabase().execSQL(s);        	  	
        	break;
        case 3: // AppTimes/#/*/#/*/*
        	// Deletes one exact slot, so TimeStart and TimeEnd must be written in the same form
        	// the row was inserted with, since both go through sqlLiteral on insert too.
        	s="DELETE FROM AppTimes WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]')  AND ObjectType IS NULL AND PrfId=[PRF_ID] AND Day=[DAY] AND TimeStart=[TIME_START] AND TimeEnd=[TIME_END]";
	    	s = s.replace("[PRF_ID]", segments.get(1));
	    	s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
	    	s = s.replace("[DAY]", segments.get(3));
	    	s = s.replace("[TIME_START]", sqlLiteral(segments.get(4)));
	    	s = s.replace("[TIME_END]", sqlLiteral(segments.get(5)));
	    	
	    	TimesDatabaseHelper.getDatabase().execSQL(s);
            break;
        case 10: // AppTimes/ALL/#
        	// Clears every slot of the profile, both named-app rows and ObjectType 2 rows.
        	s= "DELETE FROM AppTimes WHERE PrfId=[PRF_ID]";
	    	s = s.replace("[PRF_ID]", segments.get(2));
	    	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	break;
        case 18: // AppTimes/CAT/#/*
        	// Removes all ObjectType 2 slots for that id in the profile, on every day.
        	s= "DELETE FROM AppTimes WHERE AppId=[CAT_ID] AND ObjectType = 2  AND PrfId=[PRF_ID]";
	    	s = s.replace("[PRF_ID]", segments.get(2));
	    	s = s.replace("[CAT_ID]", sqlLiteral(segments.get(3)));
	    	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	break;
        case 16: // AppTimes/CAT/TIMES/#/*/#/*/*
        	s= "DELETE FROM AppTimes WHERE AppId=[CAT_ID] AND ObjectType = 2 AND PrfId=[PRF_ID] AND Day=[DAY] AND TimeStart=[TIME_START] AND TimeEnd=[TIME_END]";
	    	s = s.replace("[PRF_ID]", segments.get(3));
	    	s = s.replace("[CAT_ID]", sqlLiteral(segments.get(4)));
	    	s = s.replace("[DAY]", segments.get(5));
	    	s = s.replace("[TIME_START]", sqlLiteral(segments.get(6)));
	    	s = s.replace("[TIME_END]", sqlLiteral(segments.get(7)));
	    	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	break;
        case 20: // AppTimes/ALL
            // Empties AppTimes for all profiles.
            s = "Delete  FROM AppTimes";
        	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	break;
	
        default:
        	throw new IllegalArgumentException("Wrong URI: " + uri);

        }
        return 0;
    }


    /**
     * All matched codes except 10 and 19 to 23 report the same directory MIME type; those and
     * unmatched URIs give null.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
            return "vnd.android.cursor.dir/vnd.com.dalnolor.zentaza.scheduler.times.times";
        default:
            return null;
        }
    }

    
	/**
	 * Adds AppTimes rows or starts a backup. It returns the given uri on success and null when the
	 * case 3 statement fails or the backup writes nothing.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    String s = null;
	    List<String> segments = uri.getPathSegments();
		 switch (sUriMatcher.match(uri))
	        {

	        case 16: // AppTimes/CAT/TIMES/#/*/#/*/*
	        	// VALUES are positional, so this depends on the AppTimes column order; the literal
	        	// 2 in the third place is what the ObjectType = 2 filters in delete and query look
	        	// for.
	        	s= "INSERT INTO AppTimes VALUES([PRF_ID], [CAT_ID],2,[DAY], [TIME_START], [TIME_END])";
	        	s = s.replace("[PRF_ID]", segments.get(3));
	        	s = s.replace("[CAT_ID]", sqlLiteral(segments.get(4)));
	        	s = s.replace("[DAY]", segments.get(5));
	        	s = s.replace("[TIME_START]", sqlLiteral(segments.get(6)));
	        	s = s.replace("[TIME_END]", sqlLiteral(segments.get(7)));
	        	TimesDatabaseHelper.getDatabase().execSQL(s);
	        	break;
	        case 17: // AppTimes/ADD/CAT/#/*
	        	// The statement text comes from ScheduleSql, built from segments 3 and 4.
	        	s= ScheduleSql.buildTimesInsertWithType(segments.get(3), segments.get(4));
	        	TimesDatabaseHelper.getDatabase().execSQL(s);
	        	break;
	        case 11: // AppTimes/ADD/#/#
	        	s= ScheduleSql.buildTimesInsertWithNull(segments.get(2), segments.get(3));
	        	TimesDatabaseHelper.getDatabase().execSQL(s);
	        	break;
		     case 3: // AppTimes/#/*/#/*/*
		    	 try{
		        	// AppId comes from a subselect on AppNames, so a name not yet registered there
		        	// yields a NULL AppId rather than an error. Any exception is logged along with
		        	// the statement and answered with null.
		        	s= "INSERT INTO AppTimes VALUES([PRF_ID], (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'),null,[DAY], [TIME_START], [TIME_END])";
		        	s = s.replace("[PRF_ID]", segments.get(1));
			    	s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
			    	s = s.replace("[DAY]", segments.get(3));
			    	s = s.replace("[TIME_START]", sqlLiteral(segments.get(4)));
			    	s = s.replace("[TIME_END]", sqlLiteral(segments.get(5)));
		    	 
			    	TimesDatabaseHelper.getDatabase().execSQL(s);
		    	}
		    	 catch(Exception e){
		    		 Utility.logError("Inser Failure :: "+s, "TimesContentProvider", e);
		    		 return null;
		    	 }
		    	break;
		     case 21:{ // TimerDB/ALL/BACKUP
		    	  
		    	  TimerBackupManager tbm;
				try {
					tbm = new TimerBackupManager(getContext());
					int updated = tbm.backup();
			    	  // A backup count of 0 or less is reported as null, the same as an
			    	  // IOException.
			    	  return updated>0?uri:null;
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	  return null;
		     }
		     default:
		    	throw new IllegalArgumentException("Wrong URI: " + uri);


	     }
		return uri;
	}
	
	
	/**
	 * Opens the shared database through TimesDatabaseHelper with this provider's context; every
	 * other method reaches it via getDatabase().
	 */
	@Override
	public boolean onCreate() {
			
		TimesDatabaseHelper.ensureOpen(getContext());
    	return false;
	}

	/**
	 * Each case hands a parenthesised subquery to SQLiteDatabase.query as the table, so the
	 * caller's projection and selection apply to the derived columns. Unmatched URIs throw.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

	    List<String> segments = uri.getPathSegments();
    	String s = null;
	    switch (sUriMatcher.match(uri))
        {
        case 1: // AppTimes/#/*/#

        	// Splits the stored times into integer parts; for example, a TimeStart of '08:30'
        	// gives hourStart 8 and minuteStart 30.
        	s="(SELECT CAST(STRFTIME('%H', TimeStart) AS INT) hourStart,CAST(STRFTIME('%M', TimeStart) AS INT) minuteStart,CAST(STRFTIME('%H', TimeEnd) AS INT) hourEnd,CAST(STRFTIME('%M', TimeEnd) AS INT) minuteEnd FROM AppTimes at WHERE PrfId=[PRF_ID] AND at.AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL  AND Day=[Day])";
	    	s = s.replace("[PRF_ID]", segments.get(1));
	    	s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
	    	s = s.replace("[Day]", segments.get(3));//DEFAULT without category.
	    	
			return (TimesDatabaseHelper.getDatabase().query(s, projection, selection,selectionArgs, null, null, null));

        case 14: // AppTimes/CAT/TIMES/#/*/#
        	// Same time split as case 1, but the row is chosen by numeric id with ObjectType 2
        	// instead of by app name.
        	s="(SELECT CAST(STRFTIME('%H', TimeStart) AS INT) hourStart,CAST(STRFTIME('%M', TimeStart) AS INT) minuteStart,CAST(STRFTIME('%H', TimeEnd) AS INT) hourEnd,CAST(STRFTIME('%M', TimeEnd) AS INT) minuteEnd FROM AppTimes at WHERE PrfId=[PRF_ID] AND at.AppId=[CAT_ID] AND ObjectType = 2 AND Day=[Day])";
	    	s = s.replace("[PRF_ID]", segments.get(3));
	    	s = s.replace("[CAT_ID]", sqlLiteral(segments.get(4)));
	    	s = s.replace("[Day]", segments.get(5));

			return (TimesDatabaseHelper.getDatabase().query(s, projection, selection, selectionArgs, null, null, null));

        case 4: // Applications/#/*/#
        	// TotalTime is split into hours and minutes the same way, and AppId is returned
        	// alongside.
        	s="(SELECT CAST(STRFTIME('%H', TotalTime) AS INT)TotalTimeHours,CAST(STRFTIME('%M', TotalTime) AS INT)TotalTimeMinutes, AppId FROM Applications WHERE PrfId=[PRF_ID] AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND Day=[DAY])";
			s = s.replace("[PRF_ID]", segments.get(1));
			s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
			s = s.replace("[DAY]", segments.get(3));
			return (TimesDatabaseHelper.getDatabase().query(s, projection, selection,selectionArgs, null, null, null));
        case 13: // Applications/CAT/#/*/#
        	s="(SELECT CAST(STRFTIME('%H', TotalTime) AS INT)TotalTimeHours,CAST(STRFTIME('%M', TotalTime) AS INT)TotalTimeMinutes, AppId FROM Applications WHERE PrfId=[PRF_ID] AND AppId=[CAT_ID] AND ObjectType = 2 AND Day=[DAY])";
			s = s.replace("[PRF_ID]", segments.get(2));
			s = s.replace("[CAT_ID]", sqlLiteral(segments.get(3)));
			s = s.replace("[DAY]", segments.get(4));

			return (TimesDatabaseHelper.getDatabase().query(s, projection, selection,selectionArgs, null, null, null));
        case 2: // Applications
        	// Queries the raw Applications table with the caller's own filter and no subquery.
        	return (TimesDatabaseHelper.getDatabase().query("Applications", projection, selection,selectionArgs, null, null, null));
        case 8: // Users/#
			// IsChecked depends on the profile. For a profile with IsDefault 0, a user is checked
			// when Users holds a row for this profile. Otherwise a user is checked when Users
			// holds no row for that user at all. The user list comes from
			// ScheduleSql.UserSql.getUserUnion and is spliced in as a table.
			return (TimesDatabaseHelper.getDatabase().query("(SELECT kpu.UserId,kpu.Name,(CASE WHEN (SELECT IsDefault FROM TimeProfiles WHERE PrfId=[PRF_ID])=0 THEN dbu.UserId IS NOT NULL ELSE dbudef.UserId IS NULL END ) IsChecked FROM [KP_USERS] kpu LEFT JOIN Users dbu ON kpu.UserId=dbu.UserId AND dbu.PrfId=[PRF_ID] LEFT JOIN Users dbudef ON kpu.UserId=dbudef.UserId)".replace("[KP_USERS]", ScheduleSql.UserSql.getUserUnion(getContext())).replace("[PRF_ID]", segments.get(1)), projection, selection,selectionArgs, null, null, null));
        case 19: // TimerDB/All_TABLES
        {
        	try{
        		// The whole export is returned as one row in a single column, timer_tables; any
        		// failure is logged and null is returned.
        		JSONObject jobj = TimesDatabaseHelper.exportToJson(getContext());
        		String[] columnNames={"timer_tables"};
        		final MatrixCursor matrixCursor = new MatrixCursor(columnNames);
    			matrixCursor.addRow(new Object[] { jobj.toString() });
    			return matrixCursor;
        	}
        	catch(Exception e){
        		Utility.logError("Get Timer DB", "TimesContentProvider", e);
        	}
            return null;

        }

	    case 7: // TimeProfiles
	    	// Unions three parts. Profiles with IsDefault not 0 list the users missing from Users.
	    	// Profiles with IsDefault 0 list their assigned users, joined with ' ,'. A synthetic
	    	// row with PrfId -1 carries the localized add_new text and Priority 1, so ORDER BY
	    	// Priority puts it last.
	    	s = "(SELECT tp.PrfId, tp.Name, group_concat(kpu.Name, ' ,') selUsers, tp.IsDefault, 0 Priority FROM TimeProfiles tp LEFT JOIN [KP_USERS] kpu ON kpu.UserId NOT IN (SELECT UserId FROM Users) WHERE IsDefault<>0 UNION SELECT tp.PrfId, tp.Name, group_concat(kpu.Name, ' ,'), tp.IsDefault, 0 Priority FROM TimeProfiles tp LEFT JOIN Users dbu ON dbu.PrfId=tp.PrfId LEFT JOIN [KP_USERS] kpu ON kpu.UserId=dbu.UserId WHERE IsDefault=0 GROUP BY tp.PrfId UNION SELECT -1, '[ADD_NEW]', '', 0, 1 ORDER BY Priority, PrfId)";
	    	s = s.replace("[KP_USERS]", ScheduleSql.UserSql.getUserUnion(getContext())).replace("[ADD_NEW]", getContext().getText( R.string.add_new));
			return (TimesDatabaseHelper.getDatabase().query(s, projection, selection,selectionArgs, null, null, null));
        default:
			throw new IllegalArgumentException("Wrong URI: " + uri);

        }

	}
	/**
	 * Changes totals, copies template rows, backs up, restores or assigns users. It returns 0
	 * unless a backup or restore case returns its own count; unmatched URIs throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

	    String s = null;
	    List<String> segments = uri.getPathSegments();
	    switch (sUriMatcher.match(uri))
	    {
	       case 5: // Applications/#/*/*/#
	    	   // Sets the total time for one named app on one day; the value goes through
	    	   // sqlLiteral, so non-numeric text is stored quoted.
	    	   s = "UPDATE Applications SET totalTime=[TOTAL_TIME] WHERE PrfId=[PRF_ID] AND AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND DAY = [DAY]";
		    	s = s.replace("[PRF_ID]", segments.get(1));
		    	s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
		    	s = s.replace("[TOTAL_TIME]", sqlLiteral(segments.get(3)));
		    	s = s.replace("[DAY]", segments.get(4));
		    	TimesDatabaseHelper.getDatabase().execSQL(s);
    	        	   
	    	   break;
	       case 12: // AppTimes/CAT/#/*/*
	    	   // Copies the profile's AppId 0, ObjectType NULL rows into ObjectType 2 rows for the
	    	   // given id, but only when that id has none yet, so a repeat call adds nothing.
	    	   // Applications and AppTimes are each guarded on their own table.
	    	   s="INSERT INTO Applications(PrfId, AppId, TotalTime, ObjectType, TimeStamp, Day) SELECT [PRF_ID], [CAT_ID], TotalTime, 2,julianday('now','localtime'), Day FROM Applications WHERE NOT EXISTS(SELECT 1 FROM Applications WHERE AppId=[CAT_ID] AND ObjectType = 2 AND PrfId=[PRF_ID]) AND AppId=0 AND ObjectType IS NULL AND PrfId=[PRF_ID]";
	    	   s = s.replace("[PRF_ID]", segments.get(2));
	    	   s = s.replace("[CAT_ID]", sqlLiteral(segments.get(3)));
	    	   s = s.replace("[KP_NAME]", segments.get(4));
	    	   TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   
	    	   s="INSERT INTO AppTimes(PrfId, AppId, Day, TimeStart, TimeEnd,ObjectType) SELECT [PRF_ID], [CAT_ID], Day, TimeStart, TimeEnd,2 FROM AppTimes at WHERE NOT EXISTS(SELECT 1 FROM AppTimes WHERE AppId=[CAT_ID] AND ObjectType = 2 AND PrfId=[PRF_ID]) AND AppId=0  AND ObjectType IS NULL AND PrfId=[PRF_ID]";
	    	   s = s.replace("[PRF_ID]", segments.get(2));
	    	   s = s.replace("[CAT_ID]", sqlLiteral(segments.get(3)));
	    	   s = s.replace("[KP_NAME]", segments.get(4));
	    	   TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   break;
	       case 15: // Applications/CAT/#/*/*/#
	    	   s = "UPDATE Applications SET totalTime=[TOTAL_TIME] WHERE PrfId=[PRF_ID] AND AppId=[CAT_ID] AND ObjectType = 2 AND DAY = [DAY]";
		    	s = s.replace("[PRF_ID]", segments.get(2));
		    	s = s.replace("[CAT_ID]", sqlLiteral(segments.get(3)));
		    	s = s.replace("[TOTAL_TIME]", sqlLiteral(segments.get(4)));
		    	s = s.replace("[DAY]", segments.get(5));
		    	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   break;
	       case 6: // AppTimes/#/*/*
	    	   	//insert into table AppNames table first.
	    	   	s = "INSERT OR IGNORE INTO AppNames(AppName) VALUES('[APP_NAME]')";
	    	   	// The name must exist in AppNames before the next two statements, because both
	    	   	// resolve AppId through a subselect on it; INSERT OR IGNORE lets an existing name
	    	   	// pass.
	    	   	s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
	    	   	TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   	
	    	   // The AppTimes copy is guarded by the absence of Applications rows for the app, so
	    	   // it must run before the Applications copy below. Reversing the order would make
	    	   // the guard false and copy no times.
	    	   s="INSERT INTO AppTimes(PrfId, AppId, Day, TimeStart, TimeEnd) SELECT [PRF_ID], (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'), Day, TimeStart, TimeEnd FROM AppTimes at WHERE NOT EXISTS(SELECT 1 FROM Applications WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND PrfId=[PRF_ID]) AND AppId=0  AND ObjectType IS NULL AND PrfId=[PRF_ID]";
	    	   s = s.replace("[PRF_ID]", segments.get(1));
	    	   s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
	    	   s = s.replace("[KP_NAME]", segments.get(3));
	    	   TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   
	    	   // Copies the AppId 0 totals last; once these rows exist, both guards stop further
	    	   // copies for this app and profile.
	    	   s="INSERT INTO Applications(PrfId, AppId, TotalTime, TimeStamp, Day) SELECT [PRF_ID], (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'), TotalTime, julianday('now','localtime'), Day FROM Applications WHERE NOT EXISTS(SELECT 1 FROM Applications WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]') AND ObjectType IS NULL AND PrfId=[PRF_ID]) AND AppId=0  AND ObjectType IS NULL AND PrfId=[PRF_ID]";
	    	   s = s.replace("[PRF_ID]", segments.get(1));
	    	   s = s.replace("[APP_NAME]", segments.get(2).replace("'", "''"));
	    	   s = s.replace("[KP_NAME]", segments.get(3));
	    	   TimesDatabaseHelper.getDatabase().execSQL(s);
	    	   break;
		     case 21:{ // TimerDB/ALL/BACKUP
		    	  
		    	  TimerBackupManager tbm;
				try {
					tbm = new TimerBackupManager(getContext());
					// Returns the backup count directly; on IOException the trace is printed and
					// the method falls through to return 0.
					return tbm.backup();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	  break;
		     }
		     case 22:{ // Users/UPDATE/#/#
		    	 // Both ids are parsed with Long.parseLong, in path order, and passed to
		    	 // TimeProfiles.addUserToProfile; a non-numeric segment throws
		    	 // NumberFormatException.
		    	 TimeProfiles.addUserToProfile(Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
		    	 break;
		     }
		     case 23:{ // TimerDB/ALL/RESTORE
		    	  TimerBackupManager tbm = new TimerBackupManager(getContext());
		    	  // The restore result is turned into 1 for true and 0 for false.
		    	  return tbm.restoreLatestBackup()?1:0;
		     }
	       default:
	        	throw new IllegalArgumentException("Wrong URI: " + uri);	      
	    }
	    	return 0;
	 }
	
}
