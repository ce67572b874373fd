/*
 * Loads a fan list either for the signed-in user (type 0) or for another user (type 1), building
 * OnlineUserInfo objects by hand from a JSON array reply. The type set in the constructor drives
 * three things: which endpoint is used, whether the uid goes into the request body, and which
 * relationship flag is read from each entry. An empty or non-array reply gives null. A bad entry
 * stops the loop, and the entries read before it are returned.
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
 * 获取粉丝列表
 */
public class FansLoader {
	
	private static final String MY_FANS_PATH = "magic/myfans";
	private static final String OTHER_FANS_PATH = "magic/otherfans";
	
	private static final String MY_FANS_URL = "http://192.168.5.222/magic/myfans";
	private static final String OTHER_FANS_URL = "http://192.168.5.222/magic/otherfans";
	
	private static final String TAG = FansLoader.class.getSimpleName();
	
	private Context context;
	private String url;
	/**
	 * The -1 default is always replaced by the constructor argument. Values other than 0 or 1
	 * leave url null and send no uid.
	 */
	private int type = -1;// 0:myfans; 1:otherfans;
	
	public FansLoader(Context context, int type) {
		this.context = context;
		this.type = type;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			switch (this.type) {
			case 0:
				url = MY_FANS_URL;
				break;
			case 1:
				url = OTHER_FANS_URL;
				break;
			default:
				break;
			}
			
		}else {// 正式发版
			switch (this.type) {
			case 0:
				url = AppPreferences.getUrlHost(context) + MY_FANS_PATH;
				break;
			case 1:
				url = AppPreferences.getUrlHost(context) + OTHER_FANS_PATH;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * For type 0, uid is ignored, because the token identifies the signed-in user.
	 */
	public ArrayList<OnlineUserInfo> fetch(String uid) {
		String params = buildRequestBody(uid);
		String result = HttpClient.post(url, params);
		
		DebugLog.logDebug("getFans---------post result:" + result);
		
		return parseResult(result);
	}

	private String buildRequestBody(String uid) {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
			object.put("token", AppPreferences.getUserToken(context));
			// Only the other-user request names a uid; for type 0 the token alone says whose fans
			// to list.
			if (type==1) {
				object.put("uid", uid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private ArrayList<OnlineUserInfo> parseResult(String result) {
		ArrayList<OnlineUserInfo> list = null;
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				// A reply that is not a JSON array throws here, before list is created, so the
				// method returns null. A failure inside the loop instead returns the entries
				// parsed before it.
				JSONArray json =new JSONArray(result);
				 list = new ArrayList<OnlineUserInfo>();
				for(int i = 0; i < json.length(); i++) {
					OnlineUserInfo userInfo = new OnlineUserInfo();
					JSONObject js = json.getJSONObject(i);
					userInfo.uid = js.getString("uid");
					userInfo.nick = js.getString("nick");
					userInfo.avatar = js.getString("avatar");
					userInfo.sign = js.getString("sign");
					// Type 0 entries fill isfriend and type 1 entries fill isfollower; the other
					// flag stays unset. getString throws if the expected flag is missing, which
					// ends the loop.
					if (type==0) {
						userInfo.isfriend = js.getString("isfriend");	
					} else if (type==1) {
						userInfo.isfollower = js.getString("isfollower");	
					}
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
