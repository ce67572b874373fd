/*
 * Pulls the remote configuration and writes it into AppPreferences. Unlike the other requests in
 * this package, it posts through HttpClient.postJson. Keys are applied one by one, in order, and
 * only when present. A type error on one key stops all the keys after it, while the keys before it
 * stay saved.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote settings and stores each one the server sends; a setting that is absent
 * keeps its local value.
 */
public class UpdateChecker {
	private static final String CONFIG_PATH = "magic/getconfig";
	private static final String TAG = UpdateChecker.class.getSimpleName();

	private String url;

	public UpdateChecker(Context context) {
		// Only the URL is fixed here. check takes its own context for the version name, the token
		// and the preference writes.
		url = AppPreferences.getUrlHost(context) + CONFIG_PATH;
	}

	public void check(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This uses postJson instead of the post used by the other requests in this package.
		String result = HttpClient.postJson(url, obj.toString());
		DebugLog.logDebug("getConfig-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return;
		}
		try {
			// The reply must be a JSON object; otherwise nothing is stored.
			JSONObject config = new JSONObject(result);
			// Order matters on failure. For example, if "xdad" holds a non-numeric string, getInt
			// throws. The three official_ values are then saved, but magic_appcode, both video
			// limits and splash_url are not.
			if (config.has("official_title")) AppPreferences.setOfficialTitle(context, config.getString("official_title"));
			if (config.has("official_name")) AppPreferences.setOfficialName(context, config.getString("official_name"));
			if (config.has("official_desc")) AppPreferences.setOfficialDesc(context, config.getString("official_desc"));
			if (config.has("xdad")) AppPreferences.setXdAd(context, config.getInt("xdad"));
			if (config.has("magic_appcode")) AppPreferences.setMagicAppcode(context, config.getInt("magic_appcode"));
			if (config.has("video_maxsize")) AppPreferences.setVideoMaxSize(context, config.getLong("video_maxsize"));
			if (config.has("video_maxduration")) AppPreferences.setVideoMaxDuration(context, config.getInt("video_maxduration"));
			if (config.has("splash_url")) AppPreferences.setNewSplashUrl(context, config.getString("splash_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
