/*
 * Builds paths for cached raw video data in a ".cache/" folder under
 * MagicFingerResources.MAGIC_FINGER_DIR, and holds fixed preview-size and sizing constants for the
 * camera package.
 */
package com.ralneza.waller.camera;

import android.content.Context;

import com.ralneza.waller.utils.MagicFingerResources;

public class CachePaths {

    public final static int PREVIEW_WIDTH = 640;
    public final static int PREVIEW_HEIGHT = 480;
    public final static float YUV_FACTOR = 1.5f;
    public final static int FRAME_BUFFER_BYTES = 614400;

    public final static int MODE_A = 1;
    public final static int MODE_B = 2;
    public final static int MODE_C = 1;

    public final static int LIMIT_D = 150;
    public final static int LIMIT_E = 38;
    public final static int LIMIT_F = 25;


    /**
     * The context argument is not read; the result depends only on MAGIC_FINGER_DIR and always
     * ends in a slash.
     */
    public static String getCacheDir(Context context) {
        return MagicFingerResources.MAGIC_FINGER_DIR+".cache/";
    }

    /**
     * Both data paths append a bare file name to getCacheDir, relying on that trailing slash.
     */
    public static String getVideoDataPath(Context context) {
        return getCacheDir(context) + "videodata.yuv";
    }

    public static String getMixedVideoDataPath(Context context){
        return getCacheDir(context) + "videodata_mix.yuv";
    }
}
