/*
 * Loads one page of moments. Each call posts the platform string, the stored user token, the page
 * index and a fixed count of pageSize as JSON, then maps the reply array onto CommunicationInfo
 * objects with Gson. The context is kept from construction so each call reads the token current at
 * that moment; an empty or unparseable reply gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态（交流）列表请求：本人及关注用户的动态，按时间倒序
 */
public class CommunicationRequest {
    private static final String tag = CommunicationRequest.class.getSimpleName();
    public static final int pageSize = 12;
    private static final String momentsPath = "magic/getmoments";
    private String requestUrl;
    private Context context;

    public CommunicationRequest(Context context) {
        this.context = context;
        requestUrl = AppPreferences.getUrlHost(context) + momentsPath;
    }

    /**
     * @param pageIndex 第几页（从0开始）
     * @return 动态列表，失败返回null
     */
    public ArrayList<CommunicationInfo> getCommunicationInfo(int pageIndex) {
        JSONObject obj = new JSONObject();
        try {
            // Unlike the other requests here, this platform value uses the "magicfinger_android_"
            // prefix and has no "v" before the version name.
            obj.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("page", pageIndex);
            obj.put("count", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.postJson(requestUrl, obj.toString());
        DebugLog.logDebug("getCommunication-----result-:" + result);
        if (TextUtils.isEmpty(result)) {
            DebugLog.logError(tag + " ******** result is null! result:" + result);
            return null;
        }
        try {
            return new Gson().fromJson(result, new TypeToken<ArrayList<CommunicationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
