/*
 * Renders editable category rows. Each row has a color ribbon, an icon beside the name, and an
 * edit button that reports the row's category and position to an OnEditClickListener. The category
 * whose id equals selectedId is drawn with a stronger ribbon and black text.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<Category> {
	private Context context;
	private List<Category> categories;
	private long selectedId;
	private OnEditClickListener editListener;

	@Override
	public long getItemId(int position) {
		// Row ids are category ids, so an id stays with its category if the list is reordered.
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		try
		{
		final Category item = categories.get(position);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		
		ImageButton btnEdit = (ImageButton)view.findViewById(R.id.category_item_btn_edit);
		View viewRibbon = view.findViewById(R.id.ribbon_color);
		
		textView.setShadowLayer(10, 0, 0, 0x50000000);	
		// The ribbon background is mutated before tinting, so rows that share that drawable
		// resource keep their own colors.
		Drawable drawable = viewRibbon.getBackground().mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(item.getColorFilter(), PorterDuff.Mode.SRC_IN));
		// The selected row has ribbon alpha 150 and black text; other rows use alpha 75 and text
		// at half opacity (0x80000000).
		if (item.getId() == selectedId)
		{
			drawable.setAlpha(150);
			textView.setTextColor(context.getResources().getColor(android.R.color.black));
		}else
		{
			textView.setTextColor(0x80000000);
		
			drawable.setAlpha(75);
			
		}
		
		// The edit button shows only for editable categories.
		btnEdit.setVisibility(item.isEditable() ? View.VISIBLE: View.GONE);
		// A new listener is made on each bind, so a recycled row reports the category now bound to
		// it.
		btnEdit.setOnClickListener(createEditClickListener(item, position));
		// A focusable button inside a list row stops the ListView from handling clicks on the row
		// itself, so the button is made non-focusable.
		btnEdit.setFocusable(false);
		btnEdit.setFocusableInTouchMode(false);
		// The category icon goes to the left of the name, with no other compound drawables.
		textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResource(), 0, 0, 0);
		}	catch (Exception ex)
		{
		 Utility.logError("getView", "CategoryListAdapter", ex);	
		}
		return view;
		
	}

	private View.OnClickListener createEditClickListener(final Category item, final int position)
	{
		// The listener captures the item and position at bind time and does nothing while no edit
		// listener is set.
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editListener != null)
				{
					editListener.onEditClick(item, position);
				}
			}
		};
	}
	
	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	protected CategoryListAdapter(Context context) {
		super(context, 0);
	}
	
	public interface OnEditClickListener
	{
		public void onEditClick(Category category, int position);
	}
}
