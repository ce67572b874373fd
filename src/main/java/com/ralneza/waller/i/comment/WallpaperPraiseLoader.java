/*
 * Loads the list of users who praised a shared wallpaper; the server is expected to reply with a
 * bare JSON array. fetch builds a body with only platform and share id and posts it to the
 * endpoint chosen in the constructor. parseResult then turns the array into PraiseUserImageInfo
 * objects through Gson. An empty reply or unparsable JSON returns null, not an empty list, so
 * callers must check for null.
 */
package com.ralneza.waller.i.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.PraiseUserImageInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前壁纸点赞列表
 *
 */
public class WallpaperPraiseLoader {
	private static final String PATH = "magic/getwallpaperpraise";
	private static final String URL = "http://192.168.5.222/magic/getwallpaperpraise";
	
	private static final String TAG = WallpaperPraiseLoader.class.getSimpleName();
	
	private Context context;
	private String url;

	public WallpaperPraiseLoader(Context context) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			url = URL;
		} else {// 正式发版
			url = AppPreferences.getUrlHost(context) + PATH;
		}
	}
	
	public ArrayList<PraiseUserImageInfo> fetch(String shareid) {
		String params = buildRequestBody(shareid);
		String result = HttpClient.post(url, params);
		
		DebugLog.logDebug("getLikeUsersImage---------post result:" + result);
		
		return parseResult(result);
	}
	
	/**
	 * Unlike the other requests here, this body carries no user token, so the caller is not
	 * identified to the server.
	 */
	private String buildRequestBody(String shareid) {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("shareid", shareid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private ArrayList<PraiseUserImageInfo> parseResult(String result) {
		ArrayList<PraiseUserImageInfo> userList = null;
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				// The anonymous TypeToken subclass keeps the element type at runtime, so Gson
				// builds PraiseUserImageInfo objects. A reply of [] gives an empty list, while an
				// object reply throws and leaves null.
				userList = new Gson().fromJson(result, new TypeToken<ArrayList<PraiseUserImageInfo>>(){}.getType());
			} else {
				DebugLog.logError(TAG + " ********getLikeUsersImage result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}

}
