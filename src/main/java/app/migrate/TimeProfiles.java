/*
 * Creates, renames and deletes time profiles and links users to them by running SQL on the
 * database from TimesDatabaseHelper. Profiles with non-zero IsDefault are never renamed, removed
 * or linked to a user, because each of those statements filters on IsDefault=0.
 */
package app.migrate;

import android.content.Context;
import android.database.DatabaseUtils;

public class TimeProfiles {

    /**
     * ensureZentazaApp runs first so the AppNames lookup below finds an AppId for the launcher
     * package.
     */
    public static void createProfile(String ProfileName, Context context){

            TimesDatabaseHelper.ensureZentazaApp(context);
            // The new PrfId is one more than the current largest, so an empty table gives 1. The
            // name is escaped into a quoted literal before it is substituted.
            String q = "INSERT INTO TimeProfiles(PrfId, Name) VALUES((SELECT ifnull(max(PrfId),0)+1 FROM TimeProfiles), [NAME])";
            ProfileName = DatabaseUtils.sqlEscapeString(ProfileName);
            q = q.replace("[NAME]", ProfileName);
            TimesDatabaseHelper.getDatabase().execSQL(q);

            // one Applications row per day of the week
            for(int i = 0; i<7;i++){
                q = "INSERT OR IGNORE INTO Applications(PrfId, AppId, TimeStamp, DAY) VALUES((SELECT max(PrfId) FROM TimeProfiles), (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'), julianday('now','localtime'),[DAY])";
                q = q.replace("[APP_NAME]", "com.dalnolor.zentaza").replace("[DAY]", Integer.toString(i));
                TimesDatabaseHelper.getDatabase().execSQL(q);
            }

    }

    public static void addUserToProfile(long UserId, long PrfId){
        // Clearing first leaves the user with at most the one row inserted below. For a default or
        // unknown PrfId the SELECT yields nothing, so the user ends up with no Users row.
        removeUser(UserId);
        String q = "INSERT INTO Users(UserId, PrfId) SELECT [USER_ID], PrfId FROM TimeProfiles WHERE PrfId=[PRF_ID] AND IsDefault=0";
        q = q.replace("[USER_ID]", String.valueOf(UserId)).replace("[PRF_ID]", String.valueOf(PrfId));
        TimesDatabaseHelper.getDatabase().execSQL(q);
    }

    public static void deleteProfile(long PrfId){
        // User links are removed even when the profile is a default one, which the second
        // statement then leaves in place.
        String q = "DELETE FROM Users WHERE PrfId=[PRF_ID]";
        q = q.replace("[PRF_ID]", String.valueOf(PrfId));
        TimesDatabaseHelper.getDatabase().execSQL(q);
        q = "DELETE FROM TimeProfiles WHERE IsDefault=0 AND PrfId=[PRF_ID]";
        q = q.replace("[PRF_ID]", String.valueOf(PrfId));
        TimesDatabaseHelper.getDatabase().execSQL(q);
    }

    public static void renameProfile(long PrfId, String name) {
        String q = "UPDATE TimeProfiles SET Name=[NAME] WHERE IsDefault=0 AND PrfId=[PRF_ID]";
        q = q.replace("[PRF_ID]", String.valueOf(PrfId)).replace("[NAME]", DatabaseUtils.sqlEscapeString(name));
        TimesDatabaseHelper.getDatabase().execSQL(q);
    }

    public static void removeUser(long UserId){
        String q = "DELETE FROM Users WHERE UserId=[USER_ID]";
        q = q.replace("[USER_ID]", String.valueOf(UserId));
        TimesDatabaseHelper.getDatabase().execSQL(q);
    }
}
