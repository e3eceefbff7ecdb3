package com.priravan.usercenter.single.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priravan.common.util.LogUtils;

import java.io.ByteArrayOutputStream;

/**
 * Picture helpers for uploads.
 */
public class BitmapUtils {

    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    /**
     * Decodes the picture file sub-sampled to about the requested size, then scales it down to
     * exactly that size when it is still larger. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Largest power of two that keeps both sides at least as large as requested.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * JPEG bytes of the picture, compressed with falling quality (100, 90, ... 10) until they fit
     * in maxBytes; at the lowest quality the bytes are returned even if still larger. Returns null
     * for a null or recycled picture.
     */
    public static ByteArrayOutputStream getStream(Bitmap bitmap, int maxBytes) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > maxBytes && quality > MIN_QUALITY) {
                quality -= QUALITY_STEP;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
        return out;
    }
}
