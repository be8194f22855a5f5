package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.concurrent.WallpaperManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper screen the home menu opens: switching the wallpaper off stores the default background. */
@RunWith(RobolectricTestRunner.class)
public class WallPaperManagerActivityTest {

    @Test
    public void disablingTheWallpaperStoresTheDefaultAndCloses() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Utility.setWallpaperId(app, 7);
        WallPaperManagerActivity wallpapers = Robolectric.buildActivity(WallPaperManagerActivity.class,
                new Intent(app, WallPaperManagerActivity.class)).setup().get();
        View disable = null;
        androidx.recyclerview.widget.RecyclerView list = wallpapers.findViewById(R.id.wallpaper_categories);
        // the categories load off the main thread; the list is attached when they are in, the own row last
        for (int i = 0; i < 300 && disable == null; i++) {
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // lets the list lay out
            disable = wallpapers.findViewById(R.id.disable_wallpaper);
            if (disable == null) Thread.sleep(30);
        }
        assertNotNull(disable);
        disable.performClick();
        assertEquals(WallpaperManager.DISABLED_MODE, Utility.getWallpaperCategory(app));
        assertEquals(-1, Utility.getWallpaperId(app));
        assertTrue(wallpapers.isFinishing());
    }
}
