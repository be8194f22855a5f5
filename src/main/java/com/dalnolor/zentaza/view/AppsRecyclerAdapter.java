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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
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
import com.dalnolor.zentaza.model.KidsApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppsRecyclerAdapter extends RecyclerView.Adapter<AppsRecyclerAdapter.ViewHolder> {

    /**
     * This cache is separate from the AppsAdapter cache, with its own 1/8-of-heap limit, so one
     * icon may be held in both.
     */
    private static LruCache<String, AppDrawable> drawableCache;
    private List<KidsApplication> applications;
    private Context context;
    /**
     * This is static like the cache: it is decoded once and then shared by all instances.
     */
    private static Bitmap defaultIcon;
    private float iconSize;

    private OnApplicationItemClickListener clickListener;

    static {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        Utility.logVerbose("cacheSize " + cacheSize, "AppsRecyclerAdapter");
        drawableCache = new LruCache<String, AppDrawable>(cacheSize) {

            @Override
            protected int sizeOf(String key, AppDrawable appDrawable) {
                Drawable drawable = appDrawable.drawable;
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap().getByteCount() / 1024;
                } else {
                    return (drawable.getBounds().isEmpty() ? drawable.getIntrinsicWidth()
                            : drawable.getBounds().width())
                            * (drawable.getBounds().isEmpty() ? drawable.getIntrinsicHeight()
                            : drawable.getBounds().height()) * 4 / 1024;
                }
            }
        };

    }

    /**
     * Constructor
     *
     * @param context
     *            current context
     * @param applications
     *            Applications to display.
     * @param iconSize
     *            the icon size
     */
    public AppsRecyclerAdapter(Context context, List<KidsApplication> applications, float iconSize) {
        if (defaultIcon == null) {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.ic_launcher_home);
            defaultIcon = drawable.getBitmap();
        }
        this.context = context;
        this.applications = applications;
        this.iconSize = iconSize;
    }

    public void setClickListener(OnApplicationItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_recycler_item,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // type is the view type, not an adapter position. With no getItemViewType override in this
        // class it is 0.
        viewHolder.position = type;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TextView textView = viewHolder.getTextView();
        ImageView imageView = viewHolder.getIconView();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // The float size is truncated, so 95.7 becomes 95.
        layoutParams.width = (int) iconSize;
        layoutParams.height = (int) iconSize;
        imageView.setLayoutParams(layoutParams);

        KidsApplication application = applications.get(i);
        // The holder keeps the bound item so click callbacks report the item currently shown.
        viewHolder.setApplication(application);
        textView.setText(application.getTitle());
        // The checkbox is shown only for selected items in mode 0. Other items hide it, so its
        // checked state is never cleared.
        if (application.isSelected()
                && Utility.getIconBackgroundMode(context) == 0) {
            viewHolder.getCheckBox().setChecked(true);
            viewHolder.getCheckBox().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCheckBox().setVisibility(View.GONE);
        }
        loadIcon(application, imageView);

    }

    public void loadIcon(KidsApplication application, ImageView imageView) {
        // Same flow as AppsAdapter.loadIcon: an equal pending load leaves the view as it is, and a
        // cache hit applies at once.
        if (shouldStartLoad(application, imageView)) {
            AppDrawable appDrawable = getCachedDrawable(application.getPackageName() + "/"
                    + application.getClassName());
            if (appDrawable != null) {
                applyDrawable(imageView, appDrawable);
            } else {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                task.execute(application);
                AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                        defaultIcon, task);

                // The placeholder is set after execute; onPostExecute cannot run before this
                // returns, since both are on the main thread.
                imageView.setImageDrawable(asyncDrawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    /***
     *
     * Child class which extends from {@link BitmapDrawable} to check if the
     * current async task is the latest task being executed based on the image
     * view.
     *
     *
     */
    static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapWorkerTask> taskRef;

        /**
         * @param res
         * @param bitmap
         * @param bitmapWorkerTask
         */
        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        /**
         * Gets the {@link BitmapWorkerTask} used by this drawable.
         *
         * @return
         */
        public BitmapWorkerTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Get the latest {@link BitmapWorkerTask} from the image view.
     *
     * @param imageView
     *            the image view
     * @return the task, or null if the image view holds no loading drawable.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Get the system default application icon.
     *
     * @return the icon
     */
    public Drawable getDefaultIcon() {
        return loadIconForDensity(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Only the first drawable per key is stored; later ones are returned without replacing it.
     */
    public AppDrawable createAppDrawable(String key, Drawable drawable, Palette palette) {
        AppDrawable appDrawable = new AppDrawable(palette, drawable);
        if(getCachedDrawable(key)==null) {
            drawableCache.put(key, appDrawable);
        }
        return appDrawable;
    }

    public AppDrawable getCachedDrawable(String key) {
        return drawableCache.get(key);
    }

    /**
     * Without a palette the background is cleared, so a recycled view does not keep the previous
     * item's background.
     */
    private void applyDrawable(ImageView imageView, AppDrawable drawable) {
        imageView.setImageDrawable(drawable.drawable);
        if (drawable.palette != null) {
            GradientDrawable coloroval = (GradientDrawable) context.getResources().getDrawable(
                    R.drawable.app_background).mutate();
            int color = drawable.palette.getDominantColor(0xFFFFFFFF);
            coloroval.setColor(color);
            imageView.setBackgroundDrawable(coloroval);
        } else {
            imageView.setBackgroundDrawable(null);
        }

    }

    /**
     *
     * AppDrawable used by the LRU cache.
     *
     *
     */
    public static class AppDrawable {

        public AppDrawable(Palette palette, Drawable drawable) {
            this.palette = palette;
            this.drawable = drawable;
        }

        /**
         * The application drawable.
         */
        Drawable drawable;
        /**
         * The application palette.
         */
        Palette palette;

    }

    /**
     *
     * The {@link BitmapWorkerTask} loads the icon for the application and
     * creates {@link AppDrawable} object from it.
     *
     *
     */
    class BitmapWorkerTask extends AsyncTask<KidsApplication, Void, AppDrawable> {

        /**
         * The icon associated with this task.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * the current application.
         */
        private KidsApplication application = null;
        /**
         * The current application palette.
         */
        private Palette palette = null;

        public BitmapWorkerTask(ImageView imageView) {

            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected AppDrawable doInBackground(KidsApplication... params) {
            application = params[0];
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(application.getPackageName(), application.getClassName()));
            ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            Drawable drawable = getAppIcon(info);
            // A palette is only generated for bitmap icons.
            if (drawable instanceof BitmapDrawable) {
                palette = Palette.from(((BitmapDrawable) drawable).getBitmap()).generate();
            }
            // This caches under the package and activity name from the worker thread; androidx
            // LruCache synchronizes access.
            return createAppDrawable(application.getPackageName() + "/"
                    + application.getClassName(), drawable, palette);
        }

        @Override
        protected void onPostExecute(AppDrawable appDrawable) {

            // A cancelled task shows nothing, although its result is already cached.
            if (isCancelled()) {
                appDrawable = null;
            }

            if (imageViewRef != null && appDrawable != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                // The drawable is applied only if the view still shows this task's placeholder.
                if (this == bitmapWorkerTask && imageView != null) {
                    applyDrawable(imageView, appDrawable);
                }
            }

        }
    }

    /**
     * Checks if the load task should be started based on the application and
     * the image view.
     *
     * @param application
     *            the application
     * @param imageView
     *            the image view
     * @return true if the task should be created, false otherwise
     */
    public static boolean shouldStartLoad(KidsApplication application, ImageView imageView) {
        // application is null until doInBackground runs, so a queued task is cancelled and
        // replaced even for the same package.
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            final KidsApplication app = task.application;
            if (app == null || !app.getPackageName().equals(application.getPackageName())
                    || !app.getClassName().equals(application.getClassName())) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the icon corresponding to the receiving density. Uses the system
     * icon if a custom icon is not found.
     */
    public Drawable loadIconForDensity(Resources resources, int iconId) {
        Drawable icon = null;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            int density = activityManager.getLauncherLargeIconDensity();
            icon = resources.getDrawableForDensity(iconId, density);
        } catch (Resources.NotFoundException e) {
            // falls back to the default icon below
        }
        if (icon == null)
            return getDefaultIcon();

        return icon;
    }

    /**
     * Get the icon of the selected application represented by
     * {@link ResolveInfo}.
     *
     * @param resolveInfo
     *            the selected application
     * @return the icon for the selected application
     */
    public Drawable getAppIcon(ResolveInfo resolveInfo) {
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return getDefaultIcon();
        }
        return getActivityIcon(resolveInfo.activityInfo);
    }

    /**
     * Get the activity icon.
     * @param info
     * @return the icon for the selected application
     *
     */
    public Drawable getActivityIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            PackageManager pm = context.getPackageManager();
            resources = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // will use the default icon
        }
        if (resources != null) {
            // getIconResource gives the activity's own icon, or else the application icon. 0 means
            // neither is set.
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return loadIconForDensity(resources, iconId);
            }
        }

        return getDefaultIcon();
    }

    public interface OnApplicationItemClickListener {
        void onItemClick(KidsApplication application, ViewHolder holder);

        void onItemLongClick(KidsApplication application, ViewHolder holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private TextView textView;
        private ImageView iconView;
        public int position;
        private View itemView;
        private KidsApplication application;
        private CheckBox checkBox;

        /**
         * Construct the holder.
         *
         * @param itemView
         *            item view for the view holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);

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
        public void onClick(View view) {
            if(clickListener!=null) {
                clickListener.onItemClick(application, this);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(clickListener!=null) {
                clickListener.onItemLongClick(application, this);
            }
            // Returning true consumes the long press, so onClick does not also fire when the
            // touch is released.
            return true;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.app_item_check);
            }
            return checkBox;
        }
    }

    /**
     * Every item takes one span, the same result as the default lookup.
     */
    class AppsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    }
}
