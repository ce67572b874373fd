/*
 * Wraps a few Camera.Parameters and camera-coordinate helpers used by the preview view. The two
 * size-list getters are looked up once by reflection when the class loads, then invoked per call.
 * chooseBestSize picks a preview size for a target width and height, and calculateTouchArea maps a
 * touch point on the view into the camera's -1000..1000 area space.
 */
package com.ralneza.waller.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraUtils {

    /**
     * Both stay null if either lookup fails, so both getters then return null rather than
     * throwing.
     */
    private static Method supportedPreviewSizesMethod = null;
    private static Method supportedPictureSizesMethod = null;

    static {
        loadSizeMethods();
    }

    private static void loadSizeMethods() {
        try {
            supportedPreviewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
            supportedPictureSizesMethod = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            supportedPictureSizesMethod = null;
            supportedPreviewSizesMethod = null;
        }
    }

    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters params) {
        return invokeSizeList(params, supportedPreviewSizesMethod);
    }

    public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters params) {
        return invokeSizeList(params, supportedPictureSizesMethod);
    }

    /**
     * Returns null when the method is missing or access is denied; a failure thrown inside the
     * invoked getter is rethrown unwrapped if it is unchecked, otherwise wrapped in a
     * RuntimeException.
     */
    private static List<Camera.Size> invokeSizeList(Camera.Parameters params, Method sizeMethod) {
        List<Camera.Size> sizes = null;
        try {
            if (sizeMethod != null) {
                sizes = (List<Camera.Size>) sizeMethod.invoke(params);
            }
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
        }
        return sizes;
    }

    /**
     * Returns null for a null or empty list; a tie on height difference keeps the earlier size
     * because the comparison is strict.
     */
    public static Camera.Size chooseBestSize(List<Camera.Size> sizes, int w, int h) {
        double aspectRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        if (sizes == null) return optimalSize;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Example for 640x480 (ratio 1.333): 1280x720 (1.778) is skipped, while 720x480 (1.5)
            // is also skipped since 0.167 exceeds 0.1.
            if (Math.abs(ratio - aspectRatio) > 0.1) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Fallback when no size is within 0.1 of the ratio: take the size whose height is closest
        // to h, ignoring shape.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    //focusWeight scales the 300-unit region size
    public static Rect calculateTouchArea(float eventX, float eventY, int viewWidth, int viewHeight, float focusWeight) {
        // Weight 1 gives a 300-unit square and 1.5 gives 450.
        Float factor = 300 * focusWeight;
        int regionSize = factor.intValue();

        // Example: eventX 540 on a 1080-wide view gives centerX 0, so left -150 and right 150; at
        // eventX 1080, centerX is 1000, left 850 and right clamps to 1000, shrinking the square at
        // the edge.
        int centerX = (int) ((eventX / viewWidth) * 2000 - 1000);
        int centerY = (int) ((eventY / viewHeight) * 2000 - 1000);

        int left = clamp(centerX - regionSize / 2, -1000, 1000);
        int right = clamp(left + regionSize, -1000, 1000);
        int top = clamp(centerY - regionSize / 2, -1000, 1000);
        int bottom = clamp(top + regionSize, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
