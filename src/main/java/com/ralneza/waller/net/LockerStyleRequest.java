/*
 * Fetches one page of online locker styles and parses it. The constructor fixes the endpoint from
 * the stored host. getLockerStyles posts a JSON body with a platform tag, the page index and the
 * page size. It waits for HttpClient.post to return, then maps the reply's "style" array into
 * LockerStyleInfo entries next to the "more" flag. An empty reply or any JSON error gives null,
 * never a partial list.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.LockerStyleInfo;
import com.ralneza.waller.bean.OnlineLockerStyleInfoResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏样式列表请求
 */
public class LockerStyleRequest {
	/**
	 * Sent as "count" in every page request.
	 */
	public static final int pageSize = 12;
	private static final String LOCKER_PATH = "magic/getlockerstyle";
	private static final String TAG = LockerStyleRequest.class.getSimpleName();

	private String url;
	private Context context;

	public LockerStyleRequest(Context context) {
		this.context = context;
		// The URL is built once here, so a host changed in preferences afterwards is not seen by
		// this instance.
		url = AppPreferences.getUrlHost(context) + LOCKER_PATH;
	}

	/**
	 * @param page 第几页（从0开始）
	 * @return 样式列表，失败返回null
	 */
	public OnlineLockerStyleInfoResult getLockerStyles(int page) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("page", page);
			obj.put("count", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getLockerStyles-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			OnlineLockerStyleInfoResult styles = new OnlineLockerStyleInfoResult();
			// getBoolean and getJSONArray throw when "more" or "style" is missing, which turns the
			// whole reply into null.
			styles.more = json.getBoolean("more");
			JSONArray array = json.getJSONArray("style");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				LockerStyleInfo info = new LockerStyleInfo();
				// Items need id, thumbnail and link, since getX throws when one is missing.
				// version, desc and md5 use optX and default to 0 or "".
				info.id = item.getLong("id");
				info.version = item.optInt("version");
				info.desc = item.optString("desc");
				info.thumbnail = item.getString("thumbnail");
				info.link = item.getString("link");
				info.md5 = item.optString("md5");
				styles.style.add(info);
			}
			return styles;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
