/*
 * Renders categories from its own list as list rows. Each row's text background is tinted with the
 * category color, and the category whose id equals selectedId is drawn stronger.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import java.util.List;

/**
 * The Class CategoryAdapter.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {
	
	/** The context. */
	private Context context;
	
	/** The categories. */
	private List<Category> categories;
	
	/** The selected id. */
	private long selectedId;
	
	@Override
	public long getItemId(int position) {
		// Item ids come from the category ids, not from positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The base class builds or reuses the row, and the code below only restyles it.
		View view = super.getView(position, convertView, parent);
		try
		{
		Category item = categories.get(position);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		textView.setShadowLayer(10, 0, 0, 0x50000000);	
		// mutate() keeps the tint and alpha on this row from spreading to other rows that share
		// the background.
		Drawable drawable = textView.getBackground().mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(item.getColorFilter(), PorterDuff.Mode.SRC_IN));
		// The selected row gets background alpha 150 and black text. The others get alpha 75 and
		// black text at half opacity (0x80).
		if (item.getId() == selectedId)
		{
			drawable.setAlpha(150);
			textView.setTextColor(context.getResources().getColor(android.R.color.black));
		}else
		{
			textView.setTextColor(0x80000000);
		
			drawable.setAlpha(75);
			
		}
		
		}	catch (Exception ex)
		{
		 // A failure while styling is logged, and the row is returned as the base class built it.
		 Utility.logError("getView", "CategoryAdapter", ex);	
		}
		return view;
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	protected CategoryAdapter(Context context) {
		super(context, 0);
	}
}
