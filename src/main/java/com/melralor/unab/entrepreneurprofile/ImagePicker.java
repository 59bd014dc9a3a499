package com.melralor.unab.entrepreneurprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.melralor.unab.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo source for the profile: one chooser offering the gallery and the camera. The camera
 * writes its picture to a fixed file in the cache, handed over as a file:// URI (the caller allows
 * those on API 24+).
 */
public class ImagePicker {

    private static final String TEMP_IMAGE_NAME = "profile_photo.jpg";
    /**
     * Pictures are decoded at a power-of-two scale that keeps both sides at or above this.
     */
    private static final int MIN_SIDE = 500;

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));
        Intent chooser = Intent.createChooser(pickIntent, context.getString(R.string.entrepreneur_pick_image));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});
        return chooser;
    }

    /**
     * The picked image, or null when the pick was cancelled or the image cannot be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri selectedImage = getImageUri(context, imageReturnedIntent);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, selectedImage, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= MIN_SIDE
                    && bounds.outHeight / (options.inSampleSize * 2) >= MIN_SIDE) {
                options.inSampleSize *= 2;
            }
            return decode(context, selectedImage, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Where the picked image is: the gallery's URI, or the camera's file when the result carries
     * no data.
     */
    public static Uri getImageUri(Context context, Intent imageReturnedIntent) {
        if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            return Uri.fromFile(getTempFile(context));
        }
        return imageReturnedIntent.getData();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static File getTempFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, TEMP_IMAGE_NAME);
    }
}
