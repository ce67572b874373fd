// Stand-in for the Umeng social SDK: sign-in completes with an identity derived from this device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Action codes handed to UMAuthListener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /**
     * Unlike Umeng, which opens the platform's sign-in, this stub never contacts the platform: it
     * completes on the main thread with a uid hashed from the platform name and ANDROID_ID.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                              final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        String uid = deviceUid(platform);
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("access_token", hash("token:" + uid));
        post(platform, ACTION_AUTHORIZE, data, listener);
    }

    /** The keys are those each platform's profile carries: QQ and Weibo, then WeChat. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                                final UMAuthListener listener) {
        // Profile data is made up here, not the platform's: the nickname is the device model plus
        // the uid's first six hex digits, and the image, gender and sex stay empty.
        String uid = deviceUid(platform);
        String nick = Build.MODEL + "-" + uid.substring(0, 6);
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("screen_name", nick);
        data.put("profile_image_url", "");
        data.put("gender", "");
        data.put("unionid", hash("union:" + uid));
        data.put("nickname", nick);
        data.put("headimgurl", "");
        data.put("sex", "");
        post(platform, ACTION_GET_PROFILE, data, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform screen is opened, so no result comes back.
    }

    private void post(final SHARE_MEDIA platform, final int action,
                      final Map<String, String> data, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private String deviceUid(SHARE_MEDIA platform) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return hash(platform.name() + ":" + androidId);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
