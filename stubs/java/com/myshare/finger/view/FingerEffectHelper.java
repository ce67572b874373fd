// Stand-in for the finger-particle engine's settings helper: keeps the effect settings in SharedPreferences.
package com.myshare.finger.view;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerEffectHelper {

    private static final String PREFS = "finger_effect";
    /** The user's on/off switch for the finger effect; editor screens turn it off while shown. */
    private static final String KEY_ENABLED = "effect_enabled";
    /** Set by a screen that shows an effect of its own while it is in front. */
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_LOCAL = "local_effect";
    /** The user's chosen effect, as saved by the effect picker. */
    private static final String KEY_PATH = "effect_path";
    private static final String KEY_RES_ID = "effect_res_id";
    /** The effect now applied, which may be another user's for a while. */
    private static final String KEY_CURRENT = "current_effect";
    private static final String KEY_SLIDE_GUIDE = "slide_guide";
    private static final String KEY_GUIDE = "guide";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isAddEnabled(Context context, boolean def) {
        return get(context, KEY_ENABLED, def);
    }

    public static boolean isEnabled(Context context, boolean def) {
        return get(context, KEY_ACTIVE, def);
    }

    public static void setActive(Context context, boolean active) {
        put(context, KEY_ACTIVE, active);
    }

    public static void setLocalEffect(Context context, boolean local) {
        put(context, KEY_LOCAL, local);
    }

    public static boolean getEffectEnabled(Context context, boolean def) {
        return get(context, KEY_ENABLED, def);
    }

    public static void setEffectEnabled(Context context, boolean enabled) {
        put(context, KEY_ENABLED, enabled);
    }

    public static boolean isFingerEnabled(Context context, boolean def) {
        return get(context, KEY_ENABLED, def);
    }

    public static void setFingerEnabled(Context context, boolean enabled) {
        put(context, KEY_ENABLED, enabled);
    }

    public static String getSelectedFingerPath(Context context) {
        return prefs(context).getString(KEY_PATH, "");
    }

    public static String getEffectPath(Context context) {
        return prefs(context).getString(KEY_PATH, "");
    }

    public static void saveEffectPath(Context context, String path) {
        put(context, KEY_PATH, path);
    }

    public static void saveEffectResId(Context context, String resId) {
        put(context, KEY_RES_ID, resId);
    }

    /** The id of the user's own chosen effect. */
    public static String getDefaultEffect(Context context) {
        return prefs(context).getString(KEY_RES_ID, "");
    }

    public static String getSelectedEffect(Context context) {
        return prefs(context).getString(KEY_PATH, "");
    }

    public static void setSelectedEffect(Context context, String path) {
        put(context, KEY_CURRENT, path);
    }

    public static void selectEffect(Context context, String path) {
        put(context, KEY_CURRENT, path);
    }

    public static boolean getFingerSlideGuideOn(Context context, boolean def) {
        return get(context, KEY_SLIDE_GUIDE, def);
    }

    public static void setFingerSlideGuideOn(Context context, boolean on) {
        put(context, KEY_SLIDE_GUIDE, on);
    }

    public static boolean shouldShowGuide(Context context, boolean def) {
        return get(context, KEY_GUIDE, def);
    }

    public static void setGuideShown(Context context, boolean show) {
        put(context, KEY_GUIDE, show);
    }
}
