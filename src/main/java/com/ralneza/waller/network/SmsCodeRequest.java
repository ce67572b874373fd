/*
 * Asks the server to send an SMS verification code to a phone number, given the login username and
 * a code type. requestSmsCode posts the JSON body and hands the reply to parseResponse.
 * parseResponse posts the server's ret in arg1 and msg as obj to the caller's Handler. An empty or
 * unparseable reply posts nothing.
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
 * 获取手机验证码请求
 */
public class SmsCodeRequest {
    /**服务地址*/
    private static final String smsPath = "userserver/sendyzm";
    private static final String testSmsUrl = "http://192.168.5.222/userserver/sendyzm";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;

    public SmsCodeRequest(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testSmsUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + smsPath;
    }

    /**
     * 获取手机验证码请求
     * @param context 上下文
     * @param loginUsername 登录帐号
     * @param phone 手机号码
     * @param type 验证码类型
     */
    public void requestSmsCode(Context context, String loginUsername, String phone,
                               int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("login_username", loginUsername);
            obj.put("phone", phone);
            // type is sent as the caller passes it; no range is checked here.
            obj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks until the reply arrives.
        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseResponse(result);
    }

    private void parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
            // Returns early on an empty reply, so no message reaches the Handler in that case.
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(response);
            int ret = object.getInt("ret");
            String msg = object.getString("msg");
            sendResult(ret, msg);
        } catch (JSONException e) {
            // A parse failure is only printed; no result is posted.
            e.printStackTrace();
        }
    }

    private void sendResult(int ret, String msg) {
        Message msgMsg = handler.obtainMessage(messageWhat, msg);
        msgMsg.arg1 = ret;
        handler.sendMessage(msgMsg);
    }
}
