/*
 * Fetches the records of who set or favourited the user's works. The list type is fixed at
 * construction, so one instance serves one list. Each call passes the last id already held. Gson
 * maps the reply wholesale, and an empty or unparsable reply gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.SettingFavoriteInfoResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谁设置了我的作品(type 0) / 谁收藏了我的作品(type 1)：返回 id 大于 lastId 的记录，最新的在前
 */
public class SettingFavoriteRequest {
	private static final String FAVORITE_PATH = "magic/getsettingfavorite";
	private static final String TAG = SettingFavoriteRequest.class.getSimpleName();

	private String url;
	private Context context;
	/**
	 * Sent unchanged as "type"; the code does not check its range.
	 */
	private int type;

	public SettingFavoriteRequest(Context context, int type) {
		this.context = context;
		this.type = type;
		url = AppPreferences.getUrlHost(context) + FAVORITE_PATH;
	}

	/**
	 * @return 记录列表，失败返回null
	 */
	public SettingFavoriteInfoResult getFavorites(int lastId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
			obj.put("type", type);
			// The last id already held goes out under the key "id".
			obj.put("id", lastId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getSettingFavorite-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			// Gson ignores unknown fields, so an error object gives a result with default fields,
			// not null.
			return new Gson().fromJson(result, SettingFavoriteInfoResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
