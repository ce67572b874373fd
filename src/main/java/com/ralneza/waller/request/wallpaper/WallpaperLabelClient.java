/*
 * Downloads the list of wallpaper labels with a GET request carrying only platform and token, and
 * turns the JSON array reply into WpLabelResult objects. fetchLabels builds the URL from the base
 * chosen in the constructor, treats a failed request as an empty body and always delegates to
 * parseLabels. parseLabels returns null for an empty body. On a parse error it returns whatever
 * list it had started, which may be empty or partly filled.
 */
package com.ralneza.waller.request.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.WpLabelResult;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperLabelClient {
    private final static String relativePath = "magic/getwallpaperlabel?";
    private final static String testUrl = "http://192.168.5.222/" + relativePath;

    private final static String tag = WallpaperLabelClient.class.getSimpleName();
    private String baseUrl;
    private Context context;

    public WallpaperLabelClient(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            baseUrl = testUrl;
        } else {
            baseUrl = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    /**
     * 获取壁纸标签列表
     */
    public ArrayList<WpLabelResult> fetchLabels() {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            // There is no fallback token here, so a null token is appended as the text "null".
            String token = AppPreferences.getUserToken(context);
            sb
                    .append("platform=").append("magic_android_v" + AppUtils.getVersionName(context))
                    .append("&token=").append(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("=======getWallpaperLabels.get.sburl:" + baseUrl);
        String result = "";
        try {
            result = HttpClient.get(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logWarn("=======getWallpaperLabels.result:" + result);
        // 解析结果
        return parseLabels(result);
    }

    // 解析结果
    private ArrayList<WpLabelResult> parseLabels(String result) {
        ArrayList<WpLabelResult> wallpaperLabels = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                // A body that is not a JSON array throws here, before the list exists, so the
                // caller gets null.
                JSONArray ja = new JSONArray(result);
                // The list exists once the body parses as an array; if the third element fails,
                // the caller gets a list holding the first two labels.
                wallpaperLabels = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject labelObject = ja.getJSONObject(i);
                    // Each element is re-serialized and handed to Gson separately, so labels are
                    // mapped one at a time.
                    WpLabelResult labelResult = new Gson().fromJson(labelObject.toString(), WpLabelResult.class);
                    wallpaperLabels.add(labelResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.logError(tag + " ******** result is null! result:" + result);
        }
        return wallpaperLabels;
    }
}
