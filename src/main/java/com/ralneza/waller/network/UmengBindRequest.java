/*
 * Registers the push device token against the logged-in user, identified by the stored user token.
 * It works fire-and-forget: there is no Handler or return value, and a failure shows only in the
 * log. bindUmengKey builds and posts the body, then checkBindResponse inspects ret.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户和友盟推送token请求
 */
public class UmengBindRequest {
    /**服务地址*/
    private static final String bindPath = "magic/bindumeng";
    private static final String testBindUrl = "http://192.168.5.222/magic/bindumeng";
    /**服务地址*/
    private String requestUrl = "";

    /**
     * Takes no Handler; the context serves only to pick the URL.
     */
    public UmengBindRequest(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testBindUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + bindPath;
    }

    /**
     * 绑定用户和友盟推送token请求
     * @param context 上下文
     * @param deviceToken 友盟推送token
     */
    public void bindUmengKey(Context context, String deviceToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body has only the user token and the device token, with no platform tag.
            jsonObject.put("token", AppPreferences.getUserToken(context));
            jsonObject.put("umeng_key", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks until the reply arrives.
        String result = HttpClient.postJson(requestUrl, jsonObject.toString());
        checkBindResponse(result);
    }

    private void checkBindResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" *****postBindUmeng response is null, something error !");
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int ret = jsonObject.getInt("ret");
            // A nonzero ret is only logged, so the caller cannot learn that binding failed.
            if (ret != 0) {
                DebugLog.logError(" *****postBindUmeng have something error !");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
