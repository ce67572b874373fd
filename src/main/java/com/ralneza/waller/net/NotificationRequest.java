/*
 * Polls for notifications newer than a given id. The "info" array of the reply is parsed by hand
 * into NotificationInfo objects. The other top-level fields go to Gson to fill
 * NotificationInfoResult, and the two parts are then joined. An empty reply, a missing required
 * key or any parse error gives null.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.NotificationInfo;
import com.ralneza.waller.bean.NotificationInfoResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知请求：返回 id 大于 maxId 的通知及下次轮询间隔（秒）
 */
public class NotificationRequest {
	private static final String NOTIFICATION_PATH = "magic/getnotification";
	private static final String TAG = NotificationRequest.class.getSimpleName();

	private String url;
	private Context context;

	public NotificationRequest(Context context) {
		this.context = context;
		url = AppPreferences.getUrlHost(context) + NOTIFICATION_PATH;
	}

	/**
	 * @param maxId 已收到的最大通知id
	 * @return 通知结果，失败返回null
	 */
	public NotificationInfoResult getNotifications(int maxId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			obj.put("token", AppPreferences.getUserToken(context));
			// The caller passes the largest id it already holds; this instance keeps no state
			// between polls.
			obj.put("maxid", maxId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getNotifications-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			// The array is taken out and then removed from the object, so Gson never tries to map
			// the raw entries onto the result's info field.
			JSONArray array = json.getJSONArray("info");
			json.remove("info");
			// NotificationInfoResult has only a Parcel constructor; Gson fills more and time
			NotificationInfoResult notifications = new Gson().fromJson(json.toString(), NotificationInfoResult.class);
			// A fresh list is set so the loop appends to a non-null list whatever Gson left in the
			// field.
			notifications.info = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				NotificationInfo info = new NotificationInfo();
				// id and downloadfile are required, because getInt and getJSONArray throw. A
				// single entry without a downloadfile array makes the whole call return null. The
				// other fields default to "".
				info.setId(item.getInt("id"));
				info.setUid(item.optString("uid"));
				info.setAvatar(item.optString("avatar"));
				info.setNick(item.optString("nick"));
				info.setSign(item.optString("sign"));
				info.setShareid(item.optString("shareid"));
				info.setThumbnail(item.optString("thumbnail"));
				info.setMsg(item.optString("msg"));
				ArrayList<String> files = new ArrayList<>();
				JSONArray fileArray = item.getJSONArray("downloadfile");
				for (int j = 0; j < fileArray.length(); j++) {
					files.add(fileArray.getString(j));
				}
				info.setDownloadfile(files);
				notifications.info.add(info);
			}
			return notifications;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
