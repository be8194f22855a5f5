/*
 * Splits a list of bookmarks into ViewPager pages, each a GridView of rows times columns cells.
 * layoutPages must run once with a measured container before paging, since it sets the rows, the
 * square cell size, the centring padding and the page count. Until then getCount returns 0.
 * instantiateItem hands each page a slice of the items and a PageGridAdapter that inflates and
 * binds one cell per bookmark. A click on a cell sends its URL to the listener as a query, and
 * destroyItem detaches background drawables before removing a page.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.insets.BookmarkItem;
import app.insets.GridLayoutSettings;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.List;

public class LauncherPagerAdapter extends PagerAdapter implements
        AdapterView.OnItemClickListener {
    /**
     * startIndex and endIndex bound the slice of the page most recently instantiated, and are
     * overwritten on each call.
     */
    int endIndex;
    int[] colors = {Color.RED, Color.GREEN};
    /**
     * Added to every page's start index. It stays 0 in this class.
     */
    int baseOffset = 0;
    private Context context;
    private ArrayList<BookmarkItem> items;
    private LauncherWebsiteFragment.SearchQueryListener pageListener = null;
    /**
     * The item count given at construction. PageGridAdapter sizes its pages from this value, not
     * from items.size().
     */
    private int itemCount;
    private int columns;
    private int rows;
    private int rowHint;
    private int paddingX;
    private int paddingY;
    private int cellWidth;
    private int cellHeight;
    private int gridPadding;
    private int pageCount = 0;
    private boolean initialized = false;
    private LauncherTheme theme;
    int startIndex;


    public LauncherPagerAdapter(Context context, GridLayoutSettings layout, ArrayList<BookmarkItem> items,
                                 int count, LauncherWebsiteFragment.SearchQueryListener listener,
                                 LauncherTheme theme) {
        this.context = context;
        this.columns = layout.columnCount;
        this.rowHint = layout.selectedPosition;
        this.itemCount = count;
        this.theme = theme;
        this.items = items;
        this.pageListener = listener;
    }

    /**
     * Screen size buckets large and above count as tablet.
     */
    public static boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        unbindView(view);
        container.removeView(view);
    }


    /**
     * Walks the view tree depth-first and clears each background's callback so the drawables stop
     * referring to the removed views.
     */
    private void unbindView(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindView(((ViewGroup) view).getChildAt(i));
        }
    }

    public void layoutPages(ViewGroup container, int itemTotal) {
        // Runs only once, so later calls with a different itemTotal do not change the page count
        // or the sizes.
        if (!initialized) {
            // Square cells that fit the container; the leftover space is split into padding to centre the grid
            cellWidth = container.getMeasuredWidth() / columns;
            rows = (int) Math.round((container.getMeasuredHeight() / (double) cellWidth));
            // Rounding gives 0 rows when the container is less than half a cell high, and clamping
            // to 1 keeps the height division below from dividing by zero.
            rows = rows == 0 ? 1 : rows;
            cellHeight = cellWidth;
            // Shrinks cells so all rows fit the height. For example, width 1080, height 1500 and 4
            // columns give cellWidth 270, then rows = round(5.56) = 6, then min(270, 250) = 250,
            // which leaves paddingX 40 and paddingY 0.
            cellWidth = Math.min(cellWidth, container.getMeasuredHeight() / rows);
            cellHeight = cellWidth;

            int widthfinal = cellWidth * columns;
            paddingX = (container.getMeasuredWidth() - widthfinal) / 2;
            int heightfinal = cellHeight * rows;
            paddingY = (container.getMeasuredHeight() - heightfinal) / 2;
            // On tablets each cell gets an eighth of its width, rounded up, as inner padding: a
            // 250 cell gets 32.
            gridPadding = isTablet(context) ? ((int) Math.ceil(cellWidth / 8.0)) : 0;
            initialized = true;
            // Rounds up so a partial last page still exists: 25 items at 24 per page give 2 pages.
            pageCount = (int) Math.ceil(itemTotal / (double) (rows * columns));
        }

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = new GridView(context);
        // Page 2 with 6 rows and 4 columns starts at 48 and ends at 72, and the end is clamped to
        // items.size() for the last page.
        startIndex = position * rows * columns + baseOffset;
        endIndex = startIndex + rows * columns;

        if (items.size() < endIndex) {
            endIndex = items.size();
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setNumColumns(columns);
        view.setColumnWidth(cellWidth);
        // subList is a view over items, so a page reads the bookmarks as they are when a cell
        // binds.
        PageGridAdapter adapter = new PageGridAdapter(position, items.subList(startIndex, endIndex));
        view.setAdapter(adapter);
        // The padding from layoutPages centres the block of cells inside the page.
        view.setPadding(paddingX, paddingY, paddingX, paddingY);
        view.setOnItemClickListener(this);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the GridView itself as the page key.
        return view == object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageListener != null) {
            TextView description = (TextView) view.findViewById(R.id.description);
            // Sends the bookmark URL as a query only when a listener was supplied.
            pageListener.onQuery(items.get(position).url);
        }
    }

    public void reset() {

    }


    class PageGridAdapter extends BaseAdapter {
        private List<BookmarkItem> pageItems;
        int pageIndex;

        PageGridAdapter(int position, List<BookmarkItem> subList) {
            pageIndex = position;

            this.pageItems = subList;

        }

        @Override
        public int getCount() {
            // With 25 items and 24 per page, page 0 ends at 24 and shows 24 cells, while page 1
            // ends at 48 and shows 24 - (48 - 25) = 1 cell.
            if (itemCount == 0) {
                return 0;
            }
            int final_item = (pageIndex + 1) * columns * rows;
            if (final_item < itemCount) {
                return columns * rows;
            } else {
                return (columns * rows) - (final_item - itemCount);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and ignores the recycled convertView.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_image_grid_view_round, parent, false);
            convertView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
            convertView.setMinimumHeight(cellHeight);

            RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.content);
            android.widget.ImageView img = (android.widget.ImageView) convertView.findViewById(R.id.image);
            TextView descriptionLabel = (TextView) convertView.findViewById(R.id.description);
            TextView label = (TextView) convertView.findViewById(R.id.title);
            if (theme != null) {
                // Without a theme, the title keeps the layout's text colour.
                label.setTextColor(Utility.getTextColor(context, new AppColorScheme(theme.palette)));
            }

            // Each cell gets its own click handler, which records a page view before sending that
            // cell's URL.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageListener != null) {

                        Utility.trackPageView("/LauncherWebsiteGridClicked", context.getApplicationContext());
                        pageListener.onQuery(pageItems.get(position).url);
                    }
                }
            });
            bindItem(img, label, position);
            return convertView;
        }

        public void bindItem(android.widget.ImageView image, TextView text, int position) {
            // Any exception while binding is printed and swallowed, so a bad bookmark leaves its
            // cell partly filled instead of ending the app.
            try {
                if (pageItems.get(position).isFolder) {
                    if (text != null) {
                        text.setText(R.string.Folder);
                    }
                    image.setImageResource(R.drawable.ic_folder);
                } else {

                    if (pageItems.get(position).icon != null) {
                        // If the bytes cannot be decoded, BitmapFactory returns null and the image
                        // view is left without a bitmap.
                        Bitmap draw = BitmapFactory.decodeByteArray(pageItems.get(position).icon, 0, pageItems.get(position).icon.length);
                        image.setImageBitmap(draw);
                    } else {
                        // A bookmark without an icon gets a letter icon built from its title.
                        image.setImageDrawable(Utility.getLetterIcon(context, pageItems.get(position).title));
                    }
                    text.setText(pageItems.get(position).title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
