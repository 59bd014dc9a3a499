/*
 * Stand-in for the image cropper library com.theartofdev.edmodo:android-image-cropper (see
 * CropImage): the crop screen. It crops the source image to the largest centered frame of the
 * requested aspect ratio, scales it to the requested size, saves it as a JPEG in the cache and
 * answers RESULT_OK with the file's URI (RESULT_CANCELED when the image cannot be read).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        Uri result = null;
        try {
            Bitmap source = read((Uri) intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));
            if (source != null) {
                Bitmap cropped = crop(source, intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                        intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                        intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0),
                        intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0));
                result = save(cropped);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap read(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * The largest centered frame with aspect x:y (the whole image when none is set), scaled to
     * width x height when a size is set.
     */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY, int width, int height) {
        int cropWidth = source.getWidth();
        int cropHeight = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) cropWidth * aspectY > (long) cropHeight * aspectX) {
                cropWidth = (int) ((long) cropHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) cropWidth * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, Math.max(cropWidth, 1), Math.max(cropHeight, 1));
        if (width > 0 && height > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }

    private Uri save(Bitmap bitmap) throws IOException {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
