/*
 * Asks the server whether a newer build exists: the app's version name, package name, version code
 * and channel go out as one JSON body, and the reply is mapped by Gson onto AppUpdateInfo, with
 * null for an empty or unparseable reply.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.AppUpdateInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装包更新信息请求
 */
public class AppUpdateRequest {
	private static final String UPDATE_PATH = "magic/checkupdate";
	private static final String TAG = AppUpdateRequest.class.getSimpleName();

	private String url;

	public AppUpdateRequest(Context context) {
		url = AppPreferences.getUrlHost(context) + UPDATE_PATH;
	}

	/**
	 * @return update info (ret 0 = a newer version exists), null when the check failed
	 */
	public AppUpdateInfo fetchAppUpdateInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("apkname", context.getPackageName());
			// getVersionCode returns text, so apkvc is sent as a JSON string, and as "" when the
			// package info cannot be read.
			obj.put("apkvc", AppUtils.getVersionCode(context));
			obj.put("channel", AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.postJson(url, obj.toString());
		DebugLog.logDebug("getAppUpdateInfo-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			return new Gson().fromJson(result, AppUpdateInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
