package cn.garvitix.supercet.utils.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.garvitix.supercet.InfoApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps scaled down to the screen, so big pictures do not run out of memory.
 */
public class ImageTools {

    /**
     * Decodes the drawable resource, down-sampled by a power of two to about the screen size.
     */
    public static Bitmap loadAdaptionBitmap(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        DisplayMetrics dm = res.getDisplayMetrics();
        options.inSampleSize = sampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes the stream (read once), down-sampled by a power of two to about the screen size
     * (InfoApp.SCREENT_W / SCREENT_H; no down-sampling while those are unknown).
     */
    public static Bitmap loadAdaptionBitmap(InputStream in) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, InfoApp.SCREENT_W, InfoApp.SCREENT_H);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Frees the bitmap's memory; null or already recycled bitmaps are left alone.
     */
    public static void destroyBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width
                    || options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
