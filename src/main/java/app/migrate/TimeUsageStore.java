/*
 * Records per-app and per-category usage time for a user, and reports whether the current moment
 * falls inside a blocked window or past a daily allowance. Every Applications query resolves the
 * user's profile as the smallest PrfId in Users, or 0 when there is none, and most of them select
 * the row for today's weekday. addUsage creates missing app rows by copying the profile's AppId 0
 * rows, then adds seconds to UsingTime and restarts the count on a new day. getAppStatus reads
 * those columns back through one aggregate query. Placeholders in the SQL text are replaced with
 * numbers or escaped literals before execution.
 */
package app.migrate;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

public class TimeUsageStore {

    /**
     * Returns true when the user's profile has a non-category row (ObjectType NULL) for the app on
     * any weekday. Any exception yields false, which makes addUsage attempt to create the rows.
     */
    private static boolean hasAppEntry (long userId, String appName) {
        Cursor cursor = null;
        try {
            TimesDatabaseHelper.getDatabase();
            // The parenthesised statement is passed as the table argument of query(), so the built
            // SQL selects from it as a subquery.
            String query = "(SELECT * FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]) AND ObjectType IS NULL)";
            query = query.replace("[USER_ID]", String.valueOf(userId))
                    .replace("[APP_NAME]", DatabaseUtils.sqlEscapeString(appName));
            cursor = TimesDatabaseHelper.getDatabase().query(query, null, null, null, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception ignore){
        } finally {
            if (cursor!=null) cursor.close();
        }
        return false;

    }

    /**
     * Replaces placeholders in a single left-to-right pass. At each position the names are tried
     * in array order, and the first match is written out as its value before the scan resumes
     * after it. Substituted text is never rescanned, so an escaped package name that contains
     * something like [KP_NAME] stays literal. values must have an entry for every index of names.
     * Example: names {"[A]"} and values {"'x'"} turn a=[A] into a='x'.
     */
    private static String fillIn(String query, String[] names, String[] values) {
        StringBuilder sb = new StringBuilder(query.length());
        int i = 0;
        next:
        while (i < query.length()) {
            for (int k = 0; k < names.length; k++) {
                if (query.startsWith(names[k], i)) {
                    sb.append(values[k]);
                    i += names[k].length();
                    continue next;
                }
            }
            sb.append(query.charAt(i++));
        }
        return sb.toString();
    }

    /**
     * The value is bound as a ? argument, while the table and column names are concatenated into
     * the SQL text. Any error counts as no row.
     */
    public static boolean rowExists(String TableName, String fieldName, String fieldValue) {
        Cursor cursor = null;
        try {
            String Query = "Select * from " + TableName + " where " + fieldName + " = ?";
            cursor = TimesDatabaseHelper.getDatabase().rawQuery(Query, new String[]{fieldValue});
            return cursor.getCount() > 0;
        } catch (Exception ignore) {

        } finally {
            if (cursor!=null) cursor.close();
        }
        return false;
    }


    /**
     * Logs today's accumulated UsingTime as HH:MM:SS under the tag TimeChecker.TimeUsage. With no
     * matching row, the logged text stays "can't recognize". There is no try block here, so a
     * query failure propagates to the caller.
     */
    private static void logUsageTime (int userId, String appName) {
        Cursor cursor = null;

        String query = "(SELECT TIME(UsingTime) AS UsingTime FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]) AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day)";
        query = query.replace("[USER_ID]", String.valueOf(userId))
                .replace("[APP_NAME]", DatabaseUtils.sqlEscapeString(appName));

        String columns[] = {"UsingTime"};
        cursor = TimesDatabaseHelper.getDatabase().query(query, columns, null, null, null, null, null);
        String time = "can't recognize";
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("UsingTime");
            time = cursor.getString(columnIndex);
        }
        cursor.close();
        Log.v("TimeChecker".concat(".").concat("TimeUsage"),
                String.format("User: %d, App: %s, Time usage: %s", userId, appName, time));
    }

    /**
     * Result of getAppStatus. The flags stay false and the time strings null unless the query
     * returns a row; when set, the time strings hold SQLite TIME() or DATETIME() text.
     */
    public static class AppStatus {
        public boolean appTimePeriodDenied;
        public boolean appTotalTimeExpired;
        public boolean zentaZaTimePeriodDenied;
        public boolean zentaZaTotalTimeExpired;
        public String appAllowedTime;
        public String appUsedTime;
        public boolean catTimePeriodDenied;
        public boolean catTotalTimeExpired;
        public String catAllowedTime;
        public String catUsedTime;
        public String loggedTime;

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String toString() {
            return "TimePeriodDenied: " + String.valueOf(appTimePeriodDenied) +
                    ", TotalTimeExpired: " + String.valueOf(appTotalTimeExpired) +
                    ", TotalTimeExpired: " + String.valueOf(appTotalTimeExpired) +
                    ", KidzPlace TotalTimeExpired: " + String.valueOf(zentaZaTotalTimeExpired) +
                    ", KidzPlace TimePeriodDenied: " + String.valueOf(zentaZaTimePeriodDenied) +
                    ",Cat TotalTimeExpired: " + String.valueOf(catTotalTimeExpired) +
                    ", Cat TimePeriodDenied: " + String.valueOf(catTimePeriodDenied) +
                    ", App allowedTime: " + appAllowedTime +
                    ", App usedTime: " + appUsedTime +
                    ", Cat allowedTime: " + catAllowedTime +
                    ", Cat usedTime: " + catUsedTime +
                    ", Logged time: " + loggedTime;
        }
    }

    /**
     * Evaluates every check in one statement. Because it uses min() without GROUP BY, SQLite
     * returns a single row even when no Applications row matches; the ifnull wrappers then set the
     * app flags to 0 and the app times come back NULL. Any exception leaves the defaults from new
     * AppStatus().
     */
    public static AppStatus getAppStatus(int userId, String packageName, String zentaZaPackageName, String catId) {
        AppStatus status = new AppStatus();
        Cursor cursor = null;
        // UsingTimeToday equals UsingTime only when TimeStamp is later than the start of today;
        // otherwise it is julianday('00:00'), so older use counts as none without the row being
        // rewritten. TotalTime<UsingTimeToday then marks an exhausted allowance: TotalTime
        // 01:00:00 against 01:00:30 used today gives 1. The zentaZa and Cat columns repeat these
        // checks in their own subqueries, on the second package name and on the ObjectType 2 rows
        // keyed by catId. Their results therefore do not depend on the app having a row.
        try {
            // @formatter:off
            String query = "(" +
            "SELECT " +
            "datetime(julianday(strftime('%H:%M','now','localtime'))) as noww, " +
            "ifnull(datetime(at.TimeStart),'expired or not set') as TimeStart, " +
            "ifnull(datetime(at.TimeEnd),'expired or not set') as TimeEnd, " +
            "(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) PrfId, " +
            "ifnull(min(EXISTS(" +
            "    SELECT 1 FROM AppTimes at WHERE at.PrfId=a.PrfId" +
            "    AND at.AppId=a.AppId AND at.ObjectType IS NULL AND" +
            "    CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day" +
            "    AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd" +
            ")),0)AppTimePeriodDenied, " +
            "ifnull(min(TotalTime<UsingTimeToday),0) AppTotalTimeExpired, " +
            "EXISTS(" +
                "SELECT 1 FROM AppTimes at, Applications a WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND a.AppId=(SELECT AppId FROM AppNames WHERE AppName=[KP_NAME]) AND a.ObjectType IS NULL" +
                " AND at.PrfId=a.PrfId AND at.AppId=a.AppId" +
                " AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day" +
                " AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd" +
            ")ZentaZaTimePeriodDenied," +
            "IFNULL((SELECT TotalTime<UsingTimeToday FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) " +
                "WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName=[KP_NAME])" +
                "AND ObjectType IS NULL AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0)" +
                " ZentaZaTotalTimeExpired, " +
            "TIME(TotalTime) TotalTime, " +
            "TIME(UsingTimeToday) UsingTime, " +
            "DATETIME(a.TimeStamp) AS TimeStamp," +
            " EXISTS(" +
                "SELECT 1 FROM AppTimes at, Applications a WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND a.AppId=[CAT_ID] AND a.ObjectType = 2" +
                " AND at.PrfId=a.PrfId AND at.AppId=a.AppId AND at.ObjectType = 2" +
                " AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day" +
                " AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd" +
            ")CatTimePeriodDenied," +
            " IFNULL((SELECT TotalTime<UsingTimeToday FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) " +
                "WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID]" +
                " AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0)" +
                " CatTotalTimeExpired, " +
            "TIME(IFNULL( (SELECT TotalTime FROM Applications WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID]" +
                " AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day),0)) " +
                "CatTotalTime, " +
            "TIME(IFNULL((SELECT CatUsingTimeToday FROM " +
                "(SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day') THEN UsingTime ELSE julianday('00:00') END) " +
                "AS CatUsingTimeToday FROM Applications) " +
                "WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=[CAT_ID] " +
                "AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)= Day ),0)) CatUsingTime " +
            "FROM (SELECT *,(CASE WHEN julianday(TimeStamp)>julianday('now','localtime','start of day')" +
                " THEN UsingTime ELSE julianday('00:00') END) AS UsingTimeToday FROM Applications) a" +
            " LEFT JOIN AppTimes at ON at.PrfId=a.PrfId AND at.AppId=a.AppId" +
            " AND CAST(strftime('%w', 'now', 'localtime') AS int)=at.Day" +
            " AND julianday(strftime('%H:%M', 'now', 'localtime')) BETWEEN at.TimeStart AND at.TimeEnd" +
            " WHERE a.PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID])" +
            " AND (a.AppId=(SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]) " +
            " AND a.ObjectType IS NULL) AND" +
            "  CAST(strftime('%w', 'now', 'localtime') AS int)=a.Day" +
            ")";
            // @formatter:on
            query = fillIn(query.replace("[USER_ID]", String.valueOf(userId)),
                    new String[]{"[APP_NAME]", "[KP_NAME]", "[CAT_ID]"},
                    new String[]{DatabaseUtils.sqlEscapeString(packageName),
                            DatabaseUtils.sqlEscapeString(zentaZaPackageName),
                            DatabaseUtils.sqlEscapeString(catId)});

            // [USER_ID] is a plain number, so a simple replace suffices, while the three escaped
            // strings go through fillIn. These names must match the aliases in the statement,
            // because query() selects them from it as a table.
            String columns[] = {"noww", "TimeStart", "TimeEnd", "PrfId", "AppTimePeriodDenied",
                    "AppTotalTimeExpired", "ZentaZaTimePeriodDenied",
                    "ZentaZaTotalTimeExpired", "TotalTime", "UsingTime", "TimeStamp",
                    "CatTimePeriodDenied", "CatTotalTimeExpired", "CatTotalTime","CatUsingTime"};
            cursor = TimesDatabaseHelper.getDatabase().query(query, columns, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                int columnIndex = -1;
                columnIndex = cursor.getColumnIndex("PrfId");
                String PrfId = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("noww");
                String now = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("TimeStart");
                String TimeStart = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("TimeEnd");
                String TimeEnd = cursor.getString(columnIndex);

                // These four values are only logged. TimeStart and TimeEnd read 'expired or not
                // set' when no AppTimes window covers the current time.
                Log.i("TimeChecker", "PrfId: " + PrfId + ", Now: " + now + ", TimeStart: " + TimeStart + ", TimeEnd: " + TimeEnd);

                columnIndex = cursor.getColumnIndex("AppTimePeriodDenied");
                // SQLite returns comparisons and EXISTS as 0 or 1, so any non-zero integer reads
                // as true.
                status.appTimePeriodDenied = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("AppTotalTimeExpired");
                status.appTotalTimeExpired = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("ZentaZaTimePeriodDenied");
                status.zentaZaTimePeriodDenied = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("ZentaZaTotalTimeExpired");
                status.zentaZaTotalTimeExpired = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("TotalTime");
                status.appAllowedTime = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("UsingTime");
                status.appUsedTime = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("TimeStamp");
                status.loggedTime = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("CatTimePeriodDenied");
                status.catTimePeriodDenied = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("CatTotalTimeExpired");
                status.catTotalTimeExpired = cursor.getInt(columnIndex) != 0;

                columnIndex = cursor.getColumnIndex("CatTotalTime");
                status.catAllowedTime = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("CatUsingTime");
                status.catUsedTime = cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) cursor.close();
        }
        // This runs after the cursor is closed, including when the query failed, so the reporter
        // can receive an all-default status.
        TimeUsageReporter.report(userId, packageName, zentaZaPackageName, catId, status);
        return status;
    }

    /**
     * Makes sure the user's profile has rows for pkg, then adds seconds to today's weekday row.
     * Failures in either stage are printed and swallowed, and the stored time is logged
     * afterwards.
     */
    public static void addUsage(int userId, String pkg, long seconds, Context context) {
        try {
            if(!hasAppEntry(userId, pkg)) {
                // The launcher's own package is registered through ensureZentazaApp rather than
                // the generic AppNames insert below.
                if ((pkg!=null)&&pkg.equals(context.getPackageName()))
                    TimesDatabaseHelper.ensureZentazaApp(context);
                // The name must exist in AppNames before the insert below resolves AppId by name.
                if(!rowExists("AppNames", "AppName", pkg)) {
                    String query = "INSERT OR IGNORE INTO AppNames(AppName) VALUES([APP_NAME])";
                    query = query.replace("[APP_NAME]", DatabaseUtils.sqlEscapeString(pkg));
                    TimesDatabaseHelper.getDatabase().execSQL(query);
                }
                // Copies each of the profile's AppId 0 non-category rows, with their TotalTime and
                // Day, as rows for pkg. NOT EXISTS prevents a repeated call from duplicating them.
                // If the profile has no AppId 0 rows, nothing is inserted and the UPDATE below
                // matches nothing.
                String query = "INSERT INTO Applications(PrfId, AppId, TotalTime, TimeStamp, Day)" +
                        " SELECT [PRF_ID], (SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]), TotalTime, julianday('now','localtime'), Day" +
                        " FROM Applications WHERE NOT EXISTS(SELECT 1 FROM Applications WHERE AppId=(SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]) AND ObjectType IS NULL AND PrfId=[PRF_ID])" +
                        " AND AppId=0  AND ObjectType IS NULL AND PrfId=[PRF_ID]";
                // [PRF_ID] expands to the profile subquery with the user id already filled in, so
                // all three of its occurrences resolve to the same profile.
                query = query.replace("[PRF_ID]", "(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID])"
                        .replace("[USER_ID]", String.valueOf(userId)))
                        .replace("[KP_NAME]", context.getPackageName()).replace("[APP_NAME]", DatabaseUtils.sqlEscapeString(pkg));
                TimesDatabaseHelper.getDatabase().execSQL(query);
            }


            // UsingTime restarts from julianday('00:00') when TimeStamp falls on an earlier day.
            // The seconds are then added with the '+N seconds' modifier, and TimeStamp moves to
            // now. Example: 00:10:00 today plus 30 gives 00:10:30, while a row stamped yesterday
            // becomes 00:00:30.
            String query = "UPDATE Applications SET UsingTime=julianday(CASE WHEN julianday('now', 'localtime', 'start of day')=julianday(TimeStamp, 'start of day') THEN UsingTime ELSE julianday('00:00') END, '+[MINUTES] seconds'), TimeStamp=julianday('now','localtime') WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=(SELECT AppId FROM AppNames WHERE AppName=[APP_NAME]) AND ObjectType IS NULL AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day ";
            query = query.replace("[USER_ID]", String.valueOf(userId))
                    .replace("[MINUTES]", String.valueOf(seconds))
                    .replace("[APP_NAME]", DatabaseUtils.sqlEscapeString(pkg));
            TimesDatabaseHelper.getDatabase().execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logUsageTime(userId, pkg);
    }

    /**
     * Applies the same accumulation as addUsage to the ObjectType 2 row whose AppId matches catId.
     * No row is created here, so a category without a row for today's weekday is left unchanged.
     */
    public static void addCategoryUsage(int userId, String catId, long seconds, Context context) {
        try {


            String query = "UPDATE Applications SET UsingTime=julianday(CASE WHEN julianday('now', 'localtime', 'start of day')=julianday(TimeStamp, 'start of day') THEN UsingTime ELSE julianday('00:00') END, '+[MINUTES] seconds'), TimeStamp=julianday('now','localtime') WHERE PrfId=(SELECT ifnull(min(PrfId),0) FROM Users WHERE UserId=[USER_ID]) AND AppId=([CAT_ID]) AND ObjectType = 2 AND CAST(strftime('%w', 'now', 'localtime') AS int)=Day ";
            query = query.replace("[USER_ID]", String.valueOf(userId))
                    .replace("[MINUTES]", String.valueOf(seconds))
                    .replace("[CAT_ID]", DatabaseUtils.sqlEscapeString(catId));
            TimesDatabaseHelper.getDatabase().execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logUsageTime(userId, catId);
    }

}
