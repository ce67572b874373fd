/*
 * Posts a favorite or unfavorite action for one moment to the server and passes the outcome to a
 * caller-supplied Handler. The constructor fixes the endpoint once: a hard-coded full URL when
 * MagicFingerResources reports auto-save enabled, otherwise the stored host plus a relative path.
 * favorite builds the JSON body, waits for HttpClient.post to return the response text, and hands
 * that text to proceedResponse, which parses it and posts one Message. No message is sent when the
 * response is empty or cannot be parsed.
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

public class FavoriteRequest {
    private String url = "";
    private static final String favoritePath = "magic/favorite";
    private static final String testFavoriteUrl = "http://192.168.5.222/magic/favorite";
    private Handler handler;
    private int what;

    public FavoriteRequest(Context context, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testFavoriteUrl;
        } else {
            // The host is joined directly to a path with no leading slash, so the stored host must
            // end with "/" to form a usable URL.
            url = AppPreferences.getUrlHost(context) + favoritePath;
        }
    }

    public void favorite(Context context, String momentId, int isCancel) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            requestJson.put("token", AppPreferences.getUserToken(context));
            requestJson.put("id", momentId);
            // isCancel is forwarded unchanged as "type"; its values are not checked here.
            requestJson.put("type", isCancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is returned directly, so favorite runs the whole request and reply handling
        // on the calling thread.
        String response = HttpClient.post(url, requestJson.toString());

        proceedResponse(response);
    }

    private void proceedResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                int ret = responseJson.getInt("ret");
                String msg = responseJson.getString("msg");
                // All three keys must be present; a missing key makes getInt or getString throw
                // JSONException, and then no message is sent.
                int favoriteCnt = responseJson.getInt("favoritecnt");

                sendReultMsg(ret, msg, favoriteCnt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendReultMsg(int ret, String msg, int favoriteCnt) {
        // The caller receives what, the server text as obj, ret as arg1 and the favorite count as
        // arg2.
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        message.arg2 = favoriteCnt;
        handler.sendMessage(message);
    }
}
