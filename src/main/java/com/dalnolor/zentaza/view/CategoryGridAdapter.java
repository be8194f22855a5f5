/*
 * Shows Category objects as grid cells, each painted with its category's colour and icon. The list
 * is passed to ArrayAdapter, which supplies getCount, and is also kept here for getItem and
 * getView.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import java.util.List;

public class CategoryGridAdapter extends ArrayAdapter<Category> {
    private Context context;
    private long lastItemId = -1;
    private List<Category> categories;


    public CategoryGridAdapter(Context context, List<Category> categories) {
        super(context, R.layout.category_grid_item, android.R.id.text1, categories);
        this.context = context;
        this.categories = categories;
    }


    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the category's own id, not from the position.
        return this.getItem(position).getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or recycles the row and fills text1 from the item; colour and icon are
        // applied on top.
        View row = super.getView(position, convertView, parent);
        try {
            ImageView imageView = (ImageView) row.findViewById(R.id.category_grid_item_icon);
            Category category = categories.get(position);
            row.setBackgroundColor(category.getColorFilter());
            imageView.setImageResource(category.getIconDrawableResource());
        } catch (Exception e) {
            Utility.logError("getView", "CategoryGridAdapter", e);
        }
        return row;
    }


}
