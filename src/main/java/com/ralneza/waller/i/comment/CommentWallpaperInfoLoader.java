/*
 * Fetches the wallpaper details for a share's comment page and maps the JSON reply onto
 * CommentWallpaperInfo with Gson. The constructor fixes the endpoint with the development/release
 * switch. fetch builds a body of platform, user token and share id, posts it, logs the raw reply
 * and parses it. An empty reply, or JSON that Gson cannot map, leaves the result null.
 */
package com.ralneza.waller.i.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.CommentWallpaperInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentWallpaperInfoLoader {

	private static final String PATH = "magic/wallpaperinfo";
	private static final String DEFAULT_URL = "http://192.168.5.222/magic/wallpaperinfo";
	
	private static final String TAG = CommentWallpaperInfoLoader.class.getSimpleName();
	
	private Context context;
	private String url;
	
	public CommentWallpaperInfoLoader(Context context) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			url = DEFAULT_URL;
		} else {// 正式发版
			// The host is read once here, so a later change of the stored host is not seen by this
			// instance.
			url = AppPreferences.getUrlHost(context) + PATH;
		}
	}
	
	public CommentWallpaperInfo fetch(String shareId) {
		String params = buildRequestBody(shareId);
		String result = HttpClient.post(url, params);
		
		// The raw reply is logged before parsing, so it shows up even when parsing fails.
		DebugLog.logDebug("getCommentWpInfo--------:" + result);
		return parseResult(result);
	}

	private String buildRequestBody(String shareid) {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
			object.put("shareid", shareid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private CommentWallpaperInfo parseResult(String result) {
		CommentWallpaperInfo commentWallpaperInfo = null;
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				// Gson maps fields by name. Fields absent from the reply are left unset rather
				// than causing an error.
				commentWallpaperInfo = new Gson().fromJson(result, CommentWallpaperInfo.class);
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentWallpaperInfo;
	}
	
}
