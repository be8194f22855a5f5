/*
 * Shows bookmarked websites as a pager of equal-sized grid pages, and sends a tapped item's URL to
 * the search listener. The host must call computeLayout with the measured container first. That
 * call fixes the cell size, the number of rows, the padding and the page count, and it runs only
 * once. instantiateItem then builds one GridView per page from a slice of gridItems, and the inner
 * GridAdapter binds each cell's icon and title. The title colour follows the app's title-colour
 * setting and the wallpaper palette.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.utils.PageSettings;
import app.insets.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

public class WebsitePagesAdapter extends PagerAdapter implements  AdapterView.OnItemClickListener{

    private Context context;
    private ArrayList<BookmarkItem> gridItems;
    private int rowCount;
    private int itemCount;
    private int columns;
    private WallpaperPalette palette;
    private int cellSize;
    private int storedCount;
    private int pageCount = 0;
    private int horizontalPadding;
    private int verticalPadding;
    private int itemPadding;
    private int itemHeight;
    private boolean layoutComputed = false;
    private LauncherWebsiteFragment.SearchQueryListener clickListener = null;
    private WebsitePagesAdapter.StartPageAdapterCreateListener createListener = null;
    int[] colors = new int[]{Color.RED, Color.GREEN};

    int pageStart, pageEnd;

    int startOffset = 0;
    int itemOffset = 0;

    public WebsitePagesAdapter(Context context, PageSettings pageSettings, ArrayList<BookmarkItem> gridItems, int count, final LauncherWebsiteFragment.SearchQueryListener clickListener, WallpaperPalette palette) {
        this.context = context;
        this.columns = pageSettings.columns;
        this.storedCount = pageSettings.limit;
        this.itemCount = count;
        this.palette = palette;
        this.gridItems = gridItems;
        this.clickListener = clickListener;

    }


    /**
     * Takes the URL from the full gridItems list at the position the grid reports, and passes it
     * to the query listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (clickListener != null) {
            TextView tv = view.findViewById(R.id.description);

            clickListener.onQuery(gridItems.get(position).url);
        }
    }

    /**
     * Walks the view tree depth-first and clears each background drawable's callback, so the
     * drawables stop referring to a page that is being removed.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Stays 0 until computeLayout has run, so the pager shows no pages before then.
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    public void refresh() {

    }

    // Sizes the square cells to fit the container and derives the number of pages, once.
    public void computeLayout(ViewGroup container, int totalItemCount) {
        // Later calls are ignored, so a later size change or a new item count does not resize the
        // grid. Example: width 1080, height 700 and 4 columns give cellSize 270 and rows
        // round(2.59) = 3. cellSize then shrinks to min(270, 233) = 233, horizontalPadding is
        // (1080-932)/2 = 74 and verticalPadding is 0.
        if (!layoutComputed) {
            cellSize = container.getMeasuredWidth() / columns;
            rowCount = (int) Math.round((double) container.getMeasuredHeight() / (double) cellSize);
            // A container shorter than half a cell would round to 0 rows, which would later make
            // the height division divide by zero.
            rowCount = rowCount == 0 ? 1 : rowCount;
            cellSize = Math.min(cellSize, container.getMeasuredHeight() / rowCount);
            itemHeight = cellSize;
            horizontalPadding = (container.getMeasuredWidth() - (cellSize * columns)) / 2;
            verticalPadding = (container.getMeasuredHeight() - (cellSize * rowCount) ) / 2;
            int padding = 0;
            if (isLargeScreen(context)) {
                // Insets each cell by an eighth of its size, rounded up, on large screens only: a
                // 233 px cell gets 30 px.
                padding = (int) Math.ceil((double) cellSize / (double) 8);
            }
            this.itemPadding = padding;

            this.layoutComputed = true;
            // With 25 items on 3x4 pages this gives ceil(25/12) = 3 pages.
            this.pageCount = (int) Math.ceil((double) totalItemCount / ((double) rowCount * (double) columns));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(context);
        // Example with 3 rows, 4 columns and 25 items: page 2 starts at 24, its end of 36 is
        // clamped to 25, and the page gets a one-item sublist.
        pageStart = position * rowCount * columns + startOffset;
        pageEnd = pageStart + rowCount * columns;
        if (gridItems.size() < pageEnd) {
            pageEnd = gridItems.size();
        }
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(columns);
        gridView.setColumnWidth(cellSize);
        // The sublist is a view of gridItems, so the page sees changes made to that list.
        GridAdapter adapter = new GridAdapter(position, gridItems.subList(pageStart, pageEnd));
        gridView.setAdapter(adapter);
        gridView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        gridView.setOnItemClickListener(this);

        container.addView(gridView);
        // Advances itemOffset by one page for each instantiateItem call.
        itemOffset += rowCount * columns;
        // The GridView itself is the page key, which is why isViewFromObject compares by identity.
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        unbindDrawables(view);
        container.removeView(view);
    }
    /**
     * Masking keeps only the screen-size bits, so both large and xlarge layouts qualify.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public interface StartPageAdapterCreateListener {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class GridAdapter extends BaseAdapter {
        int pageIndex;
        private List<BookmarkItem> items;

        GridAdapter(int pageIndex, List<BookmarkItem> items) {
            this.pageIndex = pageIndex;
            this.items = items;
        }

        @Override
        public int getCount() {
            // The count uses the item count passed to the constructor, not the size of this page's
            // sublist. Example with itemCount 25, 3 rows and 4 columns: page 0 ends at 12 < 25 and
            // shows 12 cells. Page 2 ends at 36 and shows 12 - (36-25) = 1.
            if (itemCount == 0) {
                return 0;
            }
            int endPosition = (pageIndex + 1) * columns * rowCount;
            if (endPosition < itemCount) {
                return columns * rowCount;
            } else {
                int itemsInLastPage = columns * rowCount - (endPosition - itemCount);
                return itemsInLastPage;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            // A fresh cell is inflated on every call and convertView is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.item_image_grid_view_round, parent, false);
            view.setPadding(itemPadding, itemPadding,itemPadding, itemPadding);
            view.setMinimumHeight(itemHeight);

            RelativeLayout content = view.findViewById(R.id.content);

            ImageView imageView = view.findViewById(R.id.image);
            final TextView textView = view.findViewById(R.id.description);
            TextView tvTitle = view.findViewById(R.id.title);
            // Without a palette the title keeps the colour set by the layout.
            if(palette!=null)
            tvTitle.setTextColor(resolveTitleColor(context,palette));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        Utility.trackEvent("/LauncherWebsiteGridClicked", context.getApplicationContext());
                        // Indexes this page's sublist, so position is local to the page.
                        clickListener.onQuery(items.get(position).url);
                    }
                }
            });

            bindItem(imageView,tvTitle, position);
            return view;

        }
        /**
         * Reads the user's title-colour setting. "Auto" takes the wallpaper's dominant colour.
         * "Dark" takes the theme's textColorPrimary from AppTheme, and any other value takes
         * textColorPrimaryInverse. Any exception is logged and black is returned.
         */
        private int resolveTitleColor(Context context, WallpaperPalette mPalette) {
            int titleColor = Color.BLACK;
            try {
                Resources res = context.getResources();
                String color = Utility.getAppTitleTextColorStyle(context);

                if (color.equals(res.getString(R.string.app_title_text_color_auto))) {

                    titleColor = palette.getDominantColor();

                } else {

                    int attr = android.R.attr.textColorPrimary;
                    if (color.equals(res.getString(R.string.app_title_text_color_dark))) {
                        attr = android.R.attr.textColorPrimary;
                    } else {
                        attr = android.R.attr.textColorPrimaryInverse;
                    }
                    TypedArray arr =
                            context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{attr});

                    titleColor = arr.getColor(0, Color.BLACK);

                    // The styled-attribute array must be recycled once the colour has been read.
                    arr.recycle();
                }
            }catch (Exception e){
                Utility.logError("getTextCOlor","WebsitePagesAdapter",e);
            }
            return  titleColor;
        }
        /**
         * Websites show their stored icon bytes decoded as a bitmap, or a drawable built from the
         * title when there are none. Folders show a fixed label and folder icon. An exception is
         * only printed, so the cell keeps whatever it showed before.
         */
        public void bindItem(ImageView imageView,TextView textView, int position) {

            try {
                if (!items.get(position).isFolder) {
                    if (items.get(position).icon != null) {
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(items.get(position).icon, 0, items.get(position).icon.length));
                    } else {
                        imageView.setImageDrawable(Utility.getTitleDrawable(context, items.get(position).title));
                    }
                    textView.setText(items.get(position).title);

                } else {


                    if (textView != null) {
                        textView.setText(R.string.Folder);
                    }
                    imageView.setImageResource(R.drawable.ic_folder);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
