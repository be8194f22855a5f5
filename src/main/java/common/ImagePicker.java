package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image with the system chooser and hands back its path. With copyToFiles the
 * picked image is copied into the app's files folder, so the path stays readable later; otherwise
 * the content URI itself is the path.
 */
public class ImagePicker {
    static final int REQUEST_PICK_IMAGE = 7301;

    private final Activity activity;
    private final boolean copyToFiles;
    private String imagePath;

    public ImagePicker(Activity activity, boolean copyToFiles) {
        this.activity = activity;
        this.copyToFiles = copyToFiles;
    }

    public void show(String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_PICK_IMAGE);
    }

    /** True when the result was this picker's and an image was picked; getImagePath then holds it. */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        Uri uri = data.getData();
        if (!copyToFiles) {
            imagePath = uri.toString();
            return true;
        }
        File out = new File(activity.getFilesDir(), "user_image_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return false;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            return false;
        }
        imagePath = out.getAbsolutePath();
        return true;
    }

    public String getImagePath() {
        return imagePath;
    }
}
