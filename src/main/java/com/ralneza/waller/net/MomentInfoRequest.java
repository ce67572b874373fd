/*
 * Fetches one moment by id with the user token and maps the whole reply onto CommunicationInfo
 * with Gson. The method returns null for an empty reply, a parse failure or a missing moment.
 * Callers therefore cannot tell these three cases apart.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条动态详情请求（含点赞与评论）
 */
public class MomentInfoRequest {
    private static final String tag = MomentInfoRequest.class.getSimpleName();
    private static final String momentPath = "magic/getmomentsinfo";
    private String requestUrl;
    private Context context;

    public MomentInfoRequest(Context context) {
        this.context = context;
        requestUrl = AppPreferences.getUrlHost(context) + momentPath;
    }

    /**
     * @param momentId 动态id
     * @return 动态详情，失败或不存在返回null
     */
    public CommunicationInfo getMomentInfo(String momentId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            // The moment id goes to the server unchanged under the key "shareid".
            obj.put("shareid", momentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.post(requestUrl, obj.toString());
        DebugLog.logDebug("getMomentInfo-----result-:" + result);
        if (TextUtils.isEmpty(result)) {
            DebugLog.logError(tag + " ******** result is null! result:" + result);
            return null;
        }
        try {
            // Gson skips unknown fields, so an error object parses into a CommunicationInfo with
            // empty fields instead of throwing. The shareid check below turns that into null.
            CommunicationInfo info = new Gson().fromJson(result, CommunicationInfo.class);
            // a {ret, msg} answer (no such moment) has no shareid
            return info != null && info.shareid != null ? info : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
