/*
 * Builds the list of DayDB entries for a week and deletes the matching schedule rows in the
 * content provider. initDefault makes one DayDB per named weekday, and each one queries the
 * provider for its slots as it is constructed. The first and last named days get weekend colours.
 * Both clearAll variants delete provider rows before emptying the local list.
 * addTimeSlotDBMultiple inserts a profile-wide entry for an app id or category. Provider call
 * failures are logged rather than thrown.
 */
package com.dalnolor.zentaza.scheduler.calendar.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalnolor.zentaza.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import app.util2.AppUtils;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;

public class DayDbList extends ArrayList<DayDB> {

	private static final long serialVersionUID = -2967722990053484224L;

	private static final String logTag = DayDbList.class.getName();

    private void deleteProfileEntries(Context context, long profileId) {
        Uri uri = TimeProviderHelper.profileTimesUri(profileId);
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        	AppUtils.logException("Please, install SchedulerService app", logTag, e);
        }

    }

    private void deleteEntries(Context context, long prfId, String appPackage, String catName) {
        Uri uri;
        // A null catName selects the per-app URI; otherwise the category URI for the same profile
        // and package is used.
        if (catName == null) {
            uri = TimeProviderHelper.appEntryUri(prfId, appPackage);
        } else {
            uri = TimeProviderHelper.categoryEntryUri(prfId, appPackage);
        }

        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        	AppUtils.logException("Please, install SchedulerService app", logTag, e);
        }
    }

    public void addTimeSlotDBMultiple(Context context, long profileId, int appId, String catName) {
        // negative ids are invalid, except the special value -2
        if (appId < 0
                && appId != -2) {
            // Invalid id
            return;
        }

        try {

            Uri uri;

            if (catName == null) {
                uri = TimeProviderHelper.addEntryUri(profileId, appId);
            } else {
                // The category URI takes the id as a string, so -2 is passed on as "-2".
                uri = TimeProviderHelper.addCategoryUri(profileId, String.valueOf(appId));
            }

            try {
                // Empty values are sent because the URI already carries the profile and id.
                context.getContentResolver().insert(uri, new ContentValues());
            } catch (Exception e) {
                AppUtils.logException("addTimeSlotDBMultiple::insert", logTag, e);
            }
        } catch (Exception e) {
            AppUtils.logException("addTimeSlotDBMultiple", logTag, e);
        }
    }

    public void clearAll(Context context, long profileId, String appPackage, String catName) {
        deleteEntries(context, profileId, appPackage, catName);
        // Runs even if the delete failed, since that error is only logged.
        this.clear();
    }

    public void clearAll(Context context, long profileId) {
        deleteProfileEntries(context, profileId);
        this.clear();
    }

    public void selectAll() {
    }

    public void initDefault(Context context, long profileId, String appPackage, String catName) {
        String[] weekDays = new DateFormatSymbols(Locale.getDefault())
                .getShortWeekdays();
        int index = 0;
        for (int i = 0; i < weekDays.length; ++i) {
            String weekDay = weekDays[i];
            if (weekDay == null || weekDay.length() <= 0) {
                continue;
            }
            // index counts only named days, so it runs from 0 to 6 and becomes this DayDB's day
            // value.
            DayDB day = new DayDB(context, weekDay, profileId, appPackage, index, catName);
            // first and last named day are the weekend; (i - index) is the number of skipped entries
            if ((index == 0) || (index == (weekDays.length - 1 - (i - index)))) {
                day.setHeaderColor(context.getResources().getColor(R.color.schedule_header_color_weekend));
                day.setSectionColor(new int[]{R.color.schedule_scetion_color_weekend, R.color.schedule_scetion2_color_weekend});

            } else {
                day.setHeaderColor(context.getResources().getColor(R.color.schedule_header_color_weekday));
                day.setSectionColor(new int[]{R.color.schedule_scetion_color_weekday, R.color.schedule_scetion2_color_weekday});
            }

            this.add(day);
            ++index;
        }

    }

}
