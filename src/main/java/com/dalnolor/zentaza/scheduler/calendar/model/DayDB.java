/*
 * Extends Day with a profile id, app package, day index and optional category name, and mirrors
 * slot changes into a content provider through URIs from TimeProviderHelper. The constructor loads
 * existing slots by querying the provider, using the app URI when catName is null and the category
 * URI otherwise. addTimeSlotDB and removeTimeSlotDB update the in-memory list first, then issue
 * the matching insert or delete. Provider failures are logged, not thrown, so the list can hold
 * changes the provider did not record.
 */
package com.dalnolor.zentaza.scheduler.calendar.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util2.AppUtils;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;

public class DayDB extends Day {

    private static final long serialVersionUID = -1882529967351790292L;

    private String appPackage;
    private int day;
    private long prfId;
    private String catName;


    public DayDB(Context context, String label, long prfId, String appPackage, int day, String catName) {
        super(label);

        this.prfId = prfId;
        this.appPackage = appPackage;
        this.day = day;
        this.catName = catName;
        // Runs after the fields are set because the query URI is built from prfId, appPackage, day
        // and catName.
        readFromDb(context);
    }

    public void addTimeSlotDB(Context context, TimeSlot rslot, String catName) {
        // The provider insert below is issued even when the parent skipped this slot as a
        // duplicate.
        super.addTimeSlot(rslot);

        Uri uri;
        // Tests the catName argument, not the field, so the URI kind can differ from the one used
        // when loading.
        if (catName == null) {
            uri = TimeProviderHelper.timeRangeUri(prfId, appPackage, day, rslot.startHour,
                    rslot.startMinute, rslot.endHour, rslot.endMinute);
        } else {
            uri = TimeProviderHelper.categoryTimeRangeUri(prfId, appPackage, day, rslot.startHour,
                    rslot.startMinute, rslot.endHour, rslot.endMinute);
        }

        try {
            // All slot data travels in the URI, so the ContentValues are empty.
            context.getContentResolver().insert(uri, new ContentValues());
        } catch (Exception e) {
            AppUtils.logException("Please, install SchedulerService app", "TimerUI", e);
        }
    }

    public int getDay() {
        return day;
    }

    protected void readFromDb(Context context) {
        Uri uri;

        if (catName == null) {
            uri = TimeProviderHelper.appTimeUri(prfId, appPackage, day);
        } else {
            uri = TimeProviderHelper.categoryTimesUri(prfId, appPackage, day);
        }

        Cursor cursor = null;
        try {
            String from[] = new String[]{"hourStart", "minuteStart", "hourEnd", "minuteEnd"};
            cursor = context.getContentResolver().query(uri, from, null, null, null);
            // If the query returns null, this call throws into the catch and the day stays without
            // loaded slots.
            while (cursor.moveToNext()) {
                TimeSlot rslot = new TimeSlot();
                rslot.startHour = cursor.getInt(cursor.getColumnIndex("hourStart"));
                rslot.startMinute = cursor.getInt(cursor.getColumnIndex("minuteStart"));
                rslot.endHour = cursor.getInt(cursor.getColumnIndex("hourEnd"));
                rslot.endMinute = cursor.getInt(cursor.getColumnIndex("minuteEnd"));
                // Added straight to the list without the duplicate check; position stays 0 because
                // the query does not fetch it.
                this.timeSlots.add(rslot);
            }
            
            cursor.close();
        } catch (Exception e) {
        	AppUtils.logException("Please, install SchedulerService app", "TimerUI", e);
        } finally{
        	if (cursor!=null) cursor.close();
        }
    }

    public void removeTimeSlotDB(Context context, TimeSlot rslot, String catName) {
        // The local removal happens first, so a failed provider delete still leaves the slot gone
        // from this object.
        super.removeTimeSlot(rslot);

        Uri uri = null;
        if (catName == null) {
            uri = TimeProviderHelper.timeRangeUri(prfId, appPackage, day, rslot.startHour, rslot.startMinute, rslot.endHour, rslot.endMinute);
        } else {
            uri = TimeProviderHelper.categoryTimeRangeUri(prfId, appPackage, day, rslot.startHour,
                    rslot.startMinute, rslot.endHour, rslot.endMinute);
        }
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        	AppUtils.logException("Please, install SchedulerService app", "TimerUI", e);
        }
    }

}
