/*
 * Creates an account from a plain username and password, sends the platform string and device
 * identifiers with it, and saves the returned token on success. proceedResponse posts ret and msg
 * to the Handler as arg1 and obj under what, and reports an empty response as ret -1 with empty
 * text. Only the token is stored, not a user id. A reply that cannot be parsed, or that lacks ret,
 * msg or token, is only logged.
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

public class SimpleRegisterRequest {
    private String url = "";
    private static final String registerSimplePath = "userserver/registersimple";
    private static final String testRegisterSimpleUrl = "http://192.168.5.222/userserver/registersimple";
    private Handler handler;
    private int what;

    public SimpleRegisterRequest(Context ctx, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testRegisterSimpleUrl;
        } else {
            url = AppPreferences.getUrlHost(ctx) + registerSimplePath;
        }
    }

    public void registerSimple(Context context, String username, String password) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            requestJson.put("imsi", AppUtils.getImsi(context));
            requestJson.put("imei", AppUtils.getImei(context));
            requestJson.put("username", username);
            // Both credentials go into the JSON body exactly as given by the caller.
            requestJson.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());

        proceedResponse(context, response);
    }

    private void proceedResponse(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
            // -1 marks a missing reply, so the caller gets one message even when nothing came
            // back.
            sendReultMsg(-1, "");
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                int ret = responseJson.getInt("ret");
                String msg = responseJson.getString("msg");
                // token is read before ret is checked, so a failure reply must still carry a token
                // or no message is sent.
                String token = responseJson.getString("token");

                // Only the token is persisted; the user id is left unchanged.
                if (ret == 0) {
                    // register succ
                    AppPreferences.setUserToken(context, token);
                }
                // Sent for every parsed reply, whether ret is zero or not.
                sendReultMsg(ret, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendReultMsg(int ret, String msg) {
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        handler.sendMessage(message);
    }
}
