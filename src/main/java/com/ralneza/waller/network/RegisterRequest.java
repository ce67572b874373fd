/*
 * Registers a social account with the user server and returns the server's result code directly
 * instead of using a Handler. register sends the platform string, device identifiers from AppUtils
 * and the account type, with the social profile nested in an "sf" object. proceedResponse returns
 * ret from the reply, or -1 when the response is empty or cannot be parsed. No token or user id is
 * stored here.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.UserSocialAccountInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest {
    private String url = "";
    private static final String registerPath = "userserver/register";
    private static final String testRegisterUrl = "http://192.168.5.222/userserver/register";
    /**
     * Supplies the account type and every social field, so it must be non-null before register is
     * called.
     */
    private UserSocialAccountInfo accountInfo;

    public RegisterRequest(Context ctx, UserSocialAccountInfo accountInfo) {
        this.accountInfo = accountInfo;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testRegisterUrl;
        } else {
            url = AppPreferences.getUrlHost(ctx) + registerPath;
        }
    }

    /**
     * Blocks on the post and returns its result code to the caller.
     */
    public int register(Context context) {
        JSONObject requestJson = new JSONObject();
        JSONObject sf = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            requestJson.put("imsi", AppUtils.getImsi(context));
            requestJson.put("imei", AppUtils.getImei(context));
            requestJson.put("type", accountInfo.accountType.getValue());

            // social info
            sf.put("openid", accountInfo.openid);
            // unionid is sent under the key "uid"; LoginRequest sends the same value as the
            // password.
            sf.put("uid", accountInfo.unionid);
            sf.put("nick", accountInfo.nickname);
            sf.put("avatar", accountInfo.avatar);
            // Gender is sent as whatever getValue returns, not as the enum name.
            sf.put("sex", accountInfo.gender.getValue());
            // The social profile is nested as one object under "sf" rather than being merged into
            // the top level.
            requestJson.put("sf", sf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());

        return proceedResponse(response);
    }

    private int proceedResponse(String response) {
        // -1 is the default, so an empty response or a reply without a readable "ret" returns -1;
        // for example, an empty response returns -1 without any parsing.
        int ret = -1;
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                ret = responseJson.getInt("ret");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
