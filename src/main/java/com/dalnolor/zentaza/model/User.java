/*
 * Represents a user profile stored in the Users table of a SQLite database, together with the
 * user's application links in the UserApplications table (user_id, app_id). Static finders build
 * instances from cursors through setValuesFromCursor, while insert, update and delete write the
 * row using the values built by setupContentValues. The availableApps list is an in-memory set of
 * application ids that is kept apart from the link rows. addApplication and removeApplication
 * change only the list, while saveApplication and deleteApplication change only the table, so
 * callers update both.
 */
package com.dalnolor.zentaza.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dalnolor.zentaza.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable, BaseColumns {

    /**
     * Id of the fallback user that GetDefaultUser returns, and that GetUser returns in loading
     * mode when no row matches.
     */
    public static final long DEF_USER_ID = 0l;
    private static final long serialVersionUID = -572332305228577785L;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Row id in Users; -1 marks a user that has not been inserted yet, so that insert lets the
     * database assign the key.
     */
    private long id;
    private String image;
    private String name;
    private String pin;
    /**
     * Application ids assigned to this user in memory; addApplicationId keeps duplicates out of
     * it.
     */
    private List<Long> availableApps;

    public User(long _id, String _name, String _image) {
        this.id = _id;
        this.name = _name;
        this.image = _image;
        this.availableApps = new ArrayList<Long>();
    }

    /**
     * Does not move the cursor, so the caller must already have placed it on a row that has _id,
     * name, image and pin columns.
     */
    public User(Cursor cursor) {
        availableApps = new ArrayList<Long>();
        setValuesFromCursor(cursor);
    }

    /**
     * The -1 id makes setupContentValues(2) leave out _id, so the database picks the key on
     * insert.
     */
    public User(String _name, String _image) {
        this.id = -1;
        this.name = _name;
        this.image = _image;
        this.availableApps = new ArrayList<Long>();
    }

    public static User GetDefaultUser(){
        return new User(DEF_USER_ID,"","");
    }

    /**
     * Loading form: when no row matches, it returns a default user with id 0 and empty name and
     * image rather than null.
     */
    public static User GetUser(long id, SQLiteDatabase db) {
       return GetUser(id, db,true);
    }

    /**
     * Returns null only when no row matches and loadDataInContext is false. If the query throws,
     * it logs the error and returns the default user created before the query.
     */
    public static User GetUser(long id, SQLiteDatabase db, boolean loadDataInContext) {
        Cursor cursor = null;
        User user = new User(DEF_USER_ID, "", "");
        try {
            String[] projection =
                    {"_id", "name",
                            "image", "pin"};

            cursor =
                    db.query(
                            "Users",   // The table to query
                            projection,             // The columns to return
                            "_id=?",    // The columns for the WHERE clause
                            new String[]{String.valueOf(id)},                          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null                    // The sort order
                    );

            if (cursor != null &&
                    cursor.getCount() == 0 && !loadDataInContext) {

                return null;
            }

            // At most one row is read, because _id is the key and the loop breaks after the first
            // match.
            while (cursor.moveToNext()) {
                user = new User(cursor);
                break;
            }

        } catch (Exception e) {
            Utility.logError("GetUser", "User", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return user;
    }

    /**
     * Counts by fetching every row of Users; on any error it logs and returns 0.
     */
    public static int GetUsersCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Users", null, null, null, null, null, null);
            return cursor.getCount();
        } catch (Exception ex) {
            Utility.logError("GetUser", "User", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static boolean isAppAssignedToAUser(long applicationId, SQLiteDatabase db){
        Cursor c = null;
        try{
            String[] projection = { "app_id" };
            c = db.query("UserApplications", projection,"app_id=?",new String[]{String.valueOf(applicationId)},null,null,null);

            if(c!=null && c.getCount()>0){
                return true;
            }
        }catch(Exception ex){
            Utility.logError("GetUser","User",ex);
            // A failed lookup counts as assigned, so the provider's delete keeps the app's
            // filtering rather than disabling it.
            return true;
        }finally{
            if(c!=null){c.close();}
        }
        return false;
    }

    public void addApplication(KidsApplication app) {
        addApplicationId(app.getId());
    }

    /**
     * The id is boxed to Long for contains, so duplicates are compared by value.
     */
    public void addApplicationId(long id) {
        if (!availableApps.contains(id)) {
            availableApps.add(id);
        }
    }

    /**
     * Deletes the Users row with this id and returns the number of rows removed, which is 0 for a
     * user whose id is still -1.
     */
    public int delete(SQLiteDatabase db) {
        String selection = "_id =?";
        String[] selectionArgs = {String.valueOf(this.getId())};
        return db.delete("Users", selection, selectionArgs);
    }

    public void deleteApplication(KidsApplication app, SQLiteDatabase db) {
        try {
            db.delete("UserApplications", "user_id=? AND app_id=?", new String[]{String.valueOf(this.getId()), String.valueOf(app.getId())});
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect this user.
     */
    public List<Long> getAvailableApps() {
        return availableApps;
    }

    public long getId() {
        return id;
    }

    /**
     * Replaces a null image with "" and stores it, so setupContentValues never writes a null
     * image.
     */
    public String getImage() {
        if (this.image == null)
            this.image = "";
        return image;
    }

    public String getName() {
        return name;
    }

    public long insert(SQLiteDatabase db) {
        long newRowId;
        newRowId =
                db.insert(
                        "Users",
                        "name",
                        setupContentValues(2));
        // SQLiteDatabase.insert returns -1 on failure, and that value is stored as id too, so a
        // failed insert leaves the user in the not-yet-inserted state.
        this.id = newRowId;
        return newRowId;
    }

    public boolean isAppAssigned(long appId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String[] projection = {"app_id"};
            cursor = db.query("UserApplications", projection, "user_id=? and app_id=?", new String[]{String.valueOf(this.id), String.valueOf(appId)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception ex) {
            Utility.logError("GetUser", "User", ex);
            // An error counts as assigned, so the provider's insert skips writing a link it could
            // not check.
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    /**
     * Scans every link row for appId and returns true at the first one with a different user_id;
     * unlike the other checks, an error gives false.
     */
    public boolean isAppAssignedToAnotherUser(long appId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String[] projection = {"app_id", "user_id"};
            cursor = db.query("UserApplications", projection, "app_id=?", new String[]{String.valueOf(appId)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    long user = cursor.getLong(cursor.getColumnIndex("user_id"));
                    if (user != this.id) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Utility.logError("isAppAssignedToAnotherUser", "User", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    public boolean isAppAvailable(KidsApplication app) {
        return availableApps.contains(app.getId());
    }

    public void removeApplication(KidsApplication app) {
        removeApplicationId(app.getId());
    }

    public void removeApplicationId(long id) {
        // Because id is a primitive long, Java cannot use remove(int index) and boxes it to call
        // remove(Object), so the id is removed by value; an absent id is ignored.
        availableApps.remove(id);
    }

    public void saveApplication(KidsApplication app, SQLiteDatabase db) {
        try {
            // Inserts a link only when no row exists for this user and app, which keeps each
            // (user_id, app_id) pair unique; any error is silently dropped.
            Cursor c = db.query("UserApplications", null, "user_id = ? AND app_id = ? ", new String[]{String.valueOf(this.getId()), String.valueOf(app.getId())}, null, null, null);
            int cnt = c.getCount();
            c.close();
            if (cnt <= 0) {
                ContentValues values = new ContentValues();
                values.put("user_id", this.getId());
                values.put("app_id", app.getId());
                db.insert("UserApplications", "UserApplications", values);
            }
        } catch (Exception ex) {
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setValuesFromCursor(Cursor cursor) {
        // Reads the same four columns that GetUser projects.
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setName(cursor.getString(cursor.getColumnIndex("name")));
        this.setImage(cursor.getString(cursor.getColumnIndex("image")));
        this.setPin(cursor.getString(cursor.getColumnIndex("pin")));

    }

    /**
     * Mode 2 builds the values for an insert (including the id), mode 3 for an update;
     * any other mode yields empty values.
     */
    public ContentValues setupContentValues(int mode) {
        ContentValues values = new ContentValues();
        switch (mode) {
            case 2: {
                // Example: a user made with User(name, image) has id -1, so only name, pin and
                // image are written; a user built with id 5 also writes _id 5.
                if (id > -1) {
                    values.put("_id", this.getId());
                }
            }
            // falls through
            case 3:
                values.put("name", this.getName());
                values.put("pin", this.getPin());
                values.put("image", this.getImage());
        }
        return values;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Writes name, pin and image to the row with this id and returns the number of rows changed,
     * which is 0 when no row has that id.
     */
    public int update(SQLiteDatabase db) {
        String selection = "_id =?";
        String[] selectionArgs = {String.valueOf(this.getId())};

        int count =
                db.update(
                        "Users",
                        setupContentValues(3),
                        selection,
                        selectionArgs);

        return count;
    }

}
