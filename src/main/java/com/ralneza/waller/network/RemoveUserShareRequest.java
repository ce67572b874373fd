/*
 * Deletes one of the user's shares on the server by share id and reports the server's result code
 * to a Handler. The constructor fixes the endpoint; removeUserShare posts the platform, token and
 * share id and passes the reply to proceedResponse. Only ret is read, and the Handler gets what,
 * an empty string as obj and ret as arg1. Empty or unparseable responses send nothing.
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

public class RemoveUserShareRequest {
    private String url = "";
    private static final String removeUserSharePath = "magic/removeusershare";
    private static final String testRemoveUserShareUrl = "http://192.168.5.222/magic/removeusershare";
    private Handler handler;
    private int what;

    public RemoveUserShareRequest(Context context, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testRemoveUserShareUrl;
        } else {
            url = AppPreferences.getUrlHost(context) + removeUserSharePath;
        }
    }

    public void removeUserShare(Context context, String shareid) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            requestJson.put("token", AppPreferences.getUserToken(context));
            requestJson.put("shareid", shareid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());

        proceedResponse(response);
    }

    private void proceedResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
            // Returns without notifying the Handler, so the caller gets no message for an empty
            // response.
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            int ret = responseJson.getInt("ret");
            // The server's msg is not read; obj is always an empty string for this request.
            sendReultMsg(ret, "");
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
