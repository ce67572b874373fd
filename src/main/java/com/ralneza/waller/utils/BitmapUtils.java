package com.ralneza.waller.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Static bitmap helpers: decoding to a size, rotating, solid colour images, and JPEG saving.
 * Decoders return null when the file cannot be decoded.
 */
public class BitmapUtils {

    /** Longest side that compressFile keeps. */
    private static final int MAX_COMPRESS_SIDE = 2048;
    private static final int COMPRESS_QUALITY = 90;
    private static final String DEFAULT_BACKGROUND_NAME = "default_bg.jpg";

    /**
     * A width x height bitmap filled with one colour. argb holds alpha, red, green and blue, as
     * PureColorPhoto.rgb does.
     */
    public static Bitmap applyColorTint(int width, int height, int[] argb) {
        if (width <= 0 || height <= 0 || argb == null || argb.length < 4) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(argb[0], argb[1], argb[2], argb[3]));
        return bitmap;
    }

    /**
     * Decodes the image at path so that it fits inside size, keeping its aspect ratio. Images
     * already smaller keep their size.
     */
    public static Bitmap decodeScaledToFit(String path, Point size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, size.x, size.y);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) size.x / bitmap.getWidth(), (float) size.y / bitmap.getHeight());
        if (scale < 1f) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    private static int sampleSizeFor(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Returns a rotated copy; the source is recycled when a new bitmap was made.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes bitmap as a JPEG at path with the given quality (0-100), creating parent folders.
     */
    public static void saveBitmapWithQuality(String path, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        boolean written = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Exception e) {
            written = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    written = false;
                    e.printStackTrace();
                }
                if (!written) {
                    file.delete();
                }
            }
        }
    }

    public static void saveJpeg(Bitmap bitmap, String path) {
        saveBitmapWithQuality(path, bitmap, 100);
    }

    /**
     * Saves bitmap as a JPEG named fileName inside dir, e.g. ("/a", "thumbnil") writes /a/thumbnil.
     */
    public static void saveBitmapInDir(String dir, String fileName, Bitmap bitmap) {
        saveBitmapWithQuality(dir + File.separator + fileName, bitmap, 100);
    }

    /**
     * Re-encodes the image at srcPath as a JPEG at dstPath, halving its size until the longest
     * side is at most 2048 pixels.
     */
    public static void compressFile(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_COMPRESS_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap != null) {
            saveBitmapWithQuality(dstPath, bitmap, COMPRESS_QUALITY);
            bitmap.recycle();
        }
    }

    /**
     * Puts one screen-sized background into the editor's import folder (TMP_BG_DIR), replacing what
     * was there: the current system wallpaper, or plain white when that cannot be read. Returns
     * whether the file was written.
     */
    public static boolean createDefaultBackground(Context context) {
        Point screenSize = ScreenUtils.getScreenSize(context);
        if (screenSize.x <= 0 || screenSize.y <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try {
            Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
            if (wallpaper != null) {
                wallpaper.setBounds(0, 0, screenSize.x, screenSize.y);
                wallpaper.draw(new Canvas(bitmap));
            }
        } catch (Exception e) {
            // No permission to read the wallpaper: the white background stays.
            e.printStackTrace();
        }
        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
        String path = MagicFingerResources.TMP_BG_DIR + File.separator + DEFAULT_BACKGROUND_NAME;
        saveJpeg(bitmap, path);
        bitmap.recycle();
        return new File(path).exists();
    }
}
