/*
 * A bottom sheet that offers the camera or the gallery for the avatar. Both choices dismiss the
 * sheet and start an activity for result on the host activity. The camera starts only once the
 * CAMERA permission is held; without it the sheet asks for the permission with request 112 and the
 * camera is not started. crop and savePic carry on from the picture the host receives back.
 */
package com.letv.loginsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.letv.loginsdk.R;
import com.letv.loginsdk.utils.LetvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar source: album (request 3) or camera (request 4, photo into {@link #imageUri}); the picture is
 * then cropped (request 5). The activity's onActivityResult drives the steps.
 */
public class SelectHeadPicPopwindow extends BottomPopupWindow {
    /**
     * Static and public, so it outlives this popup; each takePhotoClick replaces it, and it is
     * null when the MediaStore insert fails.
     */
    public static Uri imageUri;

    public SelectHeadPicPopwindow(final Activity activity) {
        super(activity);
        addButton(activity.getString(R.string.personalinfo_take_photo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Checked at tap time, so a permission granted later needs another call to
                // takePhotoClick.
                if (LetvUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                    takePhotoClick();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 112);
                }
            }
        });
        addButton(activity.getString(R.string.personalinfo_choose_photo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pick, 3);
            }
        });
    }

    public void takePhotoClick() {
        // An empty MediaStore row gives the camera a place to write the full-size photo.
        imageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an output Uri the camera app returns only a small thumbnail in the result data.
        if (imageUri != null) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        mActivity.startActivityForResult(camera, 4);
    }

    public void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a content Uri that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A square 1:1 crop scaled to 200x200; return-data asks for the bitmap inside the result
        // Intent rather than a file.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, 5);
    }

    /** Writes the bitmap as a JPEG in the cache; returns its path (null on failure). */
    public String savePic(Bitmap bitmap) {
        // The timestamp gives each save its own file in the app's cache directory.
        File file = new File(mActivity.getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 of 100; the path is returned whenever the stream writes and closes
            // without an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
