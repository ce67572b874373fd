/*
 * Ends the current session on the user server and clears the stored user id when the server
 * reports success. logout sends the platform string and the stored token, then proceedResponse
 * reads ret and msg and posts them as arg1 and obj under what. A reply that cannot be parsed is
 * still reported, with ret -1 and the exception text.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest {
    private String url = "";
    private static final String logoutPath = "userserver/loginout";
    private static final String testLogoutUrl = "http://192.168.5.222/userserver/loginout";
    private Handler handler;
    private int what;

    public LogoutRequest(Context ctx, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testLogoutUrl;
        } else {
            url = AppPreferences.getUrlHost(ctx) + logoutPath;
        }
    }

    public void logout(Context context) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // The token is the one saved by LoginRequest or SimpleRegisterRequest.
            requestJson.put("token", AppPreferences.getUserToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());

        proceedResponse(context, response);
    }

    private void proceedResponse(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            // This only logs; parsing below still runs on the same response.
            DebugLog.logError(" ******** response is null, something error !");
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            int ret = responseJson.getInt("ret");
            String msg = responseJson.getString("msg");

            // Only the user id is reset to an empty string; the stored token is left as it was.
            if (ret == 0) {
                // logout succ
                AppPreferences.setUserId(context, "");
            }
            sendReultMsg(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            // Reporting -1 with the exception text lets the caller react to an unreadable reply.
            sendReultMsg(-1, e.getMessage());
        }
    }

    private void sendReultMsg(int ret, String msg) {
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        handler.sendMessage(message);
    }
}
