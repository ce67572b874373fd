/*
 * Sends a new comment, or a moments comment, and reports success to the caller through an Android
 * Handler. The constructor fixes the endpoint with the same development/release switch as the
 * loaders, and stores the handler and message code. postComment builds the JSON body, posts it and
 * passes the reply to handleResult. Only a reply whose "ret" field is "0" produces a message,
 * whose obj is the share id; empty replies, other codes and parse errors send nothing, so the
 * caller hears only about success.
 */
package com.ralneza.waller.i.comment;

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
 * 发表评论
 *
 */
public class CommentPoster {
	private static final String COMMENT_PATH = "magic/postcomment";
	private static final String MOMENTS_PATH = "magic/postmomentscomment";
	
	private static final String COMMENT_URL = "http://192.168.5.222/magic/postcomment";
	private static final String MOMENTS_URL = "http://192.168.5.222/magic/postmomentscomment";
	
	private static final String TAG = CommentPoster.class.getSimpleName();
	
	private Context context;
	private String url;
	
	private Handler handler;
	/**
	 * The what code of the success message, which lets one Handler tell this poster's result apart
	 * from its other messages.
	 */
	private int messageWhat;
	
	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_MOMENTS = 1;
	
	/**
	 * As in CommentListLoader, a type other than TYPE_COMMENT or TYPE_MOMENTS leaves url null.
	 */
	public CommentPoster(Context context, int type, Handler handler, int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			if (type==TYPE_COMMENT) {
				url = COMMENT_URL;
			} else if (type==TYPE_MOMENTS) {
				url = MOMENTS_URL;
			}
		} else {// 正式发版
			if (type==TYPE_COMMENT) {
				url = AppPreferences.getUrlHost(context) + COMMENT_PATH;
			} else if (type==TYPE_MOMENTS) {
				url = AppPreferences.getUrlHost(context) + MOMENTS_PATH;
			}
		}
	}
	
	/**
	 * commentid is sent as given, alongside uid and data. The success message is queued to the
	 * handler's looper thread, so this method can run on a different thread from the one that
	 * handles the result.
	 */
	public void postComment(String shareid, String uid, String commentid, String data) {
		String params = buildRequestBody(shareid, uid, commentid, data);
		String result = HttpClient.post(url, params);
		
		DebugLog.logDebug("postComment---------post result:" + result);
		
		handleResult(result, shareid);
	}
	
	private String buildRequestBody(String shareid, String uid, String commentid, String data) {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
			object.put("shareid", shareid);
			object.put("uid", uid);
			object.put("commentid", commentid);
			object.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private void handleResult(String result, String shareid) {
		String ret = null;
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				// getString throws if "ret" is missing; the exception is caught and no message is
				// sent. equalsIgnoreCase against "0" acts as plain equality, since digits have no
				// case.
				ret = object.getString("ret");
				if(ret.equalsIgnoreCase("0")) {
					Message msg = handler.obtainMessage(messageWhat, shareid);
					handler.sendMessage(msg);
				}
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
