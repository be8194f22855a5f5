/*
 * Groups table names as nested interfaces, most extending BaseColumns so they carry the _ID and
 * _COUNT constants. Only Categories holds SQL: the CREATE statement that
 * DatabaseOpenHelper.onCreate runs.
 */
package com.dalnolor.zentaza.db;

import android.provider.BaseColumns;

import com.dalnolor.zentaza.KidsLauncher;

public interface DatabaseTableHelper {

	public interface Categories extends BaseColumns {
        /**
         * Interface fields are implicitly public static final. category_icon defaults to
         * KidsLauncher.defaultEmojiIcon, color_filter to 0, and editable to 1.
         */
        String createTableSql = "CREATE TABLE Categories("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category_icon INTEGER DEFAULT " +
                KidsLauncher.defaultEmojiIcon + " ," +
                "color_filter INTEGER DEFAULT 0," +
                "editable INTEGER DEFAULT 1 )";
	}


	public interface Users extends BaseColumns {

	}

	public interface UserApplications extends BaseColumns {

	}

	public interface KidsApplications extends BaseColumns {

	}

	public interface WhitelistPacakges extends BaseColumns {

	}

	public interface LOCATION_TRIGGER extends BaseColumns {

	}

	public interface Triggers {

	}

	public interface SQLiteUpgradeSet {

	}

	public interface RecordAppSessions extends BaseColumns {

	}

	public interface AppLaunches extends BaseColumns {

	}

}
