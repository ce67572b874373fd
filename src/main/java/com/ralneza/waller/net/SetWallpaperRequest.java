/*
 * Tells the server which shared wallpaper, given by shareid, was set, sending the platform string
 * and the stored user token as JSON. postSetting waits for the reply, handleResponse only logs it,
 * and nothing is returned.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWallpaperRequest {

	private String url = "";
	private static final String WALLPAPER_PATH = "magic/setwallpaper";
	private static final String WALLPAPER_URL = "http://192.168.5.222/magic/setwallpaper";

	public SetWallpaperRequest(Context context) {
		// The endpoint is chosen once per instance, either from the fixed constant or from the
		// stored host followed by WALLPAPER_PATH.
		if (MagicFingerResources.getInstance().isAutoSaveEnabled())
			url = WALLPAPER_URL;
		else
			url = AppPreferences.getUrlHost(context) + WALLPAPER_PATH;
	}

	public void postSetting(Context context, String shareid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
			obj.put("shareid", shareid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String resp = HttpClient.postJson(url, obj.toString());
		handleResponse(resp);
	}

	private void handleResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(" ******** response is null, something error !");
		}

		try {
			JSONObject obj = new JSONObject(result);
			int ret = obj.getInt("ret");
			// msg is read before ret is checked, so a reply without msg lands in the JSONException
			// branch even when ret is 0.
			String msg = obj.getString("msg");
			if (ret != 0) {
				DebugLog.logError("post wallpaper setting may have error, msg is " + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
