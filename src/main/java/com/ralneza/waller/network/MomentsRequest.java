/*
 * Fetches one page of a user's moments list synchronously and returns it to the caller instead of
 * posting to a Handler. The body carries a platform tag, the stored user token, the uid, the page
 * number and a count fixed at pageSize. The reply is expected to be a JSON array, which Gson
 * decodes into a list of CommunicationInfo. The result is null when the reply is empty or cannot
 * be decoded.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态（动态列表）请求
 */
public class MomentsRequest {
    private static final String tag = MomentsRequest.class.getSimpleName();
    /**
     * Sent as "count" on every call, so each page asks for 12 items.
     */
    public static final int pageSize = 12;
    /**服务地址*/
    private static final String momentsPath = "magic/getusermoments";
    private static final String testMomentsUrl = "http://192.168.5.222/magic/getusermoments";
    /**服务地址*/
    private String requestUrl;
    private Context context;

    public MomentsRequest(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testMomentsUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + momentsPath;
    }

    /**
     * 获取用户动态列表（动态列表）
     * @param uid 用户id
     * @param pageIndex 第几页
     * @return 返回交流实体类集合串（CommunicationInfo一条交流代表一条动态）
     */
    public ArrayList<CommunicationInfo> fetchMoments(String uid, int pageIndex
            ) {
        // A null return means no usable reply. An empty list, e.g. from a reply of "[]", means a
        // page with no items.
        String result = HttpClient.postJson(requestUrl, buildMomentsBody(uid, pageIndex));
        DebugLog.logDebug("getUserMoments-----result-:" + result);
        return parseMoments(result);
    }

    private String buildMomentsBody(String uid, int pageIndex) {
        JSONObject obj = new JSONObject();
        try {
            // This request uses the "magicfinger_android_" prefix with no "v", unlike the
            // "magic_android_v" tag used by the Handler-based requests.
            obj.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("uid", uid);
            obj.put("page", pageIndex);
            obj.put("count", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private ArrayList<CommunicationInfo> parseMoments(String result) {
        ArrayList<CommunicationInfo> momentsList = new ArrayList<>();
        try {
            // Null or empty input gives null rather than an empty list, so callers must check for
            // null.
            if (result == null || TextUtils.isEmpty(result)) {
                momentsList = null;
                DebugLog.logError(tag + " ******** result is null! result:" + result);
            } else {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type for Gson. A
                // reply that is a JSON object instead of an array throws, and the catch turns that
                // into null.
                momentsList = gson.fromJson(result,
                        new TypeToken<ArrayList<CommunicationInfo>>() {
                        }.getType());
            }
        } catch (Exception e) {
            momentsList = null;
            e.printStackTrace();
        }
        return momentsList;
    }
}
