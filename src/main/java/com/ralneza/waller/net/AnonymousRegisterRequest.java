/*
 * Registers the device anonymously with the user server and keeps the token it returns. The
 * constructor picks the endpoint. register builds a JSON body of the platform string, the app key
 * and device identifiers, posts it through HttpClient and waits for the reply string.
 * handleResponse then parses that reply. Only a ret of 0 has an effect beyond logging: the token
 * is saved in AppPreferences and sent to the caller's Handler as the obj of a message with the
 * given what code.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousRegisterRequest {
    private String url = "";
    private Handler handler;
    private int what;

    private static final String REGISTER_PATH = "userserver/anoymousregister";
    private static final String REGISTER_URL = "http://192.168.5.222/" + REGISTER_PATH;

    /**
     * With auto-save enabled the fixed test host URL is used; otherwise the stored host is
     * prefixed directly to the path, so that host must already end with a slash.
     */
    public AnonymousRegisterRequest(Context context, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
        	url = REGISTER_URL;
        } else {
        	url = AppPreferences.getUrlHost(context) + REGISTER_PATH;
        }
    }

    public void register(Context context) {
        JSONObject json = new JSONObject();
        try {
            // All puts share one try block, so a JSONException on any of them skips the remaining
            // fields, but the partly filled body is still posted.
            json.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            String appkey = AppUtils.getMetaDataString(context, "MAGIC_APPKEY");
            json.put("appkey", appkey);
            json.put("android_id", AppUtils.getAndroidId(context));
            json.put("imei", AppUtils.getImei(context));
            json.put("imsi", AppUtils.getImsi(context));
            try {
				// If UTF-8 is reported unsupported, only the device field is left out and the rest
				// of the body is still sent.
				json.put("device", new String(MagicFingerResources.DEVICE_INFO.getBytes(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = HttpClient.post(url, json.toString());
        handleResponse(context, response);
    }

    private void handleResponse(Context context, String response) {
        // An empty reply is only logged; the parse below is still attempted and its exception is
        // printed.
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }

        try {
            JSONObject json = new JSONObject(response);
            int ret = json.getInt("ret");
            // The token is read before ret is checked, so a reply without a token field throws
            // here and even a ret of 1 or 2 goes unlogged.
            String token = json.getString("token");
            if (ret == 0) {
                DebugLog.logInfo("---Register Success!");
                AppPreferences.setUserToken(context, token);
                // The token travels as msg.obj; for ret 1, 2 or any other value no message is
                // sent.
                Message msg = handler.obtainMessage(what);
                msg.obj = token;
                handler.sendMessage(msg);
            } else if (ret == 1) {
                DebugLog.logInfo("---Register Fail!");
            } else if (ret == 2) {
                DebugLog.logInfo("---Parameters have errors!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
