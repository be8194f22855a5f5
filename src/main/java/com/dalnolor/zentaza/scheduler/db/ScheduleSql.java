/*
 * Builds SQLite statements as plain strings for the scheduler: day-based reads of per-app usage,
 * updates that zero today's usage, a subquery listing users, and bulk inserts of half-hour slots.
 * Each builder fills bracketed tokens with chained String.replace, so a token whose replacement
 * contains another token has to be replaced first. The usage reads leave a [KP_USERS] token in
 * place, and the UserId, Name subquery that UserSql.getUserUnion returns fits that slot.
 */
package com.dalnolor.zentaza.scheduler.db;

import android.content.Context;
import android.database.Cursor;

import db.ZentaZaDbUtils;

public class ScheduleSql {

    public static class AppUsageSql{
        /**
         * Zeroes UsingTime and restamps TimeStamp with local now, only for rows already stamped
         * within today's local day, so earlier days keep their values. Both trailing tokens extend
         * the WHERE clause and must be replaced, either with a condition or with an empty string.
         */
        private static final String resetUsageTemplate =
                        new String("UPDATE Applications SET " +
                                "UsingTime=julianday('00:00'), " +
                                "TimeStamp=julianday('now','localtime')" +
                                "WHERE TimeStamp BETWEEN " +
                                "julianday('now', 'localtime', 'start of day') " +
                                "AND " +
                                "julianday('now', 'localtime', '+1 day', 'start of day') " +
                                "[SPECIFIC_APP][SPECIFIC_PROFILE]");

        /**
         * Lists one profile's named apps with no ObjectType for a Day value, most used first.
         * UsingTime counts only if the row was stamped after local midnight, otherwise it shows
         * 00:00:00. A TotalTime equal to that of 23:59:59.999 comes back null, and UserId is -1
         * when no Users row matches. [PROFILE_COND] is replaced before [PROFILE_ID] because its
         * text holds that token: profileId 4 and day 2 give 'Day = 2' and 'a.PrfId=4'.
         */
        public static final String appUsageForDay(long profileId,int day){
            return (
                "(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, n.AppName," +
                        "TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') " +
						    "THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, " +
                        "CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, " +
                        "ifnull(u.UserId,-1) as UserId, " +
                        "p.Name " +
                        "FROM AppNames n ,Applications a " +
                        "LEFT JOIN Users u " +
                            "ON u.PrfId=a.PrfId " +
                        "LEFT JOIN " +
                                "(SELECT kpu.UserId, kpu.Name, dbu.PrfId " +
                                    "FROM [KP_USERS] kpu " +
                                    "LEFT JOIN Users dbu " +
                                        "ON kpu.UserId=dbu.UserId) p " +
                            "ON p.PrfId=a.PrfId " +
                        "WHERE n.AppId=a.AppId " +
                            "AND Day = [DAY] And ObjectType IS NULL " +
                            "[TODAY_BEEN_USED_ONLY] " +
                            "[PROFILE_COND])" +
                "ORDER BY UsingTime desc" )
                    .replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
                    .replace("[DAY]",String.valueOf(day))
                    .replace("[PROFILE_ID]",String.valueOf(profileId))
                    .replace("[TODAY_BEEN_USED_ONLY]","");
        }


        /**
         * Same columns and filters as appUsageForDay, but for ObjectType 2 and without the
         * AppNames join, so rows need no name entry and no AppName column is returned.
         */
        public static final String appUsageTypeTwoForDay(long profileId,int day){
            return (
                    "(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, " +
                            "TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') " +
                            "THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, " +
                            "CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, " +
                            "ifnull(u.UserId,-1) as UserId, " +
                            "p.Name " +
                            "FROM Applications a " +
                            "LEFT JOIN Users u " +
                            "ON u.PrfId=a.PrfId " +
                            "LEFT JOIN " +
                            "(SELECT kpu.UserId, kpu.Name, dbu.PrfId " +
                            "FROM [KP_USERS] kpu " +
                            "LEFT JOIN Users dbu " +
                            "ON kpu.UserId=dbu.UserId) p " +
                            "ON p.PrfId=a.PrfId " +
                            "WHERE Day = [DAY]  " +
                                "And ObjectType = 2 " +
                                "[TODAY_BEEN_USED_ONLY] " +
                            "[PROFILE_COND])" +
                            "ORDER BY UsingTime desc" )
                            .replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
                            .replace("[DAY]",String.valueOf(day))
                            .replace("[PROFILE_ID]",String.valueOf(profileId))
                            .replace("[TODAY_BEEN_USED_ONLY]","");
        }

        /**
         * Same rows as appUsageForDay plus TimeStamp, ordered by the most recent stamp rather than
         * by usage.
         */
        public static final String appUsageByTimeStamp(long profileId,int day){
            return (
                    "(SELECT a.AppId as _id, a.PrfId, a.AppId,a.ObjectType, n.AppName," +
                            "a.TimeStamp," +
                            "TIME(CASE WHEN julianday(a.TimeStamp)>julianday('now','localtime','start of day') " +
                                "THEN a.UsingTime ELSE julianday('00:00') END) as UsingTime, " +
                            "CASE WHEN TIME(a.TotalTime)=TIME(julianday('23:59:59.999')) THEN null ELSE TIME(a.TotalTime) END as TotalTime, " +
                            "ifnull(u.UserId,-1) as UserId, " +
                            "p.Name " +
                            "FROM AppNames n ,Applications a " +
                            "LEFT JOIN Users u " +
                            "ON u.PrfId=a.PrfId " +
                            "LEFT JOIN " +
                            "(SELECT kpu.UserId, kpu.Name, dbu.PrfId " +
                            "FROM [KP_USERS] kpu " +
                            "LEFT JOIN Users dbu " +
                            "ON kpu.UserId=dbu.UserId) p " +
                            "ON p.PrfId=a.PrfId " +
                            "WHERE n.AppId=a.AppId " +
                            "AND Day = [DAY] And ObjectType IS NULL " +
                            "[TODAY_BEEN_USED_ONLY] " +
                            "[PROFILE_COND])" +
                            "ORDER BY TimeStamp desc" )
                            .replace("[PROFILE_COND]", "AND a.PrfId=[PROFILE_ID] ")
                            .replace("[DAY]",String.valueOf(day))
                            .replace("[PROFILE_ID]",String.valueOf(profileId))
                            .replace("[TODAY_BEEN_USED_ONLY]","");
        }

        public static final String resetUsageForProfile(long profileId){
            // Empties the app slot, so every today-stamped row of the profile is reset; profileId
            // 5 ends the WHERE clause with 'AND PrfId=5'.
            String sql=resetUsageTemplate.replace("[SPECIFIC_PROFILE]", "AND PrfId=[PROFILE_ID] ")
                    .replace("[PROFILE_ID]",String.valueOf(profileId))
                    .replace("[SPECIFIC_APP]", "");
            return sql;
        }

        public static final String resetUsageForApp(long profileId,int appId){
            // The app condition comes first in the template, so profileId 5 and appId 12 give 'AND
            // AppId=12 AND PrfId=5'.
            String sql=resetUsageTemplate.replace("[SPECIFIC_PROFILE]", "AND PrfId=[PROFILE_ID] ")
                                     .replace("[PROFILE_ID]",String.valueOf(profileId))
                                     .replace("[SPECIFIC_APP]", "AND AppId=[APP_ID] ")
                                     .replace("[APP_ID]",String.valueOf(appId));
            return sql;
        }
    }

    public static class UserSql{
        private static String userUnionRowTemplate= " UNION ALL SELECT [ID],'[NAME]'";
        /**
         * WHERE 0 makes this return no rows, yet it names the UserId and Name columns, so the
         * union keeps that header with zero users and each appended row inherits it.
         */
        private static String emptyUserUnion = "SELECT 0 UserId, '' Name WHERE 0";

        // Builds a subquery listing all users; on failure the partial union is returned in parentheses
        public static String getUserUnion(Context context){

            // Starting from the empty union means a null cursor or an early failure still yields a
            // valid subquery.
            Cursor cur=null;
            String userUnion=emptyUserUnion;
            try {
                cur=ZentaZaDbUtils.getUsers(context);
                if(cur!=null) {
                    int idColumnIndex=cur.getColumnIndexOrThrow("_id");
                    int nameColumnIndex=cur.getColumnIndexOrThrow("name");
                    while (cur.moveToNext()){
                        int current_id=cur.getInt(idColumnIndex);
                        String name=cur.getString(nameColumnIndex);
                        // Quotes are stripped because the name sits inside a '...' literal, and a
                        // null name becomes ''; id 7 with the name Guest's adds ' UNION ALL SELECT
                        // 7,'Guests''.
                        if(name!=null)
                            name=name.replaceAll("'","");
                        userUnion+=userUnionRowTemplate.replace("[ID]", String.valueOf(current_id)).replace("[NAME]", name==null?"":name);
                    }
                    // The catch closes the cursor instead when an exception, such as a missing _id
                    // or name column, cuts the loop short.
                    cur.close();
                }
                return String.format("(%s)",userUnion);
            }
            catch(Exception ex){
                if(cur!=null)
                    cur.close();
                return String.format("(%s)",userUnion);
            }
        }
    }

    /**
     * Builds one REPLACE INTO AppTimes statement with a half-hour slot for each of 7 days, 24
     * hours and 2 halves, 336 SELECT rows joined by UNION ALL, all with ObjectType 2. prfId and
     * appId are pasted verbatim as SQL literals, so they must already be valid SQL values such as
     * numeric text.
     */
    public static final String buildTimesInsertWithType(String prfId,String appId){
        final String defaultTimeTemplate =
                "SELECT [PRF_ID],[APP_ID],2,[DAY],[TIME_START],[TIME_END]"
                .replace("[PRF_ID]", prfId)
                .replace("[APP_ID]", appId)
                ;
        // is30 marks the second half-hour, whose slot ends on the next full hour.
        boolean is30=false;
        // isFirst keeps the separator off the first row.
        boolean isFirst=true;
        String byHours="";
        for(int dayIndex=0;dayIndex<7;dayIndex++)
            for (int i = 0; i < 24; i++) {

                for (int j = 0; j < 60; j+=30) {
                    is30=(j==30);
                    // Day 3, i=9, j=30 gives 'SELECT
                    // <prfId>,<appId>,2,3,julianday('09:30'),julianday('10:00')'; for i=23, j=30
                    // this variant writes the end as julianday('24:00').
                    byHours+=(isFirst?"":" UNION ALL ")+ defaultTimeTemplate
                            .replace("[DAY]", String.valueOf(dayIndex))
                            .replace("[TIME_START]", String.format("julianday('%02d:%02d')", i,j))
                            .replace("[TIME_END]", String.format("julianday('%02d:%02d')", (is30?i+1:i),is30?0:j+30));
                    isFirst=false;
                }
            }
        return String.format("REPLACE INTO AppTimes(PrfId,AppId,ObjectType,Day,TimeStart,TimeEnd) %s",byHours);
    }
    /**
     * Same as buildTimesInsertWithType, except that ObjectType is null and the 23:30 slot ends at
     * julianday('00:00') instead of hour 24.
     */
    public static final String buildTimesInsertWithNull(String prfId,String appId){
        final String defaultTimeTemplate =
                "SELECT [PRF_ID],[APP_ID],null,[DAY],[TIME_START],[TIME_END]"
                        .replace("[PRF_ID]", prfId)
                        .replace("[APP_ID]", appId)
                ;
        boolean is30=false;
        boolean isFirst=true;
        String byHours="";
        for(int dayIndex=0;dayIndex<7;dayIndex++)
        for (int i = 0; i < 24; i++) {

            for (int j = 0; j < 60; j+=30) {
                is30=(j==30);
                byHours+=(isFirst?"":" UNION ALL ")+ defaultTimeTemplate
                        .replace("[DAY]", String.valueOf(dayIndex))
                        .replace("[TIME_START]", String.format("julianday('%02d:%02d')", i,j))
                        .replace("[TIME_END]", String.format("julianday('%02d:%02d')", is30?(i+1)==24?0:i+1:i,is30?0:j+30));
                isFirst=false;
            }
        }
        return String.format("REPLACE INTO AppTimes(PrfId,AppId,ObjectType,Day,TimeStart,TimeEnd) %s",byHours);
    }
}
