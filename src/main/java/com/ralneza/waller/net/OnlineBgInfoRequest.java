/*
 * Fetches one page of online background images for a category. The constructor fixes only the URL.
 * Each call takes its own context for the version name. The reply's "more" flag and its "imge"
 * array are mapped into OnlineBgInfo objects. An empty reply or a JSON error gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.OnlineBgInfo;
import com.ralneza.waller.bean.OnlineBgInfoResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线背景图片列表请求（按分类分页，每页18张；第0页与第1页同为首页）
 */
public class OnlineBgInfoRequest {
	/**
	 * Eighteen images per page, sent as "count".
	 */
	public static final int pageSize = 18;
	private static final String BG_PATH = "magic/getbgimage";
	private static final String TAG = OnlineBgInfoRequest.class.getSimpleName();

	private String url;

	public OnlineBgInfoRequest(Context context) {
		url = AppPreferences.getUrlHost(context) + BG_PATH;
	}

	/**
	 * @return 背景图片列表，失败返回null
	 */
	public OnlineBgInfoResult getOnlineBgInfo(Context context, int category, int page) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("category", category);
			obj.put("page", page);
			obj.put("count", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getOnlineBgInfo-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			OnlineBgInfoResult bgResult = new OnlineBgInfoResult();
			bgResult.more = json.getBoolean("more");
			// The reply key is spelled "imge", as is the result's list field. A reply without that
			// key throws and yields null.
			JSONArray array = json.getJSONArray("imge");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				OnlineBgInfo info = new OnlineBgInfo();
				// id, thumbnail and url are required, and resmd5 defaults to "". Here the id is
				// read as a string, while LockerStyleRequest reads it as a long.
				info.setId(item.getString("id"));
				info.setThumbnail(item.getString("thumbnail"));
				info.setUrl(item.getString("url"));
				info.setResmd5(item.optString("resmd5"));
				bgResult.imge.add(info);
			}
			return bgResult;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
