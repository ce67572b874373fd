/*
 * Loads one page of store items for a category. The platform string, user token, category,
 * zero-based page and a count of pageSize (10) are posted as JSON. The reply is a single object
 * mapped by Gson onto EffectStroeResultInfo, not a list, and an empty or unparseable reply gives
 * null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.EffectStroeResultInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店资源列表请求
 */
public class EffectStoreRequest {
	public static final int pageSize = 10;
	private static final String STORE_PATH = "magic/geteffectstore";
	private static final String TAG = EffectStoreRequest.class.getSimpleName();

	private String url;
	/**
	 * The context is held so that each call reads the user token current at that moment, not the
	 * one at construction.
	 */
	private Context context;

	public EffectStoreRequest(Context context) {
		this.context = context;
		url = AppPreferences.getUrlHost(context) + STORE_PATH;
	}

	/**
	 * @param category 1 贴纸, 2 触摸, 3 粒子, 4 转场
	 * @param page     第几页（从0开始）
	 * @return 资源列表，失败返回null
	 */
	public EffectStroeResultInfo getEffectStore(int category, int page) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
			obj.put("category", category);
			obj.put("page", page);
			// The count is the same for every call, so changing pageSize changes every page
			// request.
			obj.put("count", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getEffectStore-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			return new Gson().fromJson(result, EffectStroeResultInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
