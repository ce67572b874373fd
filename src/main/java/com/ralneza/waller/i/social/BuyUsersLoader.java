/*
 * Pages through the users who bought from a shop, using a GET request whose query string carries
 * every parameter. The constructor picks a base URL ending in "?" with the development/release
 * switch. fetch appends platform, token, shop id, page and a fixed page size, issues the GET, and
 * parseResult maps the JSON reply onto BuyUsersResult with Gson. Exceptions from the request or
 * from parsing are caught and show up as a null result.
 */
package com.ralneza.waller.i.social;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.BuyUsersResult;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

public class BuyUsersLoader {
	
	/**
	 * Sent as "count" on every request, so each call asks for 15 users, and callers step pageStart
	 * with that in mind.
	 */
	public static final int PAGE_SIZE = 15;
	
	private static final String PATH = "magic/getbuyshopuser?";
	private static final String TAG = BuyUsersLoader.class.getSimpleName();
	
	private static final String URL = "http://192.168.5.222/magic/getbuyshopuser?";
	
	
	private Context context;
	private String url;
	
	public BuyUsersLoader(Context context) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {// 开发模式，测试
			url = URL;
		} else {// 正式发版
			url = AppPreferences.getUrlHost(context) + PATH;
		}
	}
	
	public BuyUsersResult fetch(int shopId, int pageStart) {
		StringBuilder sburl = new StringBuilder(url);
		try {
			String token = AppPreferences.getUserToken(context);
			
			sburl.append("platform=");
			// This platform tag differs from the one in the JSON-body requests: it uses another
			// prefix and puts "_v" before the version name.
			sburl.append("magic" + "_android_v" + AppUtils.getVersionName(context));
			sburl.append("&token=");
			sburl.append(token);
			sburl.append("&shopid=");
			sburl.append(shopId);
			sburl.append("&page=");
			sburl.append(String.valueOf(pageStart));
			sburl.append("&count=");
			sburl.append(String.valueOf(PAGE_SIZE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// the full request URL carries the user token, so only the base URL is logged
		DebugLog.logInfo("=======getBuyUsers.get.sburl:" + url);
		
		// Because this starts as an empty string, a GET that throws falls through to the
		// empty-reply branch of parseResult, which returns null.
		String result = "";
		try {
			result = HttpClient.get(sburl.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DebugLog.logWarn("=======getBuyUsers.result:" + result);
		
		return parseResult(result);
	}
	
	private BuyUsersResult parseResult(String result) {
		BuyUsersResult resultJson = null;
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				resultJson = new Gson().fromJson(result, BuyUsersResult.class);
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultJson;
	}

}
