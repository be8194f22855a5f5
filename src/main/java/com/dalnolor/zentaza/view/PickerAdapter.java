package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one row for each activity that can handle each given PickerItem's intent. If nothing
 * resolves, it shows a single message row instead.
 */
public class PickerAdapter extends ArrayAdapter<PickerAdapter.PickerItem> {

	private Context context;
	private ArrayList<PickerItem> items; //Will include all the repetitions of the apps and will be used by adapter
	private int leftPadding = 4;
	private int drawablePadding = 8;

	//actions is a list of actions to show in the picker
	public PickerAdapter(Context context, PickerItem... actions) {
		// The base layout and text1 id make super.getView return a TextView, which the cast in
		// getView relies on.
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1);

		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		// Compound assignment truncates the float product to int. At density 1.5, 4 becomes 6 and
		// 8 becomes 12.
		leftPadding *= density;
		drawablePadding *= density;

		items = new ArrayList<>();
		//one entry per activity that can handle each action
		for(PickerItem action: actions) {
			Intent intent = action.intent;

			// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
			// implicit startActivity could launch.
			List<ResolveInfo> list= context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for(ResolveInfo info: list) {
				PickerItem newItem = new PickerItem();
				// Every row for an action holds that action's same Intent object.
				newItem.intent = action.intent;
				newItem.type = action.type;
				//These are the attributes being used in the adapter.
				newItem.resolveInfo = info;
				items.add(newItem);
			}
		}
	}

	public ArrayList<PickerItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// Returns 1 on empty so getView can build the message row. getItem must not be called
		// then.
		if(items.size() == 0)
			return 1;
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0 && items.size() == 0) {
			// the base adapter would look up an item that does not exist, so the message row is built here
			TextView empty = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
			empty.setText("No applications found to cotinue this action");
			return empty;
		}
		TextView v = (TextView)super.getView(position, convertView, parent);
		ResolveInfo info = getItem(position).resolveInfo;
		v.setText(info.loadLabel(getContext().getPackageManager()));
		v.setCompoundDrawablesWithIntrinsicBounds(info.activityInfo.loadIcon(getContext().getPackageManager()), null, null, null);
		// Keeps the current top padding but sets right and bottom to 0.
		v.setPadding(leftPadding, v.getPaddingTop(), 0, 0);
		v.setCompoundDrawablePadding(drawablePadding);
		return v;
	}

	@Override
	public PickerItem getItem(int position) {
		// Reads the private list, not the ArrayAdapter storage. That storage stays empty because
		// nothing is added to super.
		return items.get(position);
	}

	public static class PickerItem {
		public Intent intent;
		public int type;
		ResolveInfo resolveInfo;
	}

}
