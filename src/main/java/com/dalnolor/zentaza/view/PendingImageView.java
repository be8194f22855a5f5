/*
 * Downloads an image from a remote URL into a file in the app's external cache directory and shows
 * it as the view's background. setRemoteUrl resets the state when the URL changes and posts a
 * CacheTask. The task reuses the file if it exists or downloads it, then sets the cached and
 * cacheError flags in the background. On the main thread, loadCachedImage decodes the file. The
 * file name is the URL, or a name the caller set, with every non-alphanumeric character removed.
 * The URL, name and flags survive instance-state saving. A running task is cancelled on save and
 * started again on restore.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnolor.zentaza.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PendingImageView extends AppCompatImageView {
  private String remoteUrl = null;

  /**
   * Set once the cache file is known to exist, and loadCachedImage draws nothing while it is
   * false.
   */
  private boolean cached = false;
  private boolean cacheError = false;

  /**
   * Non-null only while a task is running, and onSaveInstanceState uses this to decide whether to
   * restart it later.
   */
  private CacheTask downloadTask;

  private String cacheName;
  private final Drawable initialDrawable;

  public PendingImageView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // Captures whatever drawable the layout set at construction time.
    initialDrawable = getDrawable();
  }

  private class CacheTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

      try {
        File cacheFile = new File(getContext().getExternalCacheDir() + File.separator
                + getCacheName());
        // An existing file is reused without any network access, so its content stays until the
        // file is removed.
        if (cacheFile.exists()) {
          cached = true;
          cacheError = false;
        } else {
          // On a false result both flags stay unchanged. Only an exception sets cacheError.
          boolean ok = downloadImage(PendingImageView.this, remoteUrl, cacheFile);

          if(ok) {
            cached = true;
            cacheError = false;
          }
        }
      }
      catch(Exception ex) {
        cacheError = true;

        ex.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // onPostExecute runs on the main thread, so the view can be changed here. AsyncTask does not
      // call it for a cancelled task.
      applyCachedImage(PendingImageView.this);
      downloadTask = null;
    }

  }

    /**
     * Static accessors that reach a view's private state through an explicit view argument.
     * CacheTask reaches the download and display logic through downloadImage and applyCachedImage.
     */
    static String getRemoteUrl(PendingImageView view)
    {
        return view.remoteUrl;
    }

    static void setDownloadTask(PendingImageView view, CacheTask task)
    {
        view.downloadTask = task;
    }

    static void setCacheError(PendingImageView view, boolean error)
    {
        view.cacheError = error;
    }

    static void setCached(PendingImageView view, boolean cached)
    {
        view.cached = cached;
    }

    static boolean downloadImage(PendingImageView view, String url, File cacheFile)
    {
        return view.downloadToFile(url, cacheFile);
    }

    static boolean applyCachedImage(PendingImageView view)
    {
        return view.loadCachedImage();
    }

  /**
   * Returns true only after the bytes are written and moved to the cache name. A null or directory
   * target, a non-200 response, bytes that cannot be decoded, an oversized image or an I/O error
   * all give false.
   */
  private boolean downloadToFile(String url, File cacheFile) {

    if(null == cacheFile)
    {
      Log.w("PendingImageView", "cache directory null returning ");
      return false;
    }
    else if(cacheFile.isDirectory())
    {
      Log.w("PendingImageView", "cache file is a directory ");
      return false;
    }

    Utility.logVerbose("downloading " + url, "PendingImageView");

    URL u ;
    try {
      u = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) u.openConnection();

      final byte[] imageBytes;
      try {
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
          // The thrown IOException is caught below, so a failed HTTP response ends as false rather
          // than an exception.
          throw new IOException("Download failed, HTTP response code " + responseCode);
        }
        InputStream in = connection.getInputStream();
        try {
          imageBytes = readStream(in);
        } finally {
          in.close();
        }
      } finally {
        connection.disconnect();
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      // Reads only the image header, so the size can be checked without allocating pixel memory.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

      int w = options.outWidth;
      int h = options.outHeight;

      // Caps images at 5.8 million pixels. 2400x2400 = 5,760,000 passes, 2500x2400 = 6,000,000 is
      // skipped. Undecodable bytes report -1 x -1 and are skipped.
      if(w <= 0 || h <= 0)
      {
        Log.w("PendingImageView", "bitmap "+url+" could not be decoded ignoring download");
        return false;
      }
      if(w * h > 5800000L)
      {
        Log.w("PendingImageView", "bitmap "+url+" is out of VM Budget ignoring download "+w+"x"+h);
        return false;
      }

      // Writes to a sibling file first, so a file that is only partly written never sits under the
      // name that the existence check in CacheTask relies on.
      File downloadFile = new File(cacheFile.toString()+".donwload");
      FileOutputStream fos = new FileOutputStream(downloadFile);
      try {
        fos.write(imageBytes);
      } catch (IOException writeError) {
        fos.close();
        downloadFile.delete();
        throw writeError;
      }
      fos.close();

      // if target file exists delete it and rename the downloaded file
      if(cacheFile.exists())
      {
        cacheFile.delete();
      }

      downloadFile.renameTo(cacheFile);

     return true;

    } catch (MalformedURLException mue) {
      mue.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return false;
  }

  public static String sanitizeName(String inputUrl) {
    return inputUrl.replaceAll("[^a-zA-Z0-9]+","");
  }

  /**
   * Returns the cached flag. If the file has gone missing, it still returns true and leaves the
   * current background unchanged.
   */
  private boolean loadCachedImage() {
    if(cached) {

      // display the cached image if it exists
      String cachedImage = getContext().getExternalCacheDir() + File.separator + getCacheName();

      if( (new File(cachedImage)).exists()) {

        Bitmap bm = BitmapFactory.decodeFile(cachedImage);

        // The image becomes the background, so any drawable set on the view draws on top of it.
        setBackgroundDrawable(new BitmapDrawable(bm));
      }

      return true;
    }
    return false;
  }

  public String getCacheName() {
    // Derived lazily from remoteUrl, so a URL or an explicit name must be set before the first
    // call.
    if(cacheName == null) {
      cacheName = sanitizeName(remoteUrl);
    }
    return cacheName;
  }

  /**
   * Reads 1024-byte chunks until the stream reports -1 and keeps the whole body in memory. Closing
   * the stream is left to the caller.
   */
  public byte[] readStream(InputStream inputStream) throws IOException {
    // this dynamically extends to take the bytes you read
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    // this is storage overwritten on each iteration with bytes
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    // we need to know how may bytes were read to write them to the byteBuffer
    int len;
    while ((len = inputStream.read(buffer, 0, bufferSize)) != -1 ) {
      byteBuffer.write(buffer, 0, len);
    }
    byteBuffer.flush();
    // and then we can return your byte array.
    return byteBuffer.toByteArray();
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The cast assumes the state is the Bundle built by onSaveInstanceState.
    Bundle bundle = (Bundle) state; // get custom bundle
    super.onRestoreInstanceState(bundle.getParcelable("ROTATION_IMGVIEW_DEFAULT")); // get parent state

    remoteUrl = bundle.getString("ROTATION_REMOTE_URL");
    cacheName = bundle.getString("ROTATION_CACHE_NAME");

    cached = bundle.getBoolean("ROTATION_IS_IMAGE_CACHED", false);
    cacheError = bundle.getBoolean("ROTATION_IS_IS_CACHE_ERROR", false);

    if(bundle.getBoolean("ROTATION_WAS_CACHE_RUNNING", false)) {
      // download task was cancelled, restart it
      downloadTask = (CacheTask) new CacheTask().execute();
    }
  }

  @Override
  protected Parcelable onSaveInstanceState()
  {
    Bundle bundle = new Bundle();

    if(downloadTask != null) {
      // The task is cancelled rather than carried across, and the flag below tells
      // onRestoreInstanceState to start it again.
      downloadTask.cancel(true);
      downloadTask = null;
      bundle.putBoolean("ROTATION_WAS_CACHE_RUNNING", true);
    }

    bundle.putParcelable("ROTATION_IMGVIEW_DEFAULT", super.onSaveInstanceState());

    bundle.putString("ROTATION_REMOTE_URL", remoteUrl);
    bundle.putString("ROTATION_CACHE_NAME", cacheName);

    bundle.putBoolean("ROTATION_IS_IMAGE_CACHED", cached);
    bundle.putBoolean("ROTATION_IS_IS_CACHE_ERROR", cacheError);


    return bundle; // return custom bundle
  }

  public void setCacheName(String cacheName) {
    // Sanitized in the same way as a derived name. CacheTask reads the name, so it must be set
    // before the task starts.
    this.cacheName = sanitizeName(cacheName);
  }

  public void setRemoteUrl(String url) {

    // A null or unchanged URL keeps the flags and name. A new URL clears them so that a different
    // file is looked up.
    if(url != null && ! url.equals(this.remoteUrl)) {
      cacheError = false;
      cached = false;
      cacheName = null;
    }

    this.remoteUrl = url;
    // The download starts after the caller's current work, so a name set right after the URL is
    // used.
    if (url != null && !cached) {
      post(() -> downloadTask = (CacheTask) new CacheTask().execute());
    }
  }
}
