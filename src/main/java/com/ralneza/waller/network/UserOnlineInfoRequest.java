/*
 * Reads a user's online profile in two ways: fetchSelfInfo identifies the user by the stored
 * token, and fetchInfoByUid by uid with an empty token. Both post to the same endpoint and share
 * parseInfoResult. That method decodes the whole reply with Gson into an OnlineUserInfoResult and
 * returns its userinfo member. Null is returned for an empty reply or a failed decode.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.OnlineUserInfoResult;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户在线数据请求
 */
public class UserOnlineInfoRequest {
    private static final String tag = UserOnlineInfoRequest.class.getSimpleName();
    /**服务地址*/
    private static final String infoPath = "userserver/getuserinfo?";
    private static final String testInfoUrl = "http://192.168.5.222/userserver/getuserinfo?";
    /**服务地址*/
    private String requestUrl = "";

    public UserOnlineInfoRequest(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testInfoUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + infoPath;
    }

    /**
     * 获取本人在线数据(根据Token来获取)
     * @param context 上下文
     * @return 用户在线数据实体类
     */
    public OnlineUserInfo fetchSelfInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocks until the reply arrives.
        String result = HttpClient.postJson(requestUrl, obj.toString());
        return parseInfoResult(result);
    }

    /**
     * 获取用户在线数据(根据Uid来获取)
     * @param context 上下文
     * @param uid 用户id
     * @return 用户在线数据实体类
     */
    public OnlineUserInfo fetchInfoByUid(Context context, String uid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("uid", uid);
            // The token key is still sent, but empty, so the server identifies the user by uid.
            obj.put("token", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = HttpClient.postJson(requestUrl, obj.toString());
        return parseInfoResult(result);
    }

    private OnlineUserInfo parseInfoResult(String result) {
        // An empty reply returns null at once, without logging.
        if (TextUtils.isEmpty(result))
            return null;
        OnlineUserInfoResult onlineUserResutl = null;
        try {
            Gson gson = new Gson();
            // Decode errors are caught and leave the wrapper null, which is logged below with the
            // raw reply.
            onlineUserResutl = gson.fromJson(result, OnlineUserInfoResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onlineUserResutl == null) {
            Log.e(tag, " ******** UserOnlineInfoResult is null, Json parse error ! **** result:" + result);
            return null;
        }
        // Can still be null when the reply decodes but carries no userinfo member.
        return onlineUserResutl.userinfo;
    }
}
