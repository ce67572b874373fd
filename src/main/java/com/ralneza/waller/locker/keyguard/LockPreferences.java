/*
 * Stores one lock-screen-enabled flag in the private "lock_prefers" file; isLockEnabled returns
 * false until the flag has been set, and setLockEnabled writes synchronously with commit.
 */
package com.ralneza.waller.locker.keyguard;

import android.content.Context;

public final class LockPreferences {

    private static final String PREFS_NAME = "lock_prefers";

    private static final String KEY_LOCKSCREEN_ENABLE = "key_lockscreen_enable";

    public static void setLockEnabled(Context context, boolean isEnable) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_LOCKSCREEN_ENABLE, isEnable)
                .commit();
    }

    public static boolean isLockEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_LOCKSCREEN_ENABLE, false);
    }
}
