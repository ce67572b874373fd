/*
 * Changes the login password using a phone number and SMS code; unlike most of these requests, no
 * user token is sent. submitPasswordChange posts the JSON body and passes the reply to
 * parseResponse. parseResponse forwards the server's ret in arg1 and msg as obj to the caller's
 * Handler. When the reply cannot be parsed, no message reaches the Handler.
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
 * 修改登录密码请求
 */
public class ModifyPasswordRequest {
    /**服务地址*/
    private static final String passwordPath = "userserver/modifypassword";
    private static final String testPasswordUrl = "http://192.168.5.222/userserver/modifypassword";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;

    public ModifyPasswordRequest(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testPasswordUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + passwordPath;
    }

    /**
     * 修改登录密码请求
     * @param context 上下文
     * @param mobileString 手机号码
     * @param smsCodeString 手机验证码
     * @param passString 登录密码
     */
    public void submitPasswordChange(Context context, String mobileString,
                                            String smsCodeString, String passString) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // Body keys are "phone", "yzm" for the SMS code, and "password" for the new password.
            obj.put("phone", mobileString);
            obj.put("yzm", smsCodeString);
            obj.put("password", passString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocks until the reply arrives.
        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseResponse(result);
    }

    private void parseResponse(String response) {
        // An empty reply is only logged; the parse then fails and the catch below posts nothing.
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }
        JSONObject object;
        try {
            object = new JSONObject(response);
            int ret = object.getInt("ret");
            String msg = object.getString("msg");
            sendResult(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int ret, String msg) {
        // arg1 carries ret and obj carries msg under the caller's what code.
        Message msgMsg = handler.obtainMessage(messageWhat, msg);
        msgMsg.arg1 = ret;
        handler.sendMessage(msgMsg);
    }
}
