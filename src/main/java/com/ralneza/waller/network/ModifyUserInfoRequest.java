/*
 * Submits an edit of one user-profile field. The field is chosen by fieldType, which holds a
 * layout view id from R.id or -1 for the space image. submitUserInfo copies only that field from
 * the OnlineUserInfo into a nested "userinfo" object and always adds the space effect. It then
 * wraps the object with the platform tag and user token and posts it. The reply's ret goes to arg1
 * and msg to obj, and fieldType is echoed in arg2, so one Handler serving several edits can tell
 * which one returned. A reply that cannot be parsed posts no message.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料修改请求
 */
public class ModifyUserInfoRequest {
    /**服务地址*/
    private static final String infoPath = "userserver/modifyuserinfov2";
    private static final String testInfoUrl = "http://192.168.5.222/userserver/modifyuserinfov2";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;
    /**
     * Set once in the constructor, it selects the fields to send and is returned in arg2 of the
     * result.
     */
    private int fieldType;

    public ModifyUserInfoRequest(Context context, Handler handler, int fieldType, int messageWhat) {
        this.handler = handler;
        this.fieldType = fieldType;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testInfoUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + infoPath;
    }

    /**
     * 提交用户资料修改
     * @param context 上下文
     * @param info 用户资料实体类（当中包含待修改的字段）
     */
    public void submitUserInfo(Context context, OnlineUserInfo info) {
        JSONObject obj = new JSONObject();
        JSONObject infoObj = new JSONObject();
        try {
            // Each case sends just the keys for that edit. For example, the region row sends
            // province, city and region together, and two ids share the space-name case. An id not
            // listed adds no field, leaving only the space effect.
            switch (fieldType) {
                case R.id.user_center_zonename_layout://空间名字
                case R.id.toolbar_title:
                    infoObj.put("magic_spacename", info.magic_spacename);
                    break;
                case R.id.user_center_username_layout://用户昵称
                    infoObj.put("nick", info.nick);
                    break;
                case R.id.user_center_sex_layout://性别
                    infoObj.put("sex", info.sex);
                    break;
                case R.id.user_center_birthday_layout://出生日期
                    infoObj.put("birth", info.birth);
                    break;
                case R.id.user_center_region_layout://常居地
                    infoObj.put("province", info.province);
                    infoObj.put("city", info.city);
                    infoObj.put("region", info.region);
                    break;
                case R.id.user_center_school_layout://学校
                    infoObj.put("school", info.school);
                    break;
                case R.id.user_center_occupation_layout://职业
                    infoObj.put("occupation", info.occupation);
                    break;
                case R.id.user_center_interest_layout://兴趣爱好
                    infoObj.put("hobby", info.hobby);
                    break;
                case R.id.user_center_constellation_layout://星座
                    infoObj.put("constellation", info.constellation);
                    break;
                case R.id.user_center_wechat_layout://微信
                    infoObj.put("wx", info.wx);
                    break;
                case R.id.user_center_qq_layout://QQ
                    infoObj.put("qq", info.qq);
                    break;
                case R.id.user_center_signature_layout://个性签名
                    infoObj.put("sign", info.sign);
                    break;
                // -1 selects the space image, which has no layout id case of its own.
                case -1://空间图片
                    infoObj.put("magic_spaceimage", info.magic_spaceimage);
                    break;
                default:
                    break;
            }

            // 空间效果
            try {
                // Added on every call whatever fieldType is. The stored string is parsed to a
                // number, e.g. "3" is sent as 3. A non-numeric or null value throws
                // NumberFormatException and the key is left out.
                infoObj.put("magic_spaceeffect", Integer.valueOf(info.magic_spaceeffect));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // 用户中心用户参数
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            // Put as a nested JSON object, not as a string.
            obj.put("userinfo", infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocks until the reply arrives.
        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseResponse(result);
    }

    private void parseResponse(String response) {
        // An empty reply is only logged; the parse then fails and the catch posts nothing.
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
        Message msgMsg = handler.obtainMessage(messageWhat, msg);
        msgMsg.arg1 = ret;
        // arg2 echoes fieldType so the receiver knows which field the result belongs to.
        msgMsg.arg2 = fieldType;
        handler.sendMessage(msgMsg);
    }
}
