/*
 * Sends a praise or cancellation for a moment and reports the server result and the updated praise
 * count to a Handler. The constructor picks the endpoint, praise posts token, id and type, and
 * proceedResponse turns the reply into one message: what is fixed, obj is the text, arg1 is ret
 * and arg2 is the count. Empty and unparseable replies are both reported with ret -1 and count 0.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseRequest {
    private String url = "";
    private static final String praisePath = "magic/praise";
    private static final String testPraiseUrl = "http://192.168.5.222/magic/praise";
    private Handler handler;
    private int what;

    public PraiseRequest(Context context, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testPraiseUrl;
        } else {
            url = AppPreferences.getUrlHost(context) + praisePath;
        }
    }

    public void praise(Context context, String momentId, int isCancel) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", AppPreferences.getUserToken(context));
            requestJson.put("id", momentId);
            requestJson.put("type", isCancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.post(url, requestJson.toString());

        proceedResponse(response);
    }

    private void proceedResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
            // An empty response is reported as ret -1, empty text and count 0, so the caller can
            // handle it like any server error.
            sendReultMsg(-1, "", 0);
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                int ret = responseJson.getInt("ret");
                String msg = responseJson.getString("msg");
                // "praise_num" is required; if it is missing, the whole reply is treated as a
                // parse failure with ret -1, even when the server's ret was 0.
                int praiseNum = responseJson.getInt("praise_num");

                sendReultMsg(ret, msg, praiseNum);
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text becomes obj so the caller can show or log the reason.
                sendReultMsg(-1, e.getMessage(), 0);
            }
        }
    }

    private void sendReultMsg(int ret, String msg, int praiseNum) {
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        message.arg2 = praiseNum;
        handler.sendMessage(message);
    }
}
