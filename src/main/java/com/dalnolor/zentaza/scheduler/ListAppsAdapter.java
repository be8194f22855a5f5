/*
 * Turns a list of launchable activities into ListView rows of label and icon, and shows this app's
 * own entry as the device. The one-argument constructor gets that list from ServiceHelper.
 * getPackageName lets callers map a row position back to the package it shows.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.scheduler.service.ServiceHelper;

import java.util.List;

public class ListAppsAdapter extends ArrayAdapter<ResolveInfo>
{
	private Context context;


	private List<ResolveInfo> apps;
	private PackageManager pm;

	public ListAppsAdapter(Context context )
    {
		this(context,ServiceHelper.getLaunchableActivities(context));
	}

	public ListAppsAdapter(Context context, List<ResolveInfo> apps) {
		super(context, R.layout.listview_apps_item, apps);
		this.context = context;
		this.apps = apps;
		pm =  context.getPackageManager();
	}


	public String getPackageName(int position) {
        // Reads the application's package name, while getView compares the activity's package
        // name.
        return apps.get(position).activityInfo.applicationInfo.packageName;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		LayoutInflater inflater= LayoutInflater.from(context);
		
		// A new row is inflated on every call and convertView is not reused, so each bind builds
		// the row's views again.
		View rowview=inflater.inflate(R.layout.listview_apps_item, parent, false);
		
		TextView textView= (TextView) rowview.findViewById(R.id.id_item_textview);
		ImageView imageView= (ImageView) rowview.findViewById(R.id.id_item_imageview);
		String name;
		Drawable icon;

        // this app's own entry stands for the whole device
        if (apps.get(position).activityInfo.packageName.equals(context.getPackageName()))
        {

            // Both the label and the icon for the device entry come from app resources rather than
            // PackageManager.
            name=context.getResources().getString(R.string.device);
            icon=context.getResources().getDrawable(R.drawable.baseline_phone_android_black_36dp);


        }else
        {
            // loadLabel and loadIcon query PackageManager each time a row is bound.
            name=apps.get(position).activityInfo.applicationInfo.loadLabel(pm).toString();
            icon=apps.get(position).activityInfo.applicationInfo.loadIcon(pm);

        }

		textView.setText(name);
		imageView.setImageDrawable(icon);

		return rowview;
	
	}

}
