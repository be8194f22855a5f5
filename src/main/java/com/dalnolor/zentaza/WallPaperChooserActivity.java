package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

public class WallPaperChooserActivity extends AppCompatActivity {
    public static List<String> backgroundNames;
    private int screenHeight;
    private int screenWidth;
    /**
     * Order must match backgroundNames index for index, and the gallery position indexes this
     * array.
     */
    Integer[] backgroundResIds = {R.drawable.bg1, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg9, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8};

    static {
        // Same order as backgroundResIds, so names[i] names the drawable at backgroundResIds[i].
        String[] names = new String[13];
        names[0] = "bg1";
        names[1] = "bg10";
        names[2] = "bg11";
        names[3] = "bg12";
        names[4] = "bg13";
        names[5] = "bg9";
        names[6] = "bg2";
        names[7] = "bg3";
        names[8] = "bg4";
        names[9] = "bg5";
        names[10] = "bg6";
        names[11] = "bg7";
        names[12] = "bg8";
        backgroundNames = Arrays.asList(names);
    }

    /**
     * Decodes the resource at a reduced size for a gallery thumbnail. Returns null on any failure,
     * which leaves the ImageView empty.
     */
    private Bitmap loadScaledBitmap(int resourceId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth/outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resourceId, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Each halving adds one to the sample size rather than doubling it. For example,
            // 400x300 halves to 200x150 (2), then 100x75 (3), and stops at 3 because the next
            // width, 50, is under 70.
            options.inSampleSize = 1;
            // Raise the sample size while both halved sides stay at least 70 pixels
            while (true) {
                int halfWidth = width / 2;
                if (halfWidth < 70) {
                    break;
                } else if (height / 2 < 70) {
                    break;
                } else {
                    width = halfWidth;
                    height /= 2;
                    options.inSampleSize++;
                }
            }
            // Uses fresh options so inJustDecodeBounds from the size probe does not carry into the
            // real decode.
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = options.inSampleSize;
            return BitmapFactory.decodeResource(getResources(), resourceId, scaledOptions);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDefaultWallpaperName() {
        return "bg12";
    }

    public static String getDefaultWallpaperUri(Context context) {
        return "android.resource://" + context.getPackageName() + "/2131230964";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.wallpaper);
            Gallery gallery = findViewById(R.id.bgGallery);
            gallery.setAdapter(new GalleryAdapter(this));
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent();
                    // The returned URI carries the numeric resource id of the picked drawable, not
                    // its name.
                    intent.setData(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + backgroundResIds[position]));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // Screen size is read after the adapter is set. getView leaves default layout params
            // while either side is still 0.
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            screenWidth = defaultDisplay.getWidth();
            screenHeight = defaultDisplay.getHeight();
        } catch (Exception e) {
            Utility.logError("onCreate", "WallPaperChooserActivity", e);
        }
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
        Utility.logVerbose("onDestroy", "WallPaperChooserActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "WallPaperChooserActivity");
        try {
            // Detaches drawable callbacks from the gallery's views. getChildAt gives null past the
            // attached children, so positions that have no view are skipped.
            Gallery gallery = findViewById(R.id.bgGallery);
            if (gallery != null) {
                int count = gallery.getCount();
                for (int i = 0; i < count; i++) {
                    ImageView imageView = (ImageView) gallery.getChildAt(i);
                    if (imageView != null) {
                        imageView.getDrawable().setCallback(null);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logError("OnPause::clearing grid", "WallPaperChooserActivity", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.logVerbose("onResume", "WallPaperChooserActivity");
    }

    public class GalleryAdapter extends BaseAdapter {
        private Context context;
        int backgroundResId;

        public GalleryAdapter(Context c) {
            try {
                this.context = c;
                // Reads attribute index 0, falling back to 1 when it is absent. If this throws,
                // the exception is swallowed and backgroundResId stays 0.
                TypedArray attributes = WallPaperChooserActivity.this.obtainStyledAttributes(new int[] {android.R.attr.galleryItemBackground});
                this.backgroundResId = attributes.getResourceId(0, 1);
                attributes.recycle();
            } catch (Exception e) {
            }
        }

        
        @Override 
        public int getCount() {
            return backgroundResIds.length;
        }

        @Override
        public Object getItem(int i) {
            // The item is just its position.
            return Integer.valueOf(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        
        @Override 
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new ImageView and a fresh decode are made on every call. The recycled view is
            // never reused.
            ImageView imageView = new ImageView(this.context);
            try {
                imageView.setImageBitmap(loadScaledBitmap(backgroundResIds[i]));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (screenHeight > 0 && screenWidth > 0) {
                    // Each thumbnail takes 60% of each screen side, e.g. 1080x1920 gives 648x1152.
                    imageView.setLayoutParams(new Gallery.LayoutParams((int) (((double) screenWidth) * 0.6d), (int) (((double) screenHeight) * 0.6d)));
                }
                imageView.setBackgroundResource(this.backgroundResId);
            } catch (Exception e) {
                Utility.logError("getView", "WallPaperChooserActivity", e);
            }
            return imageView;
        }
    }
}
