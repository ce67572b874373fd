/*
 * Follows or unfollows a user and forwards the server's answer to a Handler. The constructor fixes
 * add or remove mode and the endpoint with the development/release switch. follow posts platform,
 * token and target uid, then parses the reply and sends one message with the "ret" code in arg1
 * and the "msg" text as obj. Unlike CommentPoster, failures reported by the server are forwarded
 * as well, but an empty reply or a parse error sends nothing.
 */
package com.ralneza.waller.i.social;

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

public class FollowRequest {
	
	private static final String ADD_PATH = "magic/addfollower";// 加关注
	private static final String REMOVE_PATH = "magic/removefollower";// 取消关注
	
	private static final String ADD_URL = "http://192.168.5.222/magic/addfollower";// 加关注
	private static final String REMOVE_URL = "http://192.168.5.222/magic/removefollower";// 取消关注
	
	private static final String TAG = FollowRequest.class.getSimpleName();
	
	private Context context;
	private String url;
	
	private Handler handler;
	private int messageWhat;
	
	/**
	 * When add is true the request goes to the follow endpoint, otherwise to the unfollow one;
	 * both send the same body.
	 */
	public FollowRequest(Context context, boolean add, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			if (add) {
				this.url = ADD_URL;
			} else {
				this.url = REMOVE_URL;
			}
		}else {// 正式发版
			if (add) {
				this.url = AppPreferences.getUrlHost(context) + ADD_PATH;
			} else {
				this.url = AppPreferences.getUrlHost(context) + REMOVE_PATH;
			}
		}
	}
	
	public void follow(String uid) {
		// Nothing is appended to the builder, so the post goes to url unchanged.
		StringBuilder sburl = new StringBuilder(this.url);
		try {
			String params = buildRequestBody(uid);
			String response = HttpClient.post(sburl.toString(), params);
			DebugLog.logDebug("follow---------post result:" + response);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject object =new JSONObject(response);
				// getInt also accepts a numeric string such as "0". A missing "ret" or "msg"
				// throws, and no message is sent.
				int ret = object.getInt("ret");
				String msg = object.getString("msg");
				Message message = handler.obtainMessage(messageWhat, msg);
				// The result code travels in arg1 and the server's text in obj. For example, a
				// reply with ret 0 arrives as arg1 0, with its msg text as obj.
				message.arg1 = ret;
				handler.sendMessage(message);
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildRequestBody(String uid) {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
			object.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
