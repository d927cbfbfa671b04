/*
 * Stand-in for com.privilin.hmcp.utils.ImageUtil of the cloud-game SDK (outside code that can't be
 * had). Bitmap decoding and scaling for the background under HmcpUIManager's loading view.
 */
package com.privilin.hmcp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;

public class ImageUtil {

    /**
     * Turns the bitmap by 90 degrees when its orientation (wider or taller) differs from width x
     * height, then scales it to exactly width x height. A size of 0 keeps the bitmap's own size.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap;
        boolean bitmapLandscape = bitmap.getWidth() >= bitmap.getHeight();
        boolean targetLandscape = width >= height;
        if (width > 0 && height > 0 && bitmapLandscape != targetLandscape) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (width > 0 && height > 0 && (result.getWidth() != width || result.getHeight() != height)) {
            result = Bitmap.createScaledBitmap(result, width, height, true);
        }
        return result;
    }

    /**
     * Decodes a drawable resource, sampled down to about width x height.
     */
    public static Bitmap getBitmapForResources(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Decodes an image file, sampled down to about width x height; null for an empty path or a
     * missing file.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap adaptionScreen(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The largest power of two that keeps the decoded image at least width x height.
     */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
