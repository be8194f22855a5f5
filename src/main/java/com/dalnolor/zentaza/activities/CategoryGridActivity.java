/*
 * Shows the categories in a grid and returns the tapped one to the caller. onCreate sizes the
 * columns from the screen width, and onItemClick puts the chosen item in an EXTRA_CATEGORY result
 * extra and finishes.
 */
package com.dalnolor.zentaza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.view.CategoryGridAdapter;

import java.io.Serializable;

import app.base.KidsLauncherActivity;

public class CategoryGridActivity extends KidsLauncherActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.category_grid);
            gridView = (GridView) findViewById(R.id.grid);
            float itemWidth = getResources().getDimension(R.dimen.category_grid_item);
            int totalWidthInGrid = getResources().getDisplayMetrics().widthPixels;
            // The division truncates: a 1080 px wide screen with 300 px items gives 3.6, so 3
            // columns.
            int maxNumColumns = (int) (totalWidthInGrid / itemWidth);
            gridView.setColumnWidth((int) itemWidth);
            // Capped by the number of categories, so with 2 categories that screen uses 2 columns.
            int numColumns = Math.min(maxNumColumns, app.getCategories().size());
            gridView.setNumColumns(numColumns);

            // With zero or one column, the width is set to numColumns × itemWidth: one 300 px
            // column gives 300 px, and no categories gives 0.
            if (numColumns <= 1) {
                ViewGroup.LayoutParams layout = gridView.getLayoutParams();
                layout.width = (int) (numColumns * itemWidth);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            }

            gridView.setAdapter(new CategoryGridAdapter(this, app.getCategories()));
            gridView.setOnItemClickListener(this);
        } catch (Exception e) {
            Utility.logError("onCreate", "CategoryGridActivity", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The grid item must be Serializable, or this cast throws.
        intent.putExtra("EXTRA_CATEGORY", (Serializable) gridView.getItemAtPosition(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
