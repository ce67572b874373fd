// Stand-in for the Umeng push SDK: the device token is a stable hash of ANDROID_ID and the package.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return hash(androidId + ":" + context.getPackageName());
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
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
