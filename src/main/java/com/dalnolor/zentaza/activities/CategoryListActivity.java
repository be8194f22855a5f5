/*
 * Lists categories as grid rows, each holding a Gallery of app icons. RowAdapter makes one row per
 * entry in app.getCategories(). Each row gets a new IconAdapter that shows one ImageView per entry
 * in app.getApplications(), so every row shows the same icons whatever its category.
 */
package com.dalnolor.zentaza.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;

import app.base.KidsLauncherActivity;

public class CategoryListActivity extends KidsLauncherActivity {
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.category_list);
            gridView = (GridView) findViewById(R.id.grid);
            gridView.setAdapter(new RowAdapter());
        } catch (Exception e) {
            Utility.logError("onCreate", "CategoryListActivity", e);
        }
    }

    /**
     * If the application list cannot be read, the count becomes 0, so the gallery is empty rather
     * than crashing.
     */
    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            try {
                return app.getApplications().size();
            } catch (Exception e) {
                Utility.logError("getCount", "CategoryListActivity", e);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Items here are placeholders: a fresh Object, and id 0 for every position.
            return new Object();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new ImageView on every call without reusing convertView. Every entry in the
            // application list must be a KidsApplication for this cast to succeed.
            ImageView image = new ImageView(CategoryListActivity.this);
            image.setImageDrawable(((KidsApplication) app.getApplications().get(position)).getIcon());
            return image;
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            try {
                return app.getCategories().size();
            } catch (Exception e) {
                Utility.logError("getCount", "CategoryListActivity", e);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, and every row reports the same id, 1.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated afresh for each row with a null parent, so the layout params of the XML
            // root are not applied.
            View rowView = getLayoutInflater().inflate(R.layout.category_list_grid_item, null, false);
            Gallery gallery = (Gallery) rowView.findViewById(R.id.category_list_grid_gallery);
            // Each row gets its own IconAdapter over the same application list.
            gallery.setAdapter(new IconAdapter());
            return rowView;
        }
    }
}
