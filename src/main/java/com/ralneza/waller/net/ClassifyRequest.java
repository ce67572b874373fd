/*
 * Fetches the list of online background classes: a JSON body holding only the platform string is
 * posted to the classify path, and the reply, a JSON array, is mapped by Gson onto a list of
 * OnlineBgClassifyInfo. An empty reply or a parse failure gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.OnlineBgClassifyInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线背景分类请求
 */
public class ClassifyRequest {
	private static final String CLASSIFY_PATH = "magic/getbgclassify";
	private static final String TAG = ClassifyRequest.class.getSimpleName();

	private String url;

	public ClassifyRequest(Context context) {
		url = AppPreferences.getUrlHost(context) + CLASSIFY_PATH;
	}

	/**
	 * @return background classes, null on failure
	 */
	public ArrayList<OnlineBgClassifyInfo> getClassifications(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// HttpClient returns "" rather than throwing on an I/O error or a non-2xx status, so the
		// isEmpty check below is the only sign that the request failed.
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getBgClassify-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			return new Gson().fromJson(result, new TypeToken<ArrayList<OnlineBgClassifyInfo>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
