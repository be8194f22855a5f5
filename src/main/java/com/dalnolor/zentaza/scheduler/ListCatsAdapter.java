/*
 * Shows the launcher's categories as one row of text per name. getCategory maps a row position
 * back to its Category object.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.Category;

import java.util.List;

public class ListCatsAdapter extends ArrayAdapter<Category>
{
	private Context context;

	private List<Category> categories;
	public Category getCategory(int position) {
		return categories.get(position);
	}


	public ListCatsAdapter(Context context )
    {
		// This is the app-level GlobalDataHolder from com.dalnolor.zentaza, not the scheduler
		// class of the same name.
		this(context,GlobalDataHolder.getInstance(context).getLauncher().getCategories());
	}

	public ListCatsAdapter(Context context, List<Category> categories) {
		// The layout passed to super is used only by ArrayAdapter's own view building; getView
		// inflates listview_cats_item instead.
		super(context, R.layout.listview_apps_item, categories);
		this.context = context;
        this.categories = categories;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		LayoutInflater inflater= LayoutInflater.from(context);
		
		// A new row is inflated on every call, so convertView is not reused.
		View rowview=inflater.inflate(R.layout.listview_cats_item, parent, false);
		
		TextView textView= (TextView) rowview.findViewById(R.id.id_item_textview);

        textView.setText(categories.get(position).getName());

		return rowview;
	
	}

}
