/*
 * Fetches one page of comments, or of moments comments, for a share and turns the JSON reply into
 * an OnlineCommentInfoResult. The constructor picks the endpoint and page count once, based on
 * whether MagicFingerResources reports auto-save enabled (a fixed development URL) or not (the
 * host from AppPreferences plus a path). fetch then builds a JSON body, posts it through
 * HttpClient and hands the reply to parseResult. An empty reply or JSON that Gson cannot map gives
 * a null result rather than an exception.
 */
package com.ralneza.waller.i.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.OnlineCommentInfoResult;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论列表
 *
 */
public class CommentListLoader {
	private static final String COMMENT_PATH = "magic/getcomment";
	private static final String MOMENTS_PATH = "magic/getmomentscomment";
	
	private static final String COMMENT_URL = "http://192.168.5.222/magic/getcomment";
	private static final String MOMENTS_URL = "http://192.168.5.222/magic/getmomentscomment";
	
	/**
	 * The page size of comments. Each loader sends its own count: this for comments, 200 for
	 * moments.
	 */
	public static final int pageSize = 10;
	/**
	 * Number of items asked for per page, sent as "count" in every request; it is set only in the
	 * constructor.
	 */
	private int count;
	
	private static final String TAG = CommentListLoader.class.getSimpleName();
	
	private Context context;
	private String url;
	
	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_MOMENTS = 1;
	
	/**
	 * A type other than TYPE_COMMENT or TYPE_MOMENTS leaves url null and count 0.
	 */
	public CommentListLoader(Context context, int type) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			if (type==TYPE_COMMENT) {
				url = COMMENT_URL;
				count = pageSize;
			} else if (type==TYPE_MOMENTS) {
				url = MOMENTS_URL;
				count = 200;
			}
		}else {// 正式发版
			if (type==TYPE_COMMENT) {
				// The path has no leading slash, so the stored host must end with one for the URL
				// to be well formed.
				url = AppPreferences.getUrlHost(context) + COMMENT_PATH;
				count = pageSize;
			} else if (type==TYPE_MOMENTS) {
				url = AppPreferences.getUrlHost(context) + MOMENTS_PATH;
				count = 200;
			}
		}
	}
	
	/**
	 * pageStart is passed through unchanged as "page", next to this loader's "count".
	 */
	public OnlineCommentInfoResult fetch(String shareId, int pageStart) {
		String params = buildRequestBody(shareId, pageStart);
		// The reply comes back as the return value, so this call waits until the request
		// completes.
		String result = HttpClient.post(url, params);
		
		DebugLog.logDebug("getComments---------post result:" + result);
		
		return parseResult(result);
	}
	
	private String buildRequestBody(String shareid, int pageStart) {
		JSONObject object = new JSONObject();
		try {
			// The platform tag joins a fixed prefix with the app version name. A JSONException
			// skips the remaining puts, and the partly filled body is still sent.
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
			object.put("shareid", shareid);
			object.put("page", pageStart);
			object.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private OnlineCommentInfoResult parseResult(String result) {
		OnlineCommentInfoResult infoResult = null;
		try {
			// A null or empty reply is logged and gives null. Malformed JSON makes Gson throw,
			// which is caught and also leaves the result null.
			if (result != null && !TextUtils.isEmpty(result)) {
				infoResult = new Gson().fromJson(result, OnlineCommentInfoResult.class);
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoResult;
	}
	
}
