/*
 * Asks the server for the current asset urls of a set of effects. Each input's id and version
 * becomes one element of the "effects" array, posted with the platform string and user token, and
 * the reply array is mapped by Gson onto OnlineEffectInfo. An empty or unparseable reply gives
 * null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.OnlineEffectInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效包信息请求：按 id 与版本号获取特效资源地址
 */
public class EffectInfoRequest {
	private static final String EFFECT_PATH = "magic/geteffectinfo";
	private static final String TAG = EffectInfoRequest.class.getSimpleName();

	private String url;
	private Context context;

	public EffectInfoRequest(Context context) {
		this.context = context;
		url = AppPreferences.getUrlHost(context) + EFFECT_PATH;
	}

	/**
	 * @param effects effects with id and version
	 * @return the known effects with their asset urls, null on failure
	 */
	public List<OnlineEffectInfo> getEffectInfos(List<OnlineEffectInfo> effects) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
			JSONArray array = new JSONArray();
			// effects must not be null, because the NullPointerException from this loop is not
			// caught by the JSONException handler. An empty list sends "effects": [].
			for (OnlineEffectInfo effect : effects) {
				JSONObject item = new JSONObject();
				item.put("id", effect.id);
				item.put("version", effect.version);
				array.put(item);
			}
			obj.put("effects", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getEffectInfos-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			// A new list is returned, and the input objects are left unchanged.
			return new Gson().fromJson(result, new TypeToken<List<OnlineEffectInfo>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
