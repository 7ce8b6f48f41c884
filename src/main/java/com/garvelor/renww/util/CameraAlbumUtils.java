/*
 * Launches the camera or the gallery for a result from one activity, then turns that result into a
 * file path for a listener. The host must forward its onActivityResult here with the same
 * activity. A camera result relies on the photoFile kept from openCamera. An album pick is decoded
 * and re-saved as a new file under the same subfolder.
 */
package com.garvelor.renww.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/** Takes a picture with the camera or picks one from the album, and hands on its file's path. */
public class CameraAlbumUtils {
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;
    private static final String SUB_DIR = File.separator + "任务屋";

    private final Activity activity;
    /**
     * Set by openCamera before launch and held only by this object. A new instance, for example
     * after the activity is recreated, has it null, and the camera result is then ignored.
     */
    private File photoFile;

    public CameraAlbumUtils(Activity activity) {
        this.activity = activity;
    }

    public void openCamera(String authority) {
        try {
            photoFile = FileUtils.createTmpFile(activity, SUB_DIR);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, authority, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, OnCameraResultListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera writes straight into photoFile, so the intent's data is not needed. Cancelled
        // results have already returned above.
        if (requestCode == REQUEST_CAMERA && photoFile != null) {
            listener.onCamera(photoFile.getAbsolutePath());
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            Bitmap bitmap = FileUtils.getBitmap(activity, data.getData());
            // Re-saving the decoded image gives the listener a real file path instead of a content
            // URI. If decoding or saving fails, no listener method is called.
            String path = bitmap == null ? null : FileUtils.getPath(activity, bitmap, SUB_DIR);
            if (path != null) {
                listener.onAlbum(path);
            }
        }
    }

    public interface OnCameraResultListener {
        void onCamera(String path);

        void onAlbum(String path);

        void onCropPicture(String path);
    }
}
