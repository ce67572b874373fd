/*
 * Loads the signed-in user's friend list, sending only platform and token and mapping the JSON
 * array reply into OnlineUserInfo objects. The constructor picks the endpoint once with the
 * development/release switch. fetch posts the body, logs the raw reply and hands it to
 * parseResult. Null or empty replies and non-array JSON give null, while a failure part way
 * through the array gives the entries read before it, so callers can receive a partial list.
 */
package com.ralneza.waller.i.social;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取好友列表
 *
 */
public class FriendsLoader {
	
	private static final String PATH = "magic/myfriend";
	private static final String URL = "http://192.168.5.222/magic/myfriend";
	
	private static final String TAG = FriendsLoader.class.getSimpleName();
	
	private Context context;
	private String url;
	
	public FriendsLoader(Context context) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			url = URL;
		}else {// 正式发版
			url = AppPreferences.getUrlHost(context) + PATH;
		}
	}
	
	/**
	 * No uid is sent; the token alone says whose friends are listed. Each entry's isfriend and
	 * isfollower flags are left unset.
	 */
	public ArrayList<OnlineUserInfo> fetch() {
		String params = buildRequestBody();
		String result = HttpClient.post(url, params);
		
		DebugLog.logDebug("getFriends---------post result:" + result);
		
		return parseResult(result);
	}

	private String buildRequestBody() {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private ArrayList<OnlineUserInfo> parseResult(String result) {
		ArrayList<OnlineUserInfo> list = null;
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				// Each element must be an object with uid, nick, avatar and sign. A reply of []
				// gives an empty list, not null.
				JSONArray json =new JSONArray(result);
				 list = new ArrayList<OnlineUserInfo>();
				for(int i = 0; i < json.length(); i++) {
					OnlineUserInfo userInfo = new OnlineUserInfo();
					JSONObject js = json.getJSONObject(i);
					userInfo.uid = js.getString("uid");
					userInfo.nick = js.getString("nick");
					userInfo.avatar = js.getString("avatar");
					userInfo.sign = js.getString("sign");
					list.add(userInfo);
				}
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
