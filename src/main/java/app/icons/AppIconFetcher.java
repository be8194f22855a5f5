/*
 * Glide fetcher that yields the launcher icon of one KidsApplication. loadData builds an explicit
 * MAIN intent for the application's package and class, resolves it, and loads the icon from that
 * app's resources at the launcher large-icon density. It then calls back synchronously from inside
 * loadData. If no activity resolves, the app's resources are missing, the icon id is zero or the
 * drawable lookup fails, the result is the system default app icon instead. It reports a LOCAL
 * data source, and cancel and cleanup have nothing to release.
 */
package app.icons;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.dalnolor.zentaza.model.KidsApplication;

public class AppIconFetcher implements DataFetcher<Drawable> {
    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * The model whose package and class name select the activity; fixed per fetcher.
     */
    private final KidsApplication application;

    private Context context;

    public AppIconFetcher(Context context, KidsApplication application) {
        this.context = context;
        this.application = application;
    }

    /**
     * Loads the platform's default app icon from the system resources through the same
     * density-aware path.
     */
    public Drawable loadFallbackIcon() {
        return loadIconFromResources(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }



    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Drawable> callback) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Setting the component makes the intent explicit, so resolution targets exactly this
        // package and class.
        intent.setComponent(new ComponentName(application.getPackageName(), application.getClassName()));
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category; a
        // null result falls through to the default icon.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Drawable drawable = loadIconFromResolve(resolveInfo);
        // Always reports data, never a failure, because every error path has already switched to
        // the default icon.
        callback.onDataReady(drawable);
    }

    /**
     * Each guard falls through to the shared default-icon return at the end. A missing package
     * caught here ends the same way.
     */
    public Drawable loadIconFromResolve(ResolveInfo resolveInfo) {
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            Resources resources = null;
            try {
                resources = context
                        .getPackageManager()
                        .getResourcesForApplication(resolveInfo.activityInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // Intentionally left blank
            }
            if (resources != null) {
                // Zero means the resolved activity names no icon resource.
                int id = resolveInfo.getIconResource();
                if (id != 0) {
                    Drawable result = loadIconFromResources(resources, id);
                    return result;
                }
            }
        }
        return loadFallbackIcon();
    }

    /**
     * The launcher large-icon density picks a higher-resolution variant than the screen's own
     * density, which suits icons shown large.
     */
    public Drawable loadIconFromResources(Resources resources, int iconId) {
        Drawable result = null;
        try {
            result =
                    resources.getDrawableForDensity(
                            iconId,
                            ((ActivityManager)
                                    context.getSystemService(Context.ACTIVITY_SERVICE))
                                    .getLauncherLargeIconDensity());
        } catch (Resources.NotFoundException e) {

        }
        // A missing resource id is swallowed above and leaves result null, so this switches to the
        // default icon.
        if (result == null) {
            result = loadFallbackIcon();
        }
        return result;
    }
}
