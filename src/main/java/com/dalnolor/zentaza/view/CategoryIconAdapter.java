/*
 * Gives a picker one ImageView per emoji icon resource.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

/**
 * Lists the icon resource ids in KidsLauncher.emojiIcons. The item id is the position.
 */
public class CategoryIconAdapter extends BaseAdapter {
	private Context context;

	@Override
	public int getCount() {
		return KidsLauncher.emojiIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return KidsLauncher.emojiIcons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is ignored, so no state from a recycled
		// view can carry over.
		ImageView icon = new ImageView(parent.getContext());
		try
		{
		icon.setImageResource(KidsLauncher.emojiIcons[position]);
		}catch (Exception e)
		{
			  // On failure the empty ImageView is still returned, so the grid keeps its cell
			  // count.
			  Utility.logError("getView", "CategoryIconAdapter", e);	
		}
		return icon;
	}

}
