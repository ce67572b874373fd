// Stand-in for the Easy3D engine's utilities: the base path scenes are read from (the app's own archive).
package com.easy3d.core.utils;

import android.content.Context;

public class PathUtils {

    public static String getBasePath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
