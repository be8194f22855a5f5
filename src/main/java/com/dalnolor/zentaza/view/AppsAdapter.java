package com.dalnolor.zentaza.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.collection.LruCache;
import androidx.palette.graphics.Palette;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.UpdateAppTask;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.KidsApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display the list of apps
 *
 */
public class AppsAdapter extends ArrayAdapter<KidsApplication> {

    /**
     * icon size.
     */
    private int iconSize;
    /**
     * padded icon size.
     */
    private int iconPaddedSize;
    private Context context;
    private List<KidsApplication> applications;
    private int position = 0;

    /**
     * LRU cache for apps drawable and palette.
     */
    public static LruCache<String, AppDrawable> drawableCache;
    private static Bitmap defaultIcon;

    static {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        Utility.logVerbose("cacheSize " + cacheSize, "AppsAdapter");
        // The cache is static, so every adapter instance shares it. Entries are keyed by package
        // and activity name, and the limit is in kilobytes. For example, a 256 MB heap gives maxMemory 262144
        // and a limit of 32768 KB.
        drawableCache = new LruCache<String, AppsAdapter.AppDrawable>(cacheSize) {

            @Override
            protected int sizeOf(String key, AppsAdapter.AppDrawable appDrawable) {
                Drawable drawable = appDrawable.drawable;
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (drawable instanceof BitmapDrawable) {
                    // sizeOf must use the same unit as the limit. A 192x192 ARGB_8888 bitmap is
                    // charged 192*192*4/1024 = 144 KB. Anything under 1 KB is charged 0.
                    return ((BitmapDrawable) drawable).getBitmap().getByteCount() / 1024;
                } else {
                    // Other drawables are charged four bytes per pixel, like the bitmaps. The bounds
                    // are used when set, otherwise the intrinsic size. For example, 108x108 is
                    // charged 45.
                    return (drawable.getBounds().isEmpty() ? drawable.getIntrinsicWidth()
                            : drawable.getBounds().width())
                            * (drawable.getBounds().isEmpty() ? drawable.getIntrinsicHeight()
                            : drawable.getBounds().height()) * 4 / 1024;
                }
            }
        };

    }

    /**
     *
     * @param context
     *            the context
     * @param applications
     *            list of applications that will be displayed
     * @param iconSize
     *            the icon size
     */
    public AppsAdapter(Context context, List<KidsApplication> applications, int iconSize) {
        // The layout and text id are handed to ArrayAdapter, but rows are built by the getView
        // override below.
        super(context, R.layout.app_item_kp2, R.id.app_item_txt_name, applications);
        // The placeholder bitmap is static, so it is decoded once by the first adapter and reused
        // by all later ones. The cast requires ic_launcher_home to resolve to a BitmapDrawable.
        if (defaultIcon == null) {

            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.ic_launcher_home);
            defaultIcon = drawable.getBitmap();
        }
        this.context = context;
        this.applications = applications;

        float scale = context.getResources().getDisplayMetrics().density;
        this.iconSize = iconSize;
        // This is 4dp less than iconSize. For example, iconSize 96 at density 2.0 gives 88.
        this.iconPaddedSize = (int) (iconSize - 4 * scale);
    }

    /**
     * Get the theme specific text color.
     *
     * @return the text color
     */
    private int getTextColor() {
        Resources resources = context.getResources();
        String titleColor = Utility.getAppTitleTextColorStyle(context);
        int titleColorId;

            // Only the dark value selects textColorPrimary; any other stored value selects the
            // inverse. Utility.getAppTitleColor must not return null here.
            if (titleColor.equals(resources.getString(R.string.app_title_text_color_dark))) {
                titleColorId = android.R.attr.textColorPrimary;
            } else {
                titleColorId = android.R.attr.textColorPrimaryInverse;
            }

        // The colour is resolved from R.style.AppTheme, and this runs on every row bind.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme,
                new int[]{titleColorId});
        // Opaque red is returned when the attribute cannot be resolved. The TypedArray must be
        // recycled after the read.
        int attributeResourceId = a.getColor(0, 0xFFFF0000);
        a.recycle();

        return attributeResourceId;
    }

    /**
     * Creates and execute new {@link BitmapWorkerTask} to load icon for the
     * application.
     *
     * @param application
     *            the application
     * @param imageView
     *            the image view
     */
    public void loadIcon(KidsApplication application, ImageView imageView) {
        // This is false when the view already waits on a task for the same activity; the view is
        // then left as it is.
        if (shouldStartLoad(application, imageView)) {
            AppDrawable appDrawable = getCachedDrawable(application.getPackageName() + "/"
                    + application.getClassName());
            if (appDrawable != null) {
                // A cache hit replaces any AsyncDrawable, so a task still running for this view no
                // longer matches it and its result is discarded.
                applyDrawable(imageView, appDrawable, application);
            } else {
                // onPostExecute runs on the main thread after this method returns, so the
                // placeholder linking the view to this task is set by then.
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                task.execute(application);
                AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                        defaultIcon, task);
                imageView.setImageDrawable(asyncDrawable);
            }
        }
    }

    /**
     * Ids are positions, so they change whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // This reads getApplications, so a null list counts as empty.
        return getApplications().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            KidsApplication application = getApplications().get(position);
            ViewWrapper wrapper;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent, so layout_* attributes on the root of
                // app_item_kp2 are not applied.
                rowView = inflater.inflate(R.layout.app_item_kp2, null);
                wrapper = new ViewWrapper(rowView);
                // The wrapper is kept in the tag so recycled rows skip findViewById. A convertView
                // must therefore come from this adapter.
                rowView.setTag(wrapper);
            } else {
                wrapper = (ViewWrapper) rowView.getTag();
            }
            TextView title = wrapper.getTitleView();
            ToggleButton wifiToggle = wrapper.getWifiToggle();
            title.setTextColor(getTextColor());
            title.setText(application.getTitle());
            title.setTextSize(Utility.getFontSize(context));

            View container = wrapper.getContainer();
            // The container is resized to an iconSize square on every bind by changing its params
            // in place.
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            // Mode 0 shows the checkbox and binds the wifi state; other modes hide both.
            if (Utility.getIconBackgroundMode(context) == 0) {
                wrapper.getCheckBox().setVisibility(View.VISIBLE);
                wrapper.getCheckBox().setChecked(application.isSelected());
                wifiToggle.setChecked(application.isWifiEnabled());
            } else {
                wrapper.getCheckBox().setVisibility(View.GONE);
                wifiToggle.setVisibility(View.GONE);
            }
            // A new listener is set on each bind, so a recycled row acts on the item it currently
            // shows.
            wifiToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CompoundButton tb = (CompoundButton) v;
                    // The toggle has already flipped on click, so it is flipped back before the
                    // purchase screen opens. FLAG_ACTIVITY_NEW_TASK is set because context need
                    // not be an Activity.
                    if (Utility.isInAppBillingAvailable(context)
                            && !Utility.isLicensed(context)) {
                        tb.setChecked(!tb.isChecked());
                        Intent intent = new Intent(context,
                                InAppStartUpActivity.class);
                        intent.putExtra("EXTRA_TITLE",
                                context.getString(R.string.settings_advance));
                        intent.putExtra(
                                "EXTRA_CONTENT_TEXT",
                                context.getString(R.string.app_wifi));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // The toggle is set from the model before the model flips, so both end
                        // equal. For example, model false gives toggle true, then model true.
                        // UpdateAppTask then saves the item.
                        tb.setChecked(!application.isWifiEnabled());
                        application.setWifiEnabled(!application.isWifiEnabled());
                        new UpdateAppTask(context).execute(application, null,
                                null);
                    }

                }
            });

            ImageView icon = wrapper.getIconView();
            loadIcon(application, icon);

            if (!Utility.useCenteredIcons(context)) {
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                icon.setScaleType(ImageView.ScaleType.CENTER);
            }

        } catch (Exception e) {
            Utility.logError("getView", "AppsAdapter", e);
        }
        return rowView;
    }

    @Override
    public KidsApplication getItem(int position) {
        return getApplications().get(position);
    }

    /**
     * Sets the position.
     *
     * @param position
     *            the position
     */
    public void setPosition(int position) {
        this.position = position;

    }

    /**
     * Get the list of applications.
     *
     * @return the list of applications
     */
    public List<KidsApplication> getApplications() {
        // A null list is replaced by an empty list on first access; from then on the adapter reads
        // that list.
        if (applications == null) {
            applications = new ArrayList<KidsApplication>();
        }
        return applications;
    }

    /**
     *
     * AppDrawable used by the LRU cache.
     *
     *
     */
    public class AppDrawable {
        /**
         * As an inner class, each cached entry references the adapter that created it, and through
         * it that adapter's context.
         */
        KidsApplication application;

        public AppDrawable(Palette palette, Drawable drawable) {
            this.palette = palette;
            this.drawable = drawable;
        }

        /**
         * The application drawable.
         */
        public Drawable drawable;
        /**
         * The application palette.
         */
        Palette palette;

        /**
         * Set the application on the {@link AppDrawable}
         *
         * @param application
         */
        void setApplication(KidsApplication application) {
            this.application = application;
        }
    }

    /**
     * Creates an {@link AppDrawable} and caches it if the activity is not
     * cached yet.
     *
     * @param application
     * @param drawable
     * @param palette
     * @return the created drawable
     */
    public AppDrawable createAppDrawable(KidsApplication application, Drawable drawable,
                                         Palette palette) {
        // Only the first drawable per activity is stored. Later ones are returned to the caller but
        // leave the cached entry unchanged.
        AppDrawable appDrawable = new AppDrawable(palette, drawable);
        appDrawable.setApplication(application);
        String key = application.getPackageName() + "/" + application.getClassName();
        if (getCachedDrawable(key) == null) {
            drawableCache.put(key, appDrawable);
        }
        return appDrawable;
    }

    /**
     * Get the cached {@link AppDrawable} for the key.
     *
     * @param key
     *            the cache key
     * @return the cached drawable or null
     */
    public AppDrawable getCachedDrawable(String key) {
        // Keys are package and activity names, so each launcher activity has its own cached icon.
        return drawableCache.get(key);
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

        /**
         * The reference is weak, so a placeholder does not keep its task alive. If the task is
         * collected, getTask returns null and the view counts as having no pending load.
         */
        private final WeakReference<BitmapWorkerTask> taskRef;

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
     * Returns null for a null view, or for a view that shows a final icon rather than a
     * placeholder.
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

    private void applyDrawable(ImageView imageView, AppDrawable drawable, KidsApplication application) {
        imageView.setImageDrawable(drawable.drawable);
        int backgroundMode = Utility.getIconBackgroundMode(context);
        int color = 0xFFFFFFFF;
        // In mode 0 the category colour is used, with 0 meaning unset and leaving white. In other
        // modes the palette's a() is called with white, and white is kept when there is no
        // palette.
        if (backgroundMode == 0) {
            if (application.getCategory() != null) {
                if (application.getCategory().getColorFilter() != 0) {
                    color = application.getCategory().getColorFilter();
                }
            }
        } else {
            if (drawable.palette != null)
                color = drawable.palette.getDominantColor(0xFFFFFFFF);
        }
        // A background drawable is fetched and coloured on every apply.
        GradientDrawable coloroval = (GradientDrawable) context.getResources().getDrawable(
                R.drawable.app_background).mutate();
        coloroval.setColor(color);
        imageView.setBackgroundDrawable(coloroval);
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
         * the current application.
         */
        private KidsApplication application = null;
        /**
         * The current application palette.
         */
        private Palette palette = null;
        /**
         * The icon associated with this task.
         */
        private final WeakReference<ImageView> imageViewRef;

        public BitmapWorkerTask(ImageView imageView) {

            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected AppDrawable doInBackground(KidsApplication... params) {
            // Only the first parameter is used. application stays null until this runs, which
            // shouldStartLoad relies on.
            application = params[0];
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(application.getPackageName(), application.getClassName()));
            // The exact component is resolved. A null result falls back to the default icon in
            // getAppIcon.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            Drawable drawable = getAppIcon(info);
            if (drawable instanceof BitmapDrawable) {
                // Non-bitmap icons get no palette, so in modes other than 0 their background stays
                // white.
                palette = Palette.from(((BitmapDrawable) drawable).getBitmap()).generate();
            }

            // Caching happens here on the worker thread. androidx LruCache synchronizes its get
            // and put.
            return createAppDrawable(application, drawable, palette);
        }

        @Override
        protected void onPostExecute(AppDrawable appDrawable) {

            // A cancelled task shows nothing, but its drawable has already been cached in
            // doInBackground.
            if (isCancelled()) {
                appDrawable = null;
            }

            if (imageViewRef != null && appDrawable != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                // The drawable is applied only while the view still shows this task's placeholder.
                // A view recycled to another item holds a different task.
                if (this == bitmapWorkerTask && imageView != null) {
                    applyDrawable(imageView, appDrawable, application);

                }
            }

        }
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
        // A pending task is cancelled if it targets another activity or has not started yet.
        // application is set only inside doInBackground, so a queued task for the same activity is
        // also cancelled and restarted.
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
            // The icon is requested at the launcher's large-icon density rather than the screen
            // density.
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
        // The default icon is used when info or activityInfo is null, the package cannot be found,
        // or the icon id is 0.
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            Resources resources = null;
            try {
                PackageManager pm = context.getPackageManager();
                resources = pm.getResourcesForApplication(resolveInfo.activityInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // will use the default icon
            }
            if (resources != null) {
                int iconId = resolveInfo.getIconResource();
                if (iconId != 0) {
                    return loadIconForDensity(resources, iconId);
                }
            }
        }
        return getDefaultIcon();
    }

    /**
     *
     * Helper class to hold the fast access views of the app item layout.
     *
     *
     */
    public class ViewWrapper {

        /**
         * The item view.
         */
        View itemView;
        /**
         * The container representing the icon relative layout.
         */
        View container;
        /**
         * The title text view.
         */
        TextView titleView;
        /**
         * the icon image view
         */
        ImageView iconView;
        /**
         * the check box.
         */
        CheckBox checkBox;
        /**
         * Wifi control
         */
        ToggleButton wifiToggle;

        /**
         * Child views are looked up lazily on first access and then kept for the row's lifetime.
         */
        ViewWrapper(View view) {
            itemView = view;
        }

        /**
         * Get's the check box
         *
         * @return check box
         */
        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.app_item_checkbox);
            }
            return checkBox;
        }

        /**
         * Get the icon view.
         *
         * @return icon image view
         */
        public ImageView getIconView() {
            if (iconView == null) {
                iconView = (ImageView) itemView.findViewById(R.id.app_item_img);
            }
            return iconView;
        }

        /**
         * Get the container.
         *
         * @return container view
         */
        public View getContainer() {
            if (container == null) {
                container = itemView.findViewById(R.id.app_item_container);
            }
            return container;
        }

        /**
         * Get the title text view.
         *
         * @return the title view
         */
        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.app_item_txt_name);
            }
            return titleView;
        }

        /**
         * Get's the WifiToggle.
         *
         * @return Wifi Toggle
         */
        public ToggleButton getWifiToggle() {
            if (wifiToggle == null)
                wifiToggle = (ToggleButton) itemView.findViewById(R.id.app_item_wifi);
            return wifiToggle;

        }

        /**
         * release any instance that helps to recycle the {@link Drawable}
         * instance.
         */
        public void releaseImage() {
            // If getIconView was never called, iconView is null and the resulting exception is
            // only logged.
            try {
                Drawable drawable = iconView.getBackground();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            } catch (Exception e) {
                Utility.logError("releaseImage", "AppsAdapter", e);
            }

        }
    }

}
