/*
 * Posts a "top" request for one share and reports the server's answer to a caller-supplied Handler
 * instead of returning it. requestTop builds a JSON body of platform, token and shareid, sends it
 * with HttpClient.post, and passes the reply to handleResponse, which reads "ret" and "msg" from
 * it. sendResult then posts a message with the given what code, msg as obj and ret as arg1. An
 * empty reply or unparseable JSON sends no message at all, so the handler hears only about replies
 * that carry both fields.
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

public class TopWallpaperClient {

    /**
     * No trailing "?" here, because the parameters travel in the POST body.
     */
    private final static String relativePath = "magic/top";
    private final static String testUrl = "http://192.168.5.222/" + relativePath;
    private String url = "";
    private Context context;

    private Handler handler;
    private int messageWhat;

    public TopWallpaperClient(Context context, Handler handler, int messageWhat){
        this.context = context;
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = testUrl;

        } else {
            url = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    public void requestTop(String shareId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // Unlike the GET clients, no fallback token is used; a null token makes JSONObject.put
            // drop the key entirely.
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("shareid",shareId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String response = HttpClient.post(url, params);
        handleResponse(response);
    }

    private void handleResponse(String response){
        int resultCode;
        String resultString;
        if (response == null || TextUtils.isEmpty(response)){
            DebugLog.logError(" ******** response is null, something error !");
            return ;
        }

        try {
            JSONObject object = new JSONObject(response);
            // getInt and getString throw on a missing key, so a reply lacking either field sends
            // no message.
            resultCode = object.getInt("ret");
            resultString = object.getString("msg");
            sendResult(resultCode,resultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int resultCode,String result){
        // Example: a reply with ret 0 and msg "ok" arrives as what=messageWhat, obj="ok", arg1=0.
        Message msg = handler.obtainMessage(messageWhat, result);
        msg.arg1 = resultCode;
        handler.sendMessage(msg);
    }
}
