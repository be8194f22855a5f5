/*
 * Creates, renames and deletes time profiles and links users to them through Users, whose smallest
 * PrfId per user is the profile TimeChecker reads. Profiles whose IsDefault is not 0 are never
 * renamed, deleted or assigned here.
 */
package com.dalnolor.zentaza.scheduler.db;

import app.migrate.TimesDatabaseHelper;
import android.content.Context;
import android.database.DatabaseUtils;

public class TimeProfilesManagement {
	public static void createProfile(String name, Context context) {
		TimesDatabaseHelper.ensureOpen(context);
		name = DatabaseUtils.sqlEscapeString(name);
		String str;
		// sqlEscapeString adds the quotes, so [NAME] stays unquoted. The new PrfId is one above
		// the largest: 1 and 3 give 4, and an empty table gives 1.
		str = "INSERT INTO TimeProfiles(PrfId, Name) VALUES((SELECT ifnull(max(PrfId),0)+1 FROM TimeProfiles), [NAME])"
				.replace("[NAME]", name);
		TimesDatabaseHelper.getDatabase().execSQL(str);
		
		// Adds one row for each weekday 0 to 6 for this app under the newest profile. max(PrfId)
		// is read again on each pass.
		for (int i = 0; i < 7; i++) {
			str = "INSERT OR IGNORE INTO Applications(PrfId, AppId, TimeStamp, DAY) VALUES((SELECT max(PrfId) FROM TimeProfiles), (SELECT AppId FROM AppNames WHERE AppName='[APP_NAME]'), julianday('now','localtime'),[DAY])"
					.replace("[APP_NAME]", "com.dalnolor.zentaza").replace(
							"[DAY]", Integer.toString(i));
			TimesDatabaseHelper.getDatabase().execSQL(str);
		}

	}

	/**
	 * With no Users row left, TimeChecker maps the user to profile 0.
	 */
	public static void deleteUserAssignment(long userId) {
		String str = "DELETE FROM Users WHERE UserId=[USER_ID]".replace(
				"[USER_ID]", String.valueOf(userId));
		TimesDatabaseHelper.getDatabase().execSQL(str);
	}

	public static void deleteProfile(long pId) {
		// remove assignments firstly!
		String str = "DELETE FROM Users WHERE PrfId=[PRF_ID]".replace(
				"[PRF_ID]", String.valueOf(pId));
		TimesDatabaseHelper.getDatabase().execSQL(str);

		// Assignments are removed even for a default profile, but the profile itself is kept.
		str = "DELETE FROM TimeProfiles WHERE IsDefault=0 AND PrfId=[PRF_ID]"
				.replace("[PRF_ID]", String.valueOf(pId));
		TimesDatabaseHelper.getDatabase().execSQL(str);
	}

	public static void renameProfile(long pId, String newName) {
		String str = "UPDATE TimeProfiles SET Name=[NAME] WHERE IsDefault=0 AND PrfId=[PRF_ID]"
				.replace("[PRF_ID]", String.valueOf(pId))
				.replace("[NAME]", DatabaseUtils.sqlEscapeString(newName));
		TimesDatabaseHelper.getDatabase().execSQL(str);
	}

	public static void assignUserToProfile(long userId, long pId) {
		// remove assignments firstly!
		deleteUserAssignment(userId);
		
		// assign new one
		String str = "INSERT INTO Users(UserId, PrfId) SELECT [USER_ID], PrfId FROM TimeProfiles WHERE PrfId=[PRF_ID] AND IsDefault=0"
				.replace("[USER_ID]", String.valueOf(userId)).replace(
						"[PRF_ID]", String.valueOf(pId));
		TimesDatabaseHelper.getDatabase().execSQL(str);
	}
}
