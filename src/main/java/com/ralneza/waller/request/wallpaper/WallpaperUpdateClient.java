/*
 * Changes the public flag of one shared wallpaper by posting platform, token, shareid and public
 * as JSON, then reports the reply through a Handler. handleResponse reads "ret" and "msg", and
 * sendResult posts them as arg1 and obj of a message carrying the caller's what code. An empty
 * reply, or JSON lacking those fields, sends no message, so the caller hears nothing in those
 * cases.
 */
package com.ralneza.waller.request.wallpaper;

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

public class WallpaperUpdateClient {
    private final static String relativePath = "magic/updatewallpaper";
    private final static String testUrl = "http://192.168.5.222/" + relativePath;
    private String url = "";
    private Handler handler;
    private int messageWhat;

    /**
     * The context serves only to pick the URL here and is not kept; updateWallpaper takes its own
     * context.
     */
    public WallpaperUpdateClient(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testUrl;

        } else {
            url = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    public void updateWallpaper(Context context, String shareid, int isPublic){
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("shareid",shareid);
            // isPublic goes out as a JSON number in the "public" field.
            obj.put("public",isPublic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        String result = HttpClient.post(url, params);
        handleResponse(result);
    }


    private void handleResponse(String response){
        int resultCode;
        String resultString;
        if (TextUtils.isEmpty(response)){
            DebugLog.logError(" ******** response is null, something error !");
            return;
        }

        try {
            JSONObject object = new JSONObject(response);
            // getInt and getString throw on a missing key, so such a reply ends in the catch
            // without a message.
            resultCode = object.getInt("ret");
            resultString = object.getString("msg");
            sendResult(resultCode,resultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int resultCode,String result){
        Message msg = handler.obtainMessage(messageWhat, result);
        // Example: a reply {"ret":0,"msg":"ok"} arrives as arg1=0 and obj="ok".
        msg.arg1 = resultCode;
        handler.sendMessage(msg);
    }

}
