/*
 * Sends a praise or un-praise for a moment and reports the outcome through two message codes:
 * successWhat when the server returns ret 0, failureWhat otherwise. The Context is kept from
 * construction to read the token, so praiseMoments takes only the moment id and the type value.
 * That type value is stored in praiseType before the post so the success message can echo it back.
 * An empty response sends a bare failureWhat message; a reply that cannot be parsed sends nothing.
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

public class PraiseMomentsRequest {
    private String url = "";
    private static final String praiseMomentsPath = "magic/praisemoments";
    private static final String testPraiseMomentsUrl = "http://192.168.5.222/magic/praisemoments";
    private Handler handler;
    private int successWhat;
    private int failureWhat;

    /**
     * Held for the object's lifetime so each praiseMoments call can read the current token.
     */
    private Context context;
    /**
     * Set on each praiseMoments call and read later by dealPraiseResult when it builds the success
     * message.
     */
    private int praiseType;

    public PraiseMomentsRequest(Context context, Handler handler, int successWhat, int failureWhat) {
        this.context = context;
        this.handler = handler;
        this.successWhat = successWhat;
        this.failureWhat = failureWhat;

        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testPraiseMomentsUrl;
        } else {
            url = AppPreferences.getUrlHost(context) + praiseMomentsPath;
        }
    }

    public void praiseMoments(String momentId, int isCancel) {
        this.praiseType = isCancel;
        JSONObject requestJson = new JSONObject();
        try {
            // This body carries only token, id and type, with no platform field.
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
            // sendEmptyMessage gives the caller no text and no arg values, only the failure code.
            handler.sendEmptyMessage(failureWhat);
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                int ret = responseJson.getInt("ret");
                String msg = responseJson.getString("msg");
                dealPraiseResult(ret, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void dealPraiseResult(int ret, String msg) {
        if (ret == 0) {
            Message message = handler.obtainMessage(successWhat, msg);
            // arg1 echoes the request type so the caller can tell a praise from a cancellation,
            // for example 1 sent means arg1 is 1.
            message.arg1 = praiseType;
            handler.sendMessage(message);
        } else {
            // The failure message carries the server text as obj but leaves arg1 unset.
            Message message = handler.obtainMessage(failureWhat, msg);
            handler.sendMessage(message);
        }


    }

}
