/*
 * Feeds a RecyclerView grid of launchable apps, optionally mixed with category header cells that
 * are keyed by adapter position in a SparseArray. Binding an app looks up its icon in a shared LRU
 * cache by "package/class". On a miss, a BitmapWorkerTask loads the icon and its palette off the
 * main thread. Meanwhile an AsyncDrawable placeholder in the ImageView holds a weak link to that
 * task, so a recycled view can tell whether a finished load is still its own. applyDrawable then
 * sets the icon over a background tinted with the palette's dominant color.
 */
package com.dalnolor.zentaza.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppsRecyclerCategorizedAdapter extends RecyclerView.Adapter<AppsRecyclerCategorizedAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance. Keys are package and activity names, so
     * each activity has its own cached icon.
     */
    private static LruCache<String, AppDrawable> drawableCache;
    private List<KidsApplication> applications;
    private SparseArray<Category> categories;
    private float iconSize;
    private boolean showCategories;
    private OnApplicationItemClickListener itemClickListener;
    private Context context;
    private static Bitmap placeholderBitmap;

    public interface OnApplicationItemClickListener {
        void onItemClick(KidsApplication component, ViewHolder holder);
    }

    public boolean isShowCategories() {
        return showCategories;
    }

    @Override
    public int getItemCount() {
        // Category cells count only while they are shown; for example, 10 apps and 2 categories
        // give 12 items, or 10 items with categories hidden.
        int count = applications.size();
        if (showCategories) {
            count += categories.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;//default type is app icon
        // Type 0 is an app cell and type 1 a category cell; while categories are hidden, a
        // position that is a category key is still treated as an app.
        if (isCategoryPosition(position) && showCategories) {
            type = 1;
        }

        return type;

    }

    /**
     * A cache hit is applied at once. On a miss the task is started and a placeholder that
     * references it is put in the view. When shouldLoadIcon returns false, the view is already
     * loading this activity and nothing is done.
     */
    public void loadIcon(KidsApplication application, ImageView imageView) {
        if (shouldLoadIcon(application, imageView)) {
            AppDrawable appDrawable = getCachedDrawable(application.getPackageName() + "/"
                    + application.getClassName());
            if (appDrawable != null) {
                applyDrawable(imageView, appDrawable);

            } else {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                task.execute(application);
                // The placeholder must be in the view for onPostExecute to accept the result,
                // because the task checks that the view still points back to it.
                AsyncDrawable asyncDrawable =
                        new AsyncDrawable(context.getResources(), placeholderBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.app_recycler_item, parent, false);
                break;
            // Category cells are 1.5 times the icon size; for example, an iconSize of 96 gives 144
            // px.
            case 1:
                v = inflater.inflate(R.layout.category_recycler__item, parent, false);
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = (int) (iconSize * 1.5);
                layoutParams.height = (int) (iconSize * 1.5);
                v.setLayoutParams(layoutParams);
                break;
            default:


        }


        ViewHolder appViewHolder = new ViewHolder(v);
        // onBindViewHolder branches on this stored type, not on the position.
        appViewHolder.viewType = viewType;

        return appViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        TextView textView = holder.getTextView();
        ImageView imageView = holder.getIconView();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        switch (holder.viewType) {
            case 0:
                layoutParams.width = (int) iconSize;
                layoutParams.height = (int) iconSize;
                imageView.setLayoutParams(layoutParams);
                // With categories shown, the adapter position must be shifted past the headers
                // before indexing applications.
                int appPosition = position;
                if (showCategories) {
                    appPosition = getAppPosition(position);
                }
                final KidsApplication application = applications.get(appPosition);
                textView.setText(application.getTitle());
                holder.setApplication(application);
                // The check box shows only for selected apps while Utility.getIconBackgroundMode returns 0.
                // Otherwise it is hidden, so a recycled holder never keeps an old check.
                if (application.isSelected() && Utility.getIconBackgroundMode(context) == 0)
                {
                    holder.getCheckBox().setChecked(true);
                    holder.getCheckBox().setVisibility(View.VISIBLE);
                } else
                {
                    holder.getCheckBox().setVisibility(View.GONE);
                }
                loadIcon(application, imageView);


                break;
            default:


                // Categories are looked up by adapter position, which is their SparseArray key.
                final Category category = categories.get(position);

                layoutParams.width = (int) (iconSize * 1.5);
                layoutParams.height = (int) (iconSize * 1.5);
                imageView.setLayoutParams(layoutParams);
                // mutate() gives this view its own copy, so setting the color does not recolor
                // every view that shares the resource; a color of 0 becomes white.
                GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.app_background).mutate();
                int color = category.getColorFilter();
                drawable.setColor(color == 0 ? Color.WHITE : color);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackgroundDrawable(drawable);
                } else {
                    imageView.setBackground(drawable);
                }
                imageView.setImageResource(category.getIconResource());
                textView.setText(category.getName());

                break;
        }


    }

    /**
     * Returns the task only while the view shows an AsyncDrawable, and null once the weak
     * reference to the task has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public Drawable getDefaultIcon() {
        // The system's generic app icon, fetched at the launcher's large-icon density.
        Resources res = Resources.getSystem();

        // Get the drawable for the app - or a default if not found.
        return loadDensityDrawable(res, android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Returns -1 for a header cell. Otherwise it subtracts one for each category whose
     * sectionedPosition is at or before the position, and stops at the first later one. This
     * relies on SparseArray keeping keys in ascending order. For example, with headers at 0 and 5,
     * position 3 gives 3 - 1 = app 2 and position 7 gives 7 - 2 = app 5.
     */
    public int getAppPosition(int adapterPosition) {
        if (isCategoryPosition(adapterPosition))
        {return -1;}

        int offSet=0;
        for (int i=0;i<categories.size();i++)
        {
            if (adapterPosition>=categories.valueAt(i).sectionedPosition)
            {offSet--;

            }else{break;}

        }


        return adapterPosition+offSet;
    }

    /**
     * Category positions take the span from layoutManager.getSpanCount(). App positions, and every position
     * while categories are hidden, take one span.
     */
    class AppsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        GridLayoutManager layoutManager;
        AppsRecyclerCategorizedAdapter adapter;

        /**
         * A header spans the whole row so it starts a new line of the grid; each app takes one
         * span.
         */
        @Override
        public int getSpanSize(int position) {
            int spanCount = 1;
            if (adapter.isShowCategories()) {
                if (adapter.isCategoryPosition(position)) {
                    spanCount = layoutManager.getSpanCount();//category view spans the complete width
                } else {
                    if (adapter.isCategoryPosition(position)) {
                        spanCount = layoutManager.getSpanCount();//category view spans the complete width
                    }
                }
            }

            return spanCount;
        }
    }


    /**
     * Loads one activity's icon and palette in the background and fills the cache. It delivers the
     * result to its ImageView only if that view has not been rebound since.
     */
    class BitmapWorkerTask extends AsyncTask<KidsApplication, Void, AppDrawable> {
        private final WeakReference<ImageView> imageViewReference;
        private KidsApplication application = null;
        private Palette palette = null;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Load the app icon in background.
        @Override
        protected AppDrawable doInBackground(KidsApplication... application) {
            // The application is recorded here, on the background thread. Until then it is null,
            // and shouldLoadIcon treats a null as a different app and cancels the task.
            this.application = application[0];
            Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
            mainActivityIntent.setComponent(new ComponentName(this.application.getPackageName(), this.application.getClassName()));
            // Resolves the exact activity named by the package and class; if it cannot be
            // resolved, the default icon is used.
            ResolveInfo launchable = context.getPackageManager().resolveActivity(mainActivityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            Drawable drawable = launchable != null ? getResolveInfoDrawable(launchable) : getDefaultIcon();
            // A palette can be built only from a bitmap, so other drawables leave it null and get
            // no tinted background.
            if (drawable instanceof BitmapDrawable) {
                palette = Palette.from(((BitmapDrawable) drawable).getBitmap()).generate();
            }
            // Stored under the package and activity name while still on the background thread, so
            // later binds hit the cache.
            AppDrawable appDrawable = cacheDrawable(this.application.getPackageName() + "/"
                    + this.application.getClassName(), drawable, palette);
            return appDrawable;
        }

        @Override
        protected void onPostExecute(AppDrawable drawable) {
            // A cancelled task's result is dropped, although it was already cached in
            // doInBackground.
            if (isCancelled()) {
                drawable = null;
            }

            if (imageViewReference != null && drawable != null) {
                final ImageView imageView = imageViewReference.get();
                final AppsRecyclerCategorizedAdapter.BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // A recycled view that now shows another task's placeholder or a final icon no
                // longer points to this task, so the stale result is not shown.
                if (this == bitmapWorkerTask && imageView != null) {
                    applyDrawable(imageView, drawable);
                }
            }
        }
    }

    /**
     * An entry already cached under the key is kept; the caller still gets a new wrapper around
     * the drawable passed in.
     */
    public AppDrawable cacheDrawable(String key, Drawable drawable, Palette palette) {
        AppDrawable appDrawable = new AppDrawable(palette, drawable);
        if (getCachedDrawable(key) == null) {
            drawableCache.put(key, appDrawable);
        }
        return appDrawable;
    }

    public AppDrawable getCachedDrawable(String key) {
        return drawableCache.get(key);
    }


    /**
     * A placeholder bitmap that also carries a weak link to the task loading the real icon.
     * Holding the task weakly lets a finished or dropped task be collected even while the view
     * still shows the placeholder.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    /**
     * Pairs an icon with the palette taken from it; the palette is null for non-bitmap icons.
     */
    public static class AppDrawable {
        Drawable drawable;
        Palette palette;

        public AppDrawable(Palette palette, Drawable drawable) {
            this.palette = palette;
            this.drawable = drawable;
        }
    }

    /**
     * The tinted background is set only when a palette exists; otherwise it is cleared, so a
     * recycled view does not keep the previous item's background.
     */
    private void applyDrawable(ImageView imageView, AppDrawable drawable) {
        imageView.setImageDrawable(drawable.drawable);
        GradientDrawable gradientDrawable;

        if (drawable.palette != null) {
            gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.app_background).mutate();
            gradientDrawable.setColor(drawable.palette.getDominantColor(Color.WHITE));
            imageView.setBackgroundDrawable(gradientDrawable);

        } else {
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Returns false when the view is already loading this same activity. A load for another
     * activity, or one not yet started, is cancelled and a new load is needed.
     */
    public static boolean shouldLoadIcon(KidsApplication application, ImageView view) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(view);

        if (bitmapWorkerTask != null) {
            final KidsApplication bitmapData = bitmapWorkerTask.application;
            // Two loads count as the same only when both the package and the class names match.
            if (bitmapData == null || !bitmapData.getPackageName().equals(application.getPackageName())
                    || !bitmapData.getClassName().equals(application.getClassName())) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the resources for the drawable at the launcher's large-icon density. If it is not found
     * or comes back null, it falls back to getDefaultIcon.
     */
    public Drawable loadDensityDrawable(Resources res, int resource) {

        Drawable drawable = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int densityDpi = am.getLauncherLargeIconDensity();
            drawable = res.getDrawableForDensity(resource, densityDpi);

        } catch (Resources.NotFoundException nfe) {
        }
        if (null == drawable) {
            drawable = getDefaultIcon();
        }
        return drawable;
    }

    public Drawable getResolveInfoDrawable(ResolveInfo info) {
        return getActivityInfoDrawable(info.activityInfo);
    }

    /**
     * The icon resource stays 0 when the app's resources cannot be loaded or the activity has no
     * icon, and the default icon is used instead.
     */
    public Drawable getActivityInfoDrawable(ActivityInfo info) {
        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        int resource = 0;
        if (null != res) {
            resource = info.getIconResource();
        }

        // Get the drawable for the app - or a default if not found.
        if (0 != resource) {
            return loadDensityDrawable(res, resource);
        } else {
            return getDefaultIcon();
        }
    }

    public boolean isCategoryPosition(int position) {
        // A position is a header exactly when the SparseArray has a key for it.
        return categories.get(position) != null;
    }


    /**
     * Looks up its child views lazily and keeps them, so each findViewById runs once per holder. A
     * click passes on the application last bound. Category holders never get setApplication, so
     * for them the application is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private ImageView iconView;
        private TextView textView;
        private KidsApplication application;
        private CheckBox checkBox;
        public int viewType;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            itemView.setOnClickListener(this);
        }


        public void setApplication(KidsApplication application) {
            this.application = application;
        }

        public ImageView getIconView() {
            if (iconView == null) {
                iconView = (ImageView) itemView.findViewById(R.id.app_item_icon);
            }
            return iconView;
        }

        public TextView getTextView() {
            if (textView == null) {
                textView = (TextView) itemView.findViewById(R.id.app_item_txt);
            }
            return textView;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(application, this);
            }
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.app_item_check);
            }
            return checkBox;
        }
    }
}
