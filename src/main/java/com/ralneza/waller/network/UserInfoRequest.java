/*
 * Fetches a user's home-page counters and space settings and returns them as an OnlineUserInfo.
 * fetchUserInfo posts a body with the platform tag, the caller's token and the uid. parseUserInfo
 * then fills the object field by field from the JSON reply. The result is null when the reply is
 * empty or any read fails.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户服务器统计数据请求
 */
public class UserInfoRequest {
    private static final String tag = UserInfoRequest.class.getSimpleName();
    /**服务地址*/
    private static final String infoPath = "magic/getuserinfo";
    private static final String testInfoUrl = "http://192.168.5.222/magic/getuserinfo";
    /**服务地址*/
    private String requestUrl;
    private Context context;

    public UserInfoRequest(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testInfoUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + infoPath;
    }

    /**
     * 获取用户服务器统计数据
     * @param token 出示不传 传"" 即可
     * @param uid 用户id
     * @return 用户主页服务返回的 用户记录信息实体类
     */
    public OnlineUserInfo fetchUserInfo(String token, String uid) {
        String result = HttpClient.postJson(requestUrl, buildUserInfoBody(token, uid));
        DebugLog.logDebug("getUserInfo---------post result:" + result);
        return parseUserInfo(result);
    }


    private String buildUserInfoBody(String token, String uid) {
        JSONObject obj = new JSONObject();
        try {
            // Uses the same "magicfinger_android_" prefix as MomentsRequest.
            obj.put("platform",
                    "magicfinger_android_" + AppUtils.getVersionName(context));
            // The token comes from the caller, not from AppPreferences, so an empty string can be
            // sent.
            obj.put("token", token);
            obj.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private OnlineUserInfo parseUserInfo(String result) {
        // Stays null for a null or empty reply, which is only logged.
        OnlineUserInfo user = null;
        try {
            if (result == null || TextUtils.isEmpty(result)) {
                DebugLog.logError(tag + " ******** result is null! result:" + result);
            } else {
                // Every listed key is required: getInt or getString throw on a missing key or
                // wrong type. The catch then drops the partly filled object, so one missing field
                // makes the whole result null.
                JSONObject object = new JSONObject(result);
                user = new OnlineUserInfo();
                user.isfollower = object.getString("isfollower");
                user.sharecount = object.getInt("sharecount");
                user.friendcount = object.getInt("friendcount");
                user.followercount = object.getInt("followercount");
                user.praisecount = object.getInt("praisecount");
                user.fanscount = object.getInt("fanscount");
                user.downloadcount = object.getInt("downloadcount");
                user.magic_spaceimage = object.getString("magic_spaceimage");
                user.magic_spacename = object.getString("magic_spacename");
                // The integer effect is stored as text, e.g. 2 becomes "2". ModifyUserInfoRequest
                // turns it back into a number with Integer.valueOf.
                user.magic_spaceeffect = String.valueOf(object.getInt("magic_spaceeffect"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }
}
