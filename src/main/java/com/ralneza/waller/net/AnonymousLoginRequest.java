/*
 * Sends an anonymous login for a token and logs the server's answer. The constructor picks the
 * endpoint once. requestLogin waits for HttpClient.postJson to return the response and then lets
 * handleResponse read its ret code, and nothing is returned to the caller.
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

public class AnonymousLoginRequest {

	private String url = "";
	private static final String LOGIN_PATH = "userserver/anoymouslogin";
	private static final String LOGIN_URL = "http://192.168.5.222/" + LOGIN_PATH;

	public AnonymousLoginRequest(Context context) {
		// With isAutoSaveEnabled the fixed host constant is used; otherwise the host stored in
		// AppPreferences is joined directly to LOGIN_PATH, so that host has to end with a slash.
		if (MagicFingerResources.getInstance().isAutoSaveEnabled())
			url = LOGIN_URL;
		else
			url = AppPreferences.getUrlHost(context) + LOGIN_PATH;
	}

	public void requestLogin(Context context, String token) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String loginResult = HttpClient.postJson(url, obj.toString());
		handleResponse(loginResult);
	}

	private void handleResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(" ******** response is null, something error !");
		}

		try {
			JSONObject respObj = new JSONObject(result);
			// ret picks the log line: 0 success, 1 failure, 2 parameter errors, 3 invalid token;
			// any other value logs nothing.
			int ret = respObj.getInt("ret");
			if (ret == 0) {
				DebugLog.logInfo("---Login Success!");
			} else if (ret == 1) {
				DebugLog.logInfo("---Login Fail!");
			} else if (ret == 2) {
				DebugLog.logInfo("---Parameters have errors!");
			} else if (ret == 3) {
				DebugLog.logInfo("---token is invalid!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
