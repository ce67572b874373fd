// Stand-in for the Easy3D engine's utilities: whether an activity answers an intent.
package com.easy3d.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Common {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
