/*
 * Fetches the main banner list by posting an ispay flag as JSON and parses the reply into
 * BannerInfo objects. fetchBanners catches any failure of the post and passes whatever string it
 * holds to parseBanners. That method returns null for an empty reply or any parse error, and
 * otherwise a list that may be empty.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.BannerInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBannerRequest {

	private String url;
	private static final String BANNER_PATH = "magic/mainbanner";
	private static final String BANNER_URL = "http://192.168.5.222/magic/mainbanner";
	private static final String TAG = MainBannerRequest.class.getSimpleName();

	public MainBannerRequest(Context context) {
		if (MagicFingerResources.getInstance().isAutoSaveEnabled())
			url = BANNER_URL;
		else
			url = AppPreferences.getUrlHost(context) + BANNER_PATH;
	}

	public ArrayList<BannerInfo> fetchBanners(int isPay) {
		StringBuilder urlBuilder = new StringBuilder(url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("ispay", isPay);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Starts empty so that a failed post still reaches parseBanners, which then returns null.
		String result = "";
		try {
			result = HttpClient.postJson(urlBuilder.toString(), obj.toString());
			DebugLog.logDebug("getMainBannerInfo---------get result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseBanners(result);
	}

	private ArrayList<BannerInfo> parseBanners(String result) {
		ArrayList<BannerInfo> bannerList = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				// The reply must be a top-level JSON array whose elements each carry id, type,
				// imageurl and link; a missing key in any element throws.
				JSONArray array = new JSONArray(result);
				bannerList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					BannerInfo info = new BannerInfo();
					JSONObject item = array.getJSONObject(i);
					info.id = item.getString("id");
					info.type = item.getInt("type");
					info.imageurl = item.getString("imageurl");
					info.link = item.getString("link");
					bannerList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DebugLog.logError(TAG + " ******** banner parse failed! result:" + result);
				// Banners parsed before the failure are dropped as well, so callers get every
				// banner or none.
				bannerList = null;
			}
		} else {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
		}
		return bannerList;
	}
}
