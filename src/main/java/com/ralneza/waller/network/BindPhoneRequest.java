/*
 * Binds a phone number to the logged-in account, identified by the stored user token, using an SMS
 * code sent under "yzm". bindPhone builds the JSON body, posts it synchronously and passes the
 * reply to parseResponse. parseResponse posts a Message to the caller's Handler with the server's
 * ret in arg1 and msg as obj, or arg1 -1 with the exception text when the reply cannot be parsed.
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
 * 绑定手机请求
 */
public class BindPhoneRequest {
    /**服务地址*/
    private static final String bindPath = "userserver/bindphone";
    private static final String testBindUrl = "http://192.168.5.222/userserver/bindphone";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;

    /**
     * The context is used only to choose the URL and is not kept; bindPhone takes its own context
     * for the platform tag and token.
     */
    public BindPhoneRequest(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testBindUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + bindPath;
    }

    /**
     * 绑定手机
     * @param context 上下文
     * @param phone 手机号码
     * @param pwd 登录密码（为空时不提交）
     * @param smsCode 手机验证码
     */
    public void bindPhone(Context context, String phone, String pwd, String smsCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("phone", phone);
            // A null or empty password leaves the "password" key out entirely rather than sending
            // an empty value.
            if (pwd != null && !pwd.isEmpty())
                obj.put("password", pwd);
            obj.put("yzm", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks until the reply arrives, so the caller picks the thread this runs on.
        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseResponse(result);
    }

    private void parseResponse(String response) {
        // An empty reply is only logged; the empty string then fails in JSONObject and is reported
        // as -1.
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
            sendResult(-1, e.getMessage());
        }
    }

    private void sendResult(int ret, String msg) {
        // arg1 holds the server ret, so the receiver reads the outcome from arg1 and the message
        // text from obj.
        Message mesageMsg = handler.obtainMessage(messageWhat, msg);
        mesageMsg.arg1 = ret;
        handler.sendMessage(mesageMsg);
    }
}
