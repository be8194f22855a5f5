/*
 * Pages a list of bookmark items into fixed-size grids, one GridView per ViewPager page, and
 * forwards the url of a tapped bookmark to a search listener. layoutPages must run once, after the
 * container has been measured, before any page is built: it computes the cell size, rows, insets,
 * gutter and page count that getCount, instantiateItem and the inner GridItemAdapter all read.
 * instantiateItem cuts each page's slice out of the shared items list with subList and hands it to
 * a new GridItemAdapter. That adapter sizes its own cell count from totalCount rather than from
 * the slice.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.insets.BookmarkItem;
import com.dalnolor.zentaza.utils.PageSettings;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.List;

public class LauncherGridPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private int pageCount = 0;
    /**
     * Cell edge in pixels; after layoutPages it equals cellHeight, so cells are square.
     */
    private int cellSize;
    private int cellHeight;
    private int gutter;
    /**
     * Grid rows per page, computed in layoutPages from the measured height; stays 0 until then,
     * which leaves pageCount at 0.
     */
    private int rows;
    private int columns;
    /**
     * Set once the first layoutPages call succeeds; later calls return without recomputing, even
     * if the container size or item count has changed.
     */
    private boolean laidOut = false;
    private AppColorScheme theme;
    /**
     * Horizontal and vertical padding that centres the grid of cells inside the container.
     */
    private int insetX;
    private int insetY;
    private ArrayList<BookmarkItem> items;
    /**
     * Item count supplied by the caller, used by GridItemAdapter.getCount to size the last page
     * instead of items.size().
     */
    private int totalCount;
    /**
     * Slice bounds of the most recently instantiated page; they are overwritten by every
     * instantiateItem call.
     */
    int pageStart;
    int pageEnd;
    /**
     * Added to every page's start index, so a non-zero value shifts all pages forward in items.
     */
    int startOffset = 0;
    private LauncherWebsiteFragment.SearchQueryListener listener=null;
    int[] colors = {Color.RED, Color.GREEN};
    private int gridRows;


    /**
     * True when the configuration's screen-size bits are LARGE or XLARGE; only then do cells get a
     * gutter.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public LauncherGridPagerAdapter(Context context, PageSettings gridSpec, ArrayList<BookmarkItem> data, int totalCount, LauncherWebsiteFragment.SearchQueryListener listener, AppColorScheme selectedVideoTheme) {
        this.context = context;
        this.columns = gridSpec.columns;
        this.gridRows=gridSpec.limit;
        this.theme = selectedVideoTheme;
        this.items = data;
        this.totalCount = totalCount;
        this.listener=listener;
    }

    /**
     * Walks the view tree and detaches each background drawable's callback before a page is
     * dropped, so the drawables no longer point back at the removed views.
     */
    private void recycleView(View v) {
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                recycleView(((ViewGroup) v).getChildAt(i));
        }

    }

    /**
     * Example: width 1000, height 900, 4 columns gives cellSize 250 and rows round(3.6) = 4.
     * cellHeight is then min(250, 225) = 225, insetX is (1000 - 900) / 2 = 50, insetY is 0, and 30
     * items give ceil(30 / 16) = 2 pages.
     */
    public void layoutPages(ViewGroup container, int itemNum) {
        if (!laidOut) {
            // First see how many rows will fit at the minimum cell size
            cellSize = container.getMeasuredWidth() / columns;
            rows = (int) Math.round((double) container.getMeasuredHeight() / (double) cellSize);
            // A container shorter than half a cell would round to 0 rows; forcing 1 keeps the
            // later divisions and the page count meaningful.
            if (rows == 0)
                rows = 1;

            // Now see how big we can make the cells and still fit them all
            cellHeight = Math.min(cellSize, container.getMeasuredHeight() / rows);
            cellSize = cellHeight;

            insetX = (container.getMeasuredWidth() - cellSize * columns) / 2;
            insetY = (container.getMeasuredHeight() - cellHeight * rows) / 2;
            // On tablets the gutter is an eighth of a cell, rounded up (225 / 8 = 28.125 gives 29
            // px of padding per side).
            gutter = isTablet(context) ? (int) Math.ceil(cellSize / 8f) : 0;
            laidOut = true;

            // Work out the number of pages needed
            pageCount = (int) Math.ceil((double) itemNum / (double) (rows * columns));
        }
    }

    public void onDataChanged() {
    }

    /**
     * Clears drawable callbacks in the page's view tree before removing the GridView that
     * instantiateItem returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        recycleView(view);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(context);

        // Example: with 16 cells per page, position 1 and startOffset 0 start at index 16; 30
        // items clamp the end to 30. If pageStart exceeds items.size(), subList throws.
        pageStart = (position * (rows * columns)) + startOffset;

        // The end index is one page of cells after the start index, so it follows position. It is
        // clamped so subList never passes the end of items.
        pageEnd = pageStart + (rows * columns);
        if (items.size()<pageEnd)
        {
            pageEnd = items.size();
        }

        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setNumColumns(columns);
        grid.setColumnWidth(cellSize);
        // The slice is a view of items, not a copy, so changes to items after this call show
        // through in the page.
        grid.setAdapter(new GridItemAdapter(position, items.subList(pageStart, pageEnd)));
        grid.setPadding(insetX, insetY, insetX, insetY);
        // Grid item taps go to onItemClick below; each cell view also gets its own click listener
        // in getView.
        grid.setOnItemClickListener(this);

        container.addView(grid);

        return grid;
    }

    /**
     * The GridView itself is both the page view and the key object returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        if(listener!=null)
        {

            TextView desc = (TextView) view.findViewById(R.id.description);
            // The url is read from the full items list at the grid position i, and only when a
            // listener is set.
            listener.onQuery(items.get(i).url);
        }
    }

    /**
     * Supplies the cells of one page; items here is the page slice, and pageIndex is used only to
     * work out how many cells this page shows.
     */
    class GridItemAdapter extends BaseAdapter {
        private List<BookmarkItem> items;
        int pageIndex;

        GridItemAdapter(int pageIndex, List<BookmarkItem> data) {
            this.pageIndex = pageIndex;
            items = data;
        }

        public void bindItem(ImageView imgView, TextView title, int position) {
            try {
                // Bookmarks show their stored icon bytes decoded as a bitmap, or a letter icon
                // built from the title when none is stored; folders get a fixed label and folder
                // icon.
                if (items.get(position).isFolder == false) {
                    if (items.get(position).icon != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(items.get(position).icon, 0, items.get(position).icon.length);
                        imgView.setImageBitmap(bm);
                    } else {

                        imgView.setImageDrawable(Utility.getLetterIcon(context, items.get(position).title));
                    }
                    title.setText(items.get(position).title);
                } else {
                    if (title != null)
                        title.setText(R.string.Folder);
                    imgView.setImageResource(R.drawable.ic_folder);
                }
            } catch (Exception x) {
                // Any exception while binding is printed and swallowed, so a cell may be left with
                // partial content.
                x.printStackTrace();
            }
        }

        @Override
        public int getCount() {

            if (totalCount == 0) {
                return 0;
            }

            // Example: 4 columns × 3 rows = 12 cells and totalCount 30. Pages 0 and 1 see 12 and
            // 24 (< 30) and show 12 cells; page 2 sees 36, overshoots by 6 and shows 12 - 6 = 6.
            int itemsSeenSoFar = (pageIndex + 1) * columns * rows;
            if (itemsSeenSoFar < totalCount) {
                return columns * rows;
            }

            int rowsSeenSoFar = itemsSeenSoFar - totalCount;
            return (columns * rows) - rowsSeenSoFar;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so every call inflates a new cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.item_image_grid_view_round, parent, false);
            view.setPadding(gutter, gutter, gutter, gutter);
            // Cells are at least cellHeight tall, so the rows computed in layoutPages fill the
            // container height.
            view.setMinimumHeight(cellHeight);
            RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);

            ImageView imgView = (ImageView) view.findViewById(R.id.image);
            TextView desc = (TextView) view.findViewById(R.id.description);
            TextView title = (TextView) view.findViewById(R.id.title);

            if (theme != null) {
                title.setTextColor(Utility.getTextColor(context,theme));
            }

            // Uses the page-relative position into this page's slice, logs the tap, and then
            // forwards that bookmark's url.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null)
                    {
                        Utility.logMessageWithContext("/LauncherWebsiteGridClicked",context.getApplicationContext());
                        listener.onQuery(items.get(position).url);
                    }
                }
            });

            bindItem(imgView, title, position);

            return view;
        }
    }
}
