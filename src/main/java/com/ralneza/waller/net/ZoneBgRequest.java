/*
 * Fetches the list of zone background image URLs with the platform tag and the user token. The
 * reply is a bare JSON array of strings and is copied into a list. An empty reply or a reply that
 * is not an array gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间背景图片列表请求
 */
public class ZoneBgRequest {
	private static final String ZONEBG_PATH = "magic/getzonebg";
	private static final String TAG = ZoneBgRequest.class.getSimpleName();

	private String url;
	private Context context;

	public ZoneBgRequest(Context context) {
		this.context = context;
		url = AppPreferences.getUrlHost(context) + ZONEBG_PATH;
	}

	/**
	 * @return background image urls, null on failure
	 */
	public ArrayList<String> getBackgroundUrls() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getZoneBg-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			// An object reply, such as an error, fails here and returns null. A reply of "[]"
			// gives an empty list, which is distinct from that failure.
			JSONArray array = new JSONArray(result);
			ArrayList<String> urls = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				urls.add(array.getString(i));
			}
			return urls;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
