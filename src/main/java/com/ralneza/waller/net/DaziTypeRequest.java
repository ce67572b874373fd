/*
 * Fetches the text style list. Only the platform string is posted, and the JSON array reply is
 * read field by field with org.json into DaziTypeInfo objects. An empty reply, a body that is not
 * an array, or any item that lacks a required field gives null for the whole list.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.DaziTypeInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打字样式列表请求
 */
public class DaziTypeRequest {
	private static final String DAZI_PATH = "magic/getdazitype";
	private static final String TAG = DaziTypeRequest.class.getSimpleName();

	private String url;
	private Context context;

	public DaziTypeRequest(Context context) {
		this.context = context;
		url = AppPreferences.getUrlHost(context) + DAZI_PATH;
	}

	/**
	 * @return text styles, null on failure
	 */
	public ArrayList<DaziTypeInfo> getDaziTypes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = HttpClient.post(url, obj.toString());
		DebugLog.logDebug("getDaziTypes-----result-:" + result);
		if (TextUtils.isEmpty(result)) {
			DebugLog.logError(TAG + " ******** result is null! result:" + result);
			return null;
		}
		try {
			JSONArray array = new JSONArray(result);
			ArrayList<DaziTypeInfo> types = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				DaziTypeInfo info = new DaziTypeInfo();
				// url, width, height and textColor use the get* readers, which throw JSONException
				// when the key is missing, so one incomplete item drops the entire result.
				info.url = item.getString("url");
				info.width = item.getInt("width");
				info.height = item.getInt("height");
				info.textColor = item.getInt("textColor");
				// The opt* readers never throw: a missing or non-numeric value becomes 0, so an
				// item without "hSpace" gets hSpace 0.
				info.bgType = item.optInt("bgType");
				info.hSpace = item.optInt("hSpace");
				info.vSpace = item.optInt("vSpace");
				info.xOffset = item.optInt("xOffset");
				// optDouble returns a double, and the cast narrows it to the float field, with 0
				// for an absent key.
				info.rightMargin = (float) item.optDouble("rightMargin", 0);
				info.oneLineInitSize = (float) item.optDouble("oneLineInitSize", 0);
				info.oneLineStrNum = item.optInt("oneLineStrNum");
				info.yOneLineOffset = item.optInt("yOneLineOffset");
				info.twoLineInitSize = (float) item.optDouble("twoLineInitSize", 0);
				info.twoLineDefaultSize = (float) item.optDouble("twoLineDefaultSize", 0);
				info.twoLineEndSize = (float) item.optDouble("twoLineEndSize", 0);
				info.yMultiLineOffset = item.optInt("yMultiLineOffset");
				info.threeLineInitSize = (float) item.optDouble("threeLineInitSize", 0);
				info.threeLineDefaultSize = (float) item.optDouble("threeLineDefaultSize", 0);
				info.threeLineEndSize = (float) item.optDouble("threeLineEndSize", 0);
				// The fallback is the field's own current value, so a missing key keeps whatever
				// default DaziTypeInfo sets instead of 0.
				info.SINGLE_LINE_STR_LENGTH = item.optInt("SINGLE_LINE_STR_LENGTH", info.SINGLE_LINE_STR_LENGTH);
				types.add(info);
			}
			return types;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
