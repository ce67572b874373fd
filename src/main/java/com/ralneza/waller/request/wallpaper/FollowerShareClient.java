/*
 * Fetches one page of another user's shared wallpapers with a GET request and maps the JSON body
 * to an OnlineWallpaperResult with Gson. The constructor fixes the endpoint once: a hard-coded
 * host when MagicFingerResources reports auto-save enabled, otherwise the host saved in
 * AppPreferences. fetchWallpapers appends the query parameters to that base, calls HttpClient.get
 * and hands the body to parseResult. Exceptions are printed and swallowed, and a failed request or
 * an unparseable body gives null rather than an exception.
 */
package com.ralneza.waller.request.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

public class FollowerShareClient {
    /**
     * The trailing "?" lets the query parameters be appended directly, with the first one carrying
     * no "&" prefix.
     */
    private final static String relativePath = "magic/getfollowershare?";

    private final static String testUrl = "http://192.168.5.222/" + relativePath;

    /**
     * Sent as count=12 on every request, whatever the page number.
     */
    private final static int pageCount = 12;
    private final static String tag = FollowerShareClient.class.getSimpleName();
    private Context context;
    private String baseUrl;

    public FollowerShareClient(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            baseUrl = testUrl;
        } else {
            baseUrl = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    public OnlineWallpaperResult fetchWallpapers(String uid, int page) {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            // An empty or missing saved token is replaced by a fixed literal, so the token
            // parameter is never blank.
            String token = AppPreferences.getUserToken(context);
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            // Produces, for example, base +
            // platform=magic_android_v<version>&token=<token>&uid=42&type=1&page=2&count=12; type
            // is always 1.
            sb
                    .append("platform=").append("magic_android_v" + AppUtils.getVersionName(context))
                    .append("&token=").append(token)
                    .append("&uid=").append(uid)
                    .append("&type=").append(1)
                    .append("&page=").append(String.valueOf(page))
                    .append("&count=").append(String.valueOf(pageCount));
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("=======getWallpapers.get.sburl:" + baseUrl);
        String result = "";
        try {
            // If the request throws, result stays "", which parseResult treats as empty and turns
            // into null.
            result = HttpClient.get(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logWarn("=======getWallpapers.result:" + result);

        // 解析结果
        OnlineWallpaperResult singleResult = parseResult(result);


        return singleResult;
    }

    private OnlineWallpaperResult parseResult(String result) {
        OnlineWallpaperResult wallpaperResult = null;
        try {
            if (!TextUtils.isEmpty(result)) {

                // Malformed JSON makes Gson throw, and the catch leaves wallpaperResult null.
                wallpaperResult = new Gson().fromJson(result, OnlineWallpaperResult.class);
            } else DebugLog.logError(tag + " ******** result is null! result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpaperResult;
    }
}
