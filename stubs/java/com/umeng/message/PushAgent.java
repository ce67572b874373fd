// Stand-in for the Umeng push SDK: no push channel; records whether push is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    private static PushAgent instance;

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        // No push channel to start.
    }

    public void enable() {
        prefs.edit().putBoolean("enabled", true).apply();
    }

    public void disable() {
        prefs.edit().putBoolean("enabled", false).apply();
    }
}
