package com.dalnolor.zentaza.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dalnolor.zentaza.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Cuts the picture sent as EXTRA_STREAM to the screen's shape (centre crop at screen size), saves
 * it in the app's files and answers RESULT_OK with the file's path under "bitmapFile". A picture
 * that cannot be read or saved answers RESULT_CANCELED.
 */
public class CropWallpaper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri picture = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            DisplayMetrics screen = getResources().getDisplayMetrics();
            Bitmap cropped = BitmapUtils.cropBitmap(BitmapFactory.decodeStream(in),
                    screen.widthPixels, screen.heightPixels);
            // A new name each time, so an image cache keyed by the path never shows the old picture.
            File file = new File(getFilesDir(), "wallpaper_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("bitmapFile", file.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
