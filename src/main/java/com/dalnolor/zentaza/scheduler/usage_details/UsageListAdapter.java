/*
 * Fills one list row per usage entry with the user name, the app or category label, the used time
 * and the limit. Each row also gets a clear button that runs a reset query for that row's profile
 * and id, then requeries the cursor and redraws. getCount and getView read usageList, and
 * setUsageList can replace that list. Labels pass through getAppLabel, which turns a package name
 * into the installed app's label or returns the name unchanged.
 */
package com.dalnolor.zentaza.scheduler.usage_details;

import app.migrate.TimesDatabaseHelper;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.scheduler.db.TimeProviderQueries;

import java.util.ArrayList;

public class UsageListAdapter extends ArrayAdapter<UsageItem> {
    private ArrayList<UsageItem> usageList;
    private Context context;
    private boolean clearEnabled = true;
    private Cursor cursor;

    /**
     * The list goes both to ArrayAdapter and into usageList; only refresh uses the cursor, to
     * requery it.
     */
    public UsageListAdapter(Context context,Cursor cursor, ArrayList<UsageItem> usage) {
        super(context,0, usage);
        this.usageList = usage;
        this.context=context;
        this.cursor=cursor;
    }

    /**
     * getCount and getView read only this field, so the new list drives the rows once
     * notifyDataSetChanged redraws them.
     */
    public void setUsageList(ArrayList<UsageItem> usage) {
        this.usageList = usage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return usageList.size();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old values, so every view below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_time_usage_list, parent, false);
        }
        TextView tv_user = (TextView) convertView.findViewById(R.id.user_id);

        // A null user name shows the default user name string.
        if (usageList.get(position).getUserName() != null) {
            tv_user.setText(usageList.get(position).getUserName());
        } else {
            tv_user.setText(context.getResources().getString(R.string.default_user_name));
        }


        TextView tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
        // A non-null category makes this a category row, labelled by the category name instead of
        // a package.
        boolean isCategory=usageList.get(position).getCategory()==null?false:true;
        String appName = "App::";
        // Without a package name the row keeps the literal prefix, which getAppLabel returns as is
        // unless an installed package matches.
        appName = usageList.get(position).getPackageName()!=null?usageList.get(position).getPackageName():appName;
        TextView tv_app_used_time = (TextView) convertView.findViewById(R.id.tv_used_time);
        tv_app_used_time.setText(usageList.get(position).getUsedTime());

        TextView tv_app_limit = (TextView) convertView.findViewById(R.id.tv_app_limit);
        String sttHtml = "<font color='red'>" + context.getString(R.string.str_no_limits)+"</font>";
        // A null limit shows the no-limits text in red, rendered through Html.fromHtml.
        if(usageList.get(position).getLimit()!=null)
            tv_app_limit.setText(usageList.get(position).getLimit());
        else
        tv_app_limit.setText(Html.fromHtml(sttHtml));

        Button clear = (Button) convertView.findViewById(R.id.btn_clear_usage);
        // Held in finals so the click handler resets exactly this row's profile and column id.
        final long profileId = usageList.get(position).getProfileId();
        final int appId=usageList.get(position).getAppId();

        // For example, a category row with appId 5 gets "Category - Games" if category 5 is named
        // Games, or "Category - 5" if no category has that id.
        String packageName=isCategory?"Category - "+ getCategoryName(appId):appName;
        tv_app_name.setText(getAppLabel(context,packageName));

        // Visibility and the listener are both set on every call, so a recycled row never keeps
        // the previous row's handler.
        clear.setVisibility(clearEnabled ? View.VISIBLE : View.GONE);
        if (clearEnabled) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from the reset or the refresh are printed and swallowed, and the row
                    // stays as it was.
                    try{
                    TimesDatabaseHelper.getDatabase().execSQL(TimeProviderQueries.ResetData.buildAppResetQuery(profileId,appId));
                    refresh();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            });
        } else {
            clear.setOnClickListener(null);
        }
        return convertView;

    }

    /**
     * This takes effect only for rows drawn after the next redraw.
     */
    public void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
    }

    /**
     * Searches the launcher's categories in order; if none matches, it returns the id as text,
     * e.g. 7 becomes "7".
     */
    private String getCategoryName(int categoryId) {
        for (Category category : GlobalDataHolder.getInstance(context).getLauncher().getCategories()) {
            if (category.getId() == categoryId) {
                return category.getName();
            }
        }
        return String.valueOf(categoryId);
    }

    /**
     * Requeries the cursor given at construction, which must not be null, then redraws the rows
     * from usageList.
     */
    public void refresh() {
       cursor.requery();
        notifyDataSetChanged();
    }

    /**
     * Looks up the package with flags 0. If no such app is installed, the lookup error is ignored
     * and the given name is returned unchanged.
     */
    public static String getAppLabel(Context context, String packageName) {
        CharSequence t = packageName;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        if (ai != null) {
            t = pm.getApplicationLabel(ai);
        }
        return t.toString();
    }
}
