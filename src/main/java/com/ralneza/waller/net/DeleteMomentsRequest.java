/*
 * Asks the server to delete one shared moment, identified by shareid, on behalf of the stored user
 * token. deleteMoments builds the JSON body, posts it through HttpClient and blocks until the
 * reply string comes back. handleResponse reads ret from that reply and forwards it to the
 * caller's Handler as arg1 of a message with the configured what code, whatever its value. A reply
 * that cannot be parsed is only printed, and no message is sent.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMomentsRequest {

    private String url = "";
    /**
     * Kept because each call reads the version name and the current token from it.
     */
    private Context context;
    private Handler handler;
    private int what;

    private static final String DELETE_PATH = "magic/deletemoments";
    private static final String DELETE_URL = "http://192.168.5.222/" + DELETE_PATH;

    public DeleteMomentsRequest(Context context, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = DELETE_URL;
        } else {
            url = AppPreferences.getUrlHost(this.context) + DELETE_PATH;
        }
    }

    public void deleteMoments(String shareid) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // The token is whatever AppPreferences holds at call time, such as one saved by
            // AnonymousRegisterRequest.
            json.put("token", AppPreferences.getUserToken(context));
            json.put("shareid", shareid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = HttpClient.post(url, json.toString());
        handleResponse(response);
    }

    private void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }

        try {
            JSONObject json = new JSONObject(response);
            int ret = json.getInt("ret");
            sendResult(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int ret) {
        // Only arg1 carries data here; obj stays unset.
        Message msg = handler.obtainMessage(what);
        msg.arg1 = ret;
        handler.sendMessage(msg);
    }
}
