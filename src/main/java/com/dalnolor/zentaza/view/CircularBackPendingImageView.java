/*
 * An image view that downloads an image from a URL on a background task, stores it as a file in
 * the external cache directory, and shows it over a background shape tinted with the image's
 * dominant color. setRemoteUrl resets the cache state when the URL changes and posts a CacheTask.
 * The task finds the cached file or calls download, then onPostExecute either shows the file
 * through loadImageFromCache or falls back to a drawable. imageCached, cacheError, cacheName and
 * cacheTask are shared by the UI thread and the task. onSaveInstanceState cancels a running task
 * and records that fact, so onRestoreInstanceState can start a new one.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is used to add a circular background to the Image that is to be downloaded
 */
public class CircularBackPendingImageView extends AppCompatImageView {

    /**
     * Constructor
     * @param context Context
     * @param attrs Attributes
     */
    public CircularBackPendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String remoteUrl = null;

    /**
     * sets the remote URL
     * @param remoteUrl Image URL
     */
    public void setRemoteUrl(String remoteUrl) {
        // Only a new, different URL clears the flags and the name, so the cache file name is
        // derived again from the new URL; a null or repeated URL keeps the current state.
        if (remoteUrl != null && !remoteUrl.equals(this.remoteUrl)) {
            this.cacheError = false;
            this.imageCached = false;
            this.cacheName = null;
        }
        this.remoteUrl = remoteUrl;
        // The download starts after the caller's current work, so a name set right after the URL
        // is used.
        if (remoteUrl != null && !imageCached) {
            post(() -> {
                // The task keeps the view's initial drawable so it can show it again if caching
                // throws.
                cacheTask = new CacheTask();
                cacheTask.drawable = placeholder;
                cacheTask.execute();
            });
        }
    }

    /**
     * imageCached becomes true once the file exists or a download succeeds; cacheError is set only
     * when the task throws, and a successful cache clears it.
     */
    private boolean imageCached = false, cacheError=false;
    private String cacheName;
    private CacheTask cacheTask;

    /**
     * Field initializers run after the superclass constructor returns, so this holds whatever
     * drawable the view has by then, such as one set from layout attributes.
     */
    private final Drawable placeholder = getDrawable();

    /**
     * Sanitizes the name
     * @param name name to be sanitized
     * @return sanitized name
     */
    public static String sanitizeName(String name){
        return name.replaceAll("[^a-zA-Z0-9]+","");
    }

    /**
     *
     * @return name of the cache file, derived from the remote URL if not set
     */
    public String getCacheName(){
        // The name is derived from remoteUrl on first use and kept until a different URL clears
        // it.
        if(cacheName == null){
            this.cacheName = sanitizeName(remoteUrl);
        }
        return cacheName;
    }

    /**
     * sets the name of the cache
     * @param cacheName name of the cache.
     */
    public void setCacheName(String cacheName){
        // The name is stored after sanitizing, so getCacheName returns the stripped form, not the
        // raw argument.
        this.cacheName = sanitizeName(cacheName);
    }

    /**
     * Downloads image
     * @param url URL
     * @param file destination file
     * @return true if the download succeeded
     * @throws IOException
     */
    private boolean download(String url, File file) throws IOException {

        if (file == null) {
            Log.w("PendingImageView", "cache directory null returning ");
            return false;
        }
        if (file.isDirectory()) {
            Log.w("PendingImageView", "cache file is a directory ");
            return false;
        }

        if(!Utility.isNetworkConnected(getContext())){
            Log.w("PendingImageView", "No Internet");

            return false;
        }
        Utility.logVerbose("downloading " + url,"PendingImageView");
        try {
            URL reqUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) reqUrl.openConnection();
            // getResponseCode connects and reads the status; any status other than 200, such as
            // 404, becomes an IOException that the catch below turns into false.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("Download failed, HTTP response code " + responseCode);
            }
            InputStream inputStream = connection.getInputStream();
            byte[] buff;
            try {
                buff = readStream(inputStream);
            } finally {
                inputStream.close();
                connection.disconnect();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read here, so no pixels are allocated. Undecodable bytes give -1
            // for both sides and are skipped.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
            int iw = options.outWidth;
            int ih = options.outHeight;
            if (iw <= 0 || ih <= 0) {
                Log.w("PendingImageView", "bitmap " + url + " could not be decoded ignoring download");
                return false;
            }
            // This caps the pixel count: 2000x3000 is 6,000,000 and is rejected, while 2000x2900
            // is exactly 5,800,000 and is kept.
            if (iw * ih > 5800000L) {
                Log.w("PendingImageView", "bitmap " + url + " is out of VM Budget " +
                        "ignoring download " + iw + "x" + ih);
                return false;
            }

            // The bytes go to a sibling file that is then renamed onto the target, so a write that
            // fails partway never creates the file that CacheTask treats as already cached.
            File downloadFile = new File(file.toString() + ".donwload");
            FileOutputStream outputStream = new FileOutputStream(downloadFile);
            try {
                outputStream.write(buff);
            } finally {
                outputStream.close();
            }

            if (file.exists()) {
                file.delete();
            }

            downloadFile.renameTo(file);

            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Malformed URLs and I/O errors return false rather than throwing, so CacheTask leaves
        // imageCached false without setting cacheError.
        return false;
    }

    /**
     * Runs the file check and download off the UI thread, then updates the view on the UI thread.
     */
    private class CacheTask extends AsyncTask<Void, Void, Void> {

        public Drawable drawable;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File cacheFile = new File(getContext().getExternalCacheDir()
                        + File.separator + getCacheName());
                // An existing file with the derived name counts as cached, and no download is
                // made.
                if (cacheFile.exists()) {
                    imageCached = true;
                    cacheError = false;
                } else {
                    if(download(CircularBackPendingImageView.this.remoteUrl,cacheFile)){
                        imageCached = true;
                        cacheError = false;
                    }
                }
            } catch (Exception e) {
                // Any other exception, such as a missing cache directory turning the path into
                // "null/...", marks an error so the saved drawable is shown.
                cacheError = true;
                Utility.logError("CacheTask", "PendingImageView",e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A download that returned false leaves cacheError false, so this path runs, but
            // loadImageFromCache does nothing because imageCached is false and the current image
            // stays.
            if(!cacheError){
                loadImageFromCache();
            }else{
                if(drawable != null){
                    setImageDrawable(drawable);
                }
            }
            // Clearing the reference tells onSaveInstanceState that no task is running.
            cacheTask = null;
        }
    }

    /**
     * Loads the image from the cache
     */
    private boolean loadImageFromCache() {
        if(imageCached){
            try {
                String imagePath = getContext().getExternalCacheDir() + File.separator + getCacheName();
                File file = new File(imagePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    setImageDrawable(drawable);
                }
                // This returns true whenever imageCached is set, even when the file is gone and
                // nothing was shown.
                return true;
            } catch (Exception ex) {
                Utility.logError("setImageFromCache","PendingImageView",ex);
            }
        }
        return false;
    }

    /**
     * Reads the entire stream into memory in 1024-byte chunks until read returns -1.
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = inputStream.read(data, 0, 1024)) != -1)
            bos.write(data, 0, count);
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * Saves the current state of the view
     */
    @Override
    protected Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        if(cacheTask != null){
            // The task is cancelled rather than carried across the save, and the flag lets
            // onRestoreInstanceState start it again.
            cacheTask.cancel(true);
            cacheTask = null;
            bundle.putBoolean("ROTATION_WAS_CACHE_RUNNING",true);
        }
        bundle.putParcelable("ROTATION_IMGVIEW_DEFAULT", super.onSaveInstanceState());
        bundle.putString("ROTATION_REMOTE_URL", remoteUrl);
        bundle.putString("ROTATION_CACHE_NAME", cacheName);
        bundle.putBoolean("ROTATION_IS_IMAGE_CACHED", imageCached);
        bundle.putBoolean("ROTATION_IS_IS_CACHE_ERROR", cacheError);
        return bundle;
    }

    /**
     * Restores the state of a view
     * @param state state of view
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        Bundle bundle = (Bundle)state;

        // The state must be the Bundle built by onSaveInstanceState; the superclass gets back only
        // its own wrapped state.
        super.onRestoreInstanceState(bundle.getParcelable("ROTATION_IMGVIEW_DEFAULT"));
        this.remoteUrl = bundle.getString("ROTATION_REMOTE_URL");
        this.cacheName = bundle.getString("ROTATION_CACHE_NAME");
        this.imageCached = bundle.getBoolean("ROTATION_IS_IMAGE_CACHED",false);
        this.cacheError = bundle.getBoolean("ROTATION_IS_IS_CACHE_ERROR",false);

        if(bundle.getBoolean("ROTATION_WAS_CACHE_RUNNING",false)){

            // The restarted task has no drawable, so an error after restore leaves the current
            // image as it is.
            cacheTask = (CacheTask) new CacheTask().execute();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable){
       super.setImageDrawable(drawable);

        // Drawables that are not bitmaps leave the background as it is.
        if (drawable instanceof BitmapDrawable) {
          try{
              androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(((BitmapDrawable)drawable).getBitmap()).generate();
              GradientDrawable shape =(GradientDrawable) getContext().getResources().getDrawable(R.drawable.app_background).mutate();
              // White is used when the palette finds no dominant color.
              int color = palette.getDominantColor(Color.WHITE);
              shape.setColor(color);
              setBackgroundDrawable(shape);
          }catch(Exception ex){
              // Any failure in the palette or the shape lookup removes the background instead of
              // leaving an old tint.
              setBackgroundResource(0);
          }
       }
    }
}
