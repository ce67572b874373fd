/*
 * Logs in with a username and password. On success it stores the returned token and uid in
 * AppPreferences, where the other requests read the token through getUserToken. loginWithPassword
 * posts the body and hands the reply to parseLoginResponse. That method decides on success and
 * then calls sendResult, which posts msg as obj and the parsed ret as arg1 to the caller's
 * Handler.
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

/**
 * (简版)登录请求
 */
public class LoginSimpleRequest {
    /**服务地址*/
    private static final String loginPath = "userserver/loginsimple";
    private static final String testLoginUrl = "http://192.168.5.222/userserver/loginsimple";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;

    public LoginSimpleRequest(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testLoginUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + loginPath;
    }

    /**
     * 登录事件
     * @param context 上下文
     * @param username 用户登录账号
     * @param password 登录密码
     */
    public void loginWithPassword(Context context, String username, String password) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("username", username);
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseLoginResponse(context, result);
    }

    private void parseLoginResponse(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }
        // Defaults mean a reply that cannot be parsed at all is reported as ret -1 with an empty
        // message.
        String retString = "-1";
        String msgString = "";
        String uidString = "";
        String tokenString = "";

        JSONObject object;
        try {
            object = new JSONObject(response);
            // Keys are read in this order and the first missing one stops the rest. For example, a
            // reply with msg and ret but no token keeps those two while token and uid stay empty.
            msgString = object.getString("msg");
            retString = object.getString("ret");
            tokenString = object.getString("token");
            uidString = object.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 登陆成功，保存token和uid
        if (retString.equals("0")) {
            AppPreferences.setUserToken(context, tokenString);
            AppPreferences.setUserId(context, uidString);
        }
        sendResult(retString, msgString);
    }

    private void sendResult(String ret, String msg) {
        Message msgMsg = handler.obtainMessage(messageWhat, msg);
        // ret is turned into arg1 with parseInt, e.g. "-1" gives -1. An empty ret leaves arg1 at
        // the pooled Message's cleared value of 0.
        if (!ret.isEmpty() && ret.length() > 0)
            msgMsg.arg1 = Integer.parseInt(ret);
        handler.sendMessage(msgMsg);
    }
}
