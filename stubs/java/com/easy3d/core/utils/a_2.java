// Stand-in for the Easy3D engine's utilities (obfuscated name kept): the same base path as PathUtils.
package com.easy3d.core.utils;

import android.content.Context;

public class a_2 {

    public static String a(Context context) {
        return PathUtils.getBasePath(context);
    }
}
