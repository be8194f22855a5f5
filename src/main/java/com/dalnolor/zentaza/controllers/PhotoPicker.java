/*
 * Offers a choice between taking a new photo with the camera and, optionally, picking one from the
 * gallery, then turns the result into a file path. The constructor picks a timestamped JPEG path,
 * showPicker builds the intents and lists them in a dialog, and onClick starts the chosen one with
 * its request code. The host activity must pass its results to handleActivityResult, which returns
 * true only when photoPath then names a usable image, and getPhotoPath returns that path. On
 * failure the placeholder camera file is deleted.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.view.PickerAdapter;

import java.io.File;
import java.io.IOException;

public class PhotoPicker implements DialogInterface.OnClickListener {
  private AppCompatActivity activity;
  private PickerAdapter adapter;
  private boolean useGallery;
  private String photoPath;
  public PhotoPicker(final AppCompatActivity activity, final boolean useGallery) {
    try {
      // Uses DCIM on FROYO and later and the storage root before that; the file is named by the
      // current time in milliseconds, as in <millis>.jpg.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        this.photoPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
      } else {
        this.photoPath = Environment.getExternalStorageDirectory().toString();
      }
      this.photoPath += File.separator + System.currentTimeMillis() + ".jpg";
      // If the path lookup throws, activity and useGallery are never set.
      this.activity = activity;
      this.useGallery = useGallery;
    } catch (Exception ex) {
      Utility.logError("onCreate", "PhotoPicker", ex);
    }
  }
  private void deleteImageIfExist() {
    try {
      if (this.photoPath == null) {
        return;
      }
      File file = new File(this.photoPath);
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception ex) {
      Utility.logError("deleteImageIfExist", "PhotoPicker", ex);
    }
  }
  private Intent createCaptureIntent() {
    Intent pictureChooserIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    File file = new File(this.photoPath);
    // Creates the empty file up front as the camera's target; if that fails photoPath becomes
    // null, which handleActivityResult treats as not found.
    try {
      file.createNewFile();
      this.photoPath = file.getAbsolutePath();
    } catch (IOException e) {
      this.photoPath = null;
    }
    pictureChooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    return pictureChooserIntent;
  }
  private Intent createPickIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    return intent;
  }
  public String getPhotoPath() {
    return this.photoPath;
  }
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
   * int) */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Dismissed first, so the dialog closes whatever happens next.
    dialog.dismiss();
    try {
      if (adapter.getItems().size() > 0) {
        PickerAdapter.PickerItem item = adapter.getItem(which);
        // which is the tapped row, and the item's type serves as the request code that
        // handleActivityResult matches.
        activity.startActivityForResult(item.intent, item.type);
      }
    } catch (Exception ex) {
      Utility.logError("onClick", "PhotoPicker", ex);
    }
  }
  /**
   * Show the photo picker.
   *
   * @param title The title of the picker dialog.
   */
  public void showPicker(final String title) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(title);
      PickerAdapter.PickerItem captureItem = new PickerAdapter.PickerItem();
      // Built on every showPicker call, so the placeholder file exists even when the gallery is
      // chosen.
      captureItem.intent = createCaptureIntent();
      // Request codes: 587 for the camera and 588 for the gallery, matched again in
      // handleActivityResult.
      captureItem.type = 587;
      if (useGallery) {
        PickerAdapter.PickerItem galleryItem = new PickerAdapter.PickerItem();
        galleryItem.intent = createPickIntent();
        galleryItem.type = 588;
        adapter = new PickerAdapter(this.activity, captureItem, galleryItem);
      } else {
        adapter = new PickerAdapter(this.activity, captureItem);
      }
      builder.setAdapter(adapter, this);
      builder.create().show();
    } catch (Exception ex) {
      Utility.logError("onCreate", "PhotoPicker", ex);
    }
  }
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // Camera results succeed only when OK and the file at photoPath exists; a cancel deletes the
      // placeholder.
      if (requestCode == 587) {
        if (resultCode == Activity.RESULT_OK) {
          if ((photoPath == null) || (!new File(photoPath).exists())) {
            Toast.makeText(activity, R.string.photo_pickert_img_not_found, Toast.LENGTH_LONG)
                .show();
            deleteImageIfExist();
          } else {
            return true;
          }
        } else {
          deleteImageIfExist();
        }
        return false;
      }
      if (requestCode == 588) {
        if (resultCode == Activity.RESULT_OK) {
          if ((data == null) || (data.getData() == null)) {
            Toast.makeText(activity, R.string.photo_pickert_img_not_found, Toast.LENGTH_LONG)
                .show();
            deleteImageIfExist();
            return false;
          }
          final Uri imageUri = data.getData();
          String realImagePath = getPathFromUri(imageUri);
          // A gallery success deletes the camera placeholder before photoPath is replaced by the
          // picked image's path.
          if (realImagePath != null) {
            deleteImageIfExist();
            photoPath = realImagePath;
            return true;
          } else {
            Toast.makeText(activity, R.string.photo_pickert_img_not_found, Toast.LENGTH_LONG)
                .show();
            deleteImageIfExist();
            return false;
          }
        }
        return false;
      }
    } catch (Exception ex) {
      Utility.logError("onActivityResult", "PhotoPicker", ex);
    }
    // Other request codes and any thrown exception give false.
    return false;
  }
  private String getPathFromUri(final Uri uri) {
    String filePath = null;
    if (uri == null) {
      return null;
    }
    Cursor cursor = null;
    try {
      // Reads the DATA column of the first row; a null cursor, no rows or a missing column all end
      // in null, with exceptions logged, and the cursor is closed in finally.
      cursor = activity.getContentResolver().query(uri, null, null, null, null);
      if (cursor.moveToNext()) {
        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      }
    } catch (Exception ex) {
      Utility.logError("getPickedImagePathFromUri", "PhotoPicker", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return filePath;
  }
}
