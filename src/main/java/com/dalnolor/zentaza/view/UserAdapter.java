/*
 * An ArrayAdapter of users whose rows show thumbnails loaded through two cache levels. The first
 * level is an in-memory LruCache keyed by User and sized at one eighth of the heap. The second is
 * a JPEG file per user id on disk. A miss on both decodes the user's image scaled to the thumbnail
 * size. BitmapWorkerTask does the loading off the UI thread. While a load runs, the ImageView
 * holds an AsyncDrawable that points weakly to its task, so a recycled row cancels the stale load
 * and a late result is applied only to the view still waiting for it.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {
    private List<User> users;
    private LruCache<User, Bitmap> memoryCache;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private Context context;

    /**
     * Shared by all adapters and drawn while a thumbnail loads; when null the AsyncDrawable has no
     * bitmap and the view shows nothing.
     */
    public static Bitmap placeholder=null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);
        try {
            User o = users.get(position);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            // Errors in loading are logged per row so one bad user does not break the list.
            this.loadBitmap(o, image);
            Utility.logVerbose("UserAdapter", "getView: "+o.getName());
        } catch (Exception ex) {
            Utility.logError("getView", "UserAdapter", ex);
        }
        return v;

    }

    protected UserAdapter(Context context, List<User> users) {
        super(context, 0, users);
        this.context = context;
        this.users = users;
        // The cache limit and sizeOf are both in bytes, so a 100x100 ARGB_8888 bitmap (400 bytes
        // per row × 100 rows) counts as 40000.
        this.memoryCache = new UserAdapter$1();
    }

    public void  loadBitmap(User u, ImageView view){
        // A memory hit is applied synchronously; on a miss a task starts only if no task is
        // already loading the same user into this view.
        Bitmap b=this.getBitmapFromMemoryCache(u);
        if (b != null) {
            view.setImageBitmap(b);
        } else if (UserAdapter.cancelPotentialWork(u, view)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(view);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), placeholder, task);
            // The drawable must be set before execute so getBitmapWorkerTask can find this task
            // from the view.
            view.setImageDrawable(asyncDrawable);
            task.execute(u);
        }
    }

    /**
     * The weak reference keeps the drawable from holding a finished task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    public static boolean cancelPotentialWork(User user, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final User bitmapData = bitmapWorkerTask.user;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == user) {
                // The same work is already in progress
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // canceled
        return true;
    }

   public void saveBitmap(User user, Bitmap bitmap) {
       if (bitmap != null) {
           try {
               // Stored as "<id>.jpg" at JPEG quality 90; any failure is logged and the thumbnail
               // is simply recomputed next time.
               File cacheDir = getDiskCacheFile(context, user.getId() + ".jpg");
               if (cacheDir != null) {
                   if (cacheDir.exists()) {
                       cacheDir.delete();
                   }
                   cacheDir.createNewFile();
                   FileOutputStream fos = new FileOutputStream(cacheDir);
                   try {
                       bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                   } finally {
                       fos.close();
                   }
               }
           } catch (Exception ex) {
               Utility.logError("addBitmapToDiskCache", "UserAdapter", ex);
           }
       }
   }

    class BitmapWorkerTask extends AsyncTask<User, Void, Bitmap> {
        private User user =null;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(User... params) {
            user = params[0];
            Bitmap image = null;
            try {
                // The disk copy is tried first; decodeFile yields null when the file is absent or
                // unreadable, which falls through to a full decode.
                if (getDiskCacheFile(context, user.getId() + ".jpg")!=null) {
                    image = BitmapFactory.decodeFile(getDiskCacheFile(context, user.getId() + ".jpg").toString());
                }
            }catch(Exception ex){
                Utility.logError("doInBackground", "UserAdapter", ex);
            }
            try {
                if (image == null) {
                    // A freshly decoded image fills the disk cache and then the memory cache, all
                    // on the background thread.
                    image = BitmapUtils.decodeSampledBitmap(user.getImage(), thumbnailWidth, thumbnailHeight);
                    saveBitmap(user, image);
                }
                addBitmapToMemoryCache(user, image);
            } catch (Exception ex){
                Utility.logError("doInBackground", "UserAdapter", ex);
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // A cancelled task drops its result here, though its bitmap is already in the
                // memory cache for the next request.
                if (isCancelled()) {
                    bitmap = null;
                }
                if (imageViewReference != null && bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    final BitmapWorkerTask bitmapWorkerTask =
                            getBitmapWorkerTask(imageView);
                    // The result is applied only if the view still carries this task's drawable; a
                    // row recycled for another user holds a different task.
                    if (this == bitmapWorkerTask && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }catch(Exception ex){
                Utility.logError("onPostExecute", "UserAdapter", ex);
            }
        }
    }

    /**
     * Returns null when the view is gone or shows an ordinary drawable, which means no load is in
     * progress for it.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public Bitmap getBitmapFromMemoryCache(User key) {
        return memoryCache.get(key);
    }

    public static File getDiskCacheFile(Context context, String uniqueName) {
        try {
            String cachePath = null;

            // Prefers the app's external cache directory, or the external storage root below API
            // 8, and switches to the internal cache when external storage is not mounted.
            if (Build.VERSION.SDK_INT >= 8)
                cachePath = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : null;
            else
                cachePath = Environment.getExternalStorageDirectory().toString();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                cachePath = context.getCacheDir().getPath();
            File file = new File(cachePath + File.separator + "thumbnails");
            // .nomedia is created only when the directory is first made, so media scanners skip
            // the thumbnails.
            if (!file.exists() && file.mkdirs()) {
                try {
                    File nomedia = new File(file.toString() + File.separator + ".nomedia");
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returns a path whether or not the file exists; for user id 42 it ends in
            // thumbnails/42.jpg.
            return new File(file.getAbsolutePath() + File.separator + uniqueName);

        } catch (Exception e) {
            Utility.logError("getDiskCacheDir", "UserAdapter", e);
        }

        return null;

    }

    public void addBitmapToMemoryCache(User key, Bitmap bitmap) {
        // The first bitmap stored for a user stays; a later bitmap for the same key is ignored, as
        // is a null one.
        if (getBitmapFromMemoryCache(key) == null) {
            if (bitmap != null)
                memoryCache.put(key, bitmap);
        }
    }
}
