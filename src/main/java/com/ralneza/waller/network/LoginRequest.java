/*
 * Logs a user in with a social account and, when the server reports success, stores the returned
 * token and user id in AppPreferences before notifying the caller's Handler. The constructor picks
 * the endpoint once. login sends the account type, with openid under "username" and unionid under
 * "password", plus empty captcha fields, and blocks until the reply arrives. proceedResponse
 * parses the reply and always posts ret as arg1 and the server text as obj under what once parsing
 * succeeds.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.bean.UserSocialAccountInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    private String url = "";
    private static final String loginPath = "userserver/login";
    private static final String testLoginUrl = "http://192.168.5.222/userserver/login";
    private Handler handler;
    private int what;
    /**
     * Its fields are read directly in login, so it must be non-null by then.
     */
    private UserSocialAccountInfo accountInfo;

    public LoginRequest(Context ctx, Handler handler, int what, UserSocialAccountInfo accountInfo) {
        this.handler = handler;
        this.what = what;
        this.accountInfo = accountInfo;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testLoginUrl;
        } else {
            url = AppPreferences.getUrlHost(ctx) + loginPath;
        }
    }

    public void login(Context context) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            requestJson.put("type", accountInfo.accountType.getValue());
            requestJson.put("username", accountInfo.openid);
            requestJson.put("password", accountInfo.unionid);
            // Both captcha fields are always sent as empty strings.
            requestJson.put("captchakey", "");
            requestJson.put("captchavalue", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());
        proceedResponse(context, response);
    }

    private void proceedResponse(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            // An empty response is only logged; there is no return, so the code still goes on to
            // parse it below.
            DebugLog.logError(" ******** response is null, something error !");
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            int ret = responseJson.getInt("ret");
            String msg = responseJson.getString("msg");
            String token = responseJson.getString("token");
            // token and uid are read before ret is checked, so a reply lacking either key throws
            // JSONException even when it reports failure, and no message reaches the Handler.
            String userId = responseJson.getString("uid");

            // Only ret 0 persists the credentials, so a failed login leaves any earlier token and
            // user id untouched.
            if (ret == 0) {
                // login succ
                AppPreferences.setUserToken(context, token);
                AppPreferences.setUserId(context, userId);
            }
            // Sent for every parsed reply, whether ret is zero or not.
            sendReultMsg(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendReultMsg(int ret, String msg) {
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        handler.sendMessage(message);
    }
}
