// Stand-in for Umeng analytics (an outside reporting service this machine can't reach): it only
// records the screen sessions that the activities open and close, in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }
}
