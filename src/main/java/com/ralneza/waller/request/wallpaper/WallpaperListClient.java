/*
 * Fetches one page of a wallpaper feed, where the constructor's listType picks the feed: 1, 0 and
 * 3 each map to their own endpoint path. The base URL uses a hard-coded host when
 * MagicFingerResources reports auto-save enabled, and otherwise the host from AppPreferences.
 * fetchWallpapers appends platform, token, page, type and count as query parameters, calls
 * HttpClient.get and hands the body to parseResult. parseResult maps the body to an
 * OnlineWallpaperResult with Gson, and an empty body or a Gson failure gives null.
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

public class WallpaperListClient {

    private final static String popularPostsPath = "magic/popularposts?";
    private final static String popularPostsUrl = "http://192.168.5.222/" + popularPostsPath;

    private final static String allFollowersPath = "magic/getallfollowershare?";
    private final static String allFollowersUrl = "http://192.168.5.222/" + allFollowersPath;

    private final static String myFavoritesPath = "magic/myfavorite?";
    private final static String myFavoritesUrl = "http://192.168.5.222/" + myFavoritesPath;

    /**
     * Sent as count on every page request; it is public so other classes can read the page size.
     */
    public final static int pageCount = 12;
    private final static String tag = WallpaperListClient.class.getSimpleName();
    /**
     * Stays "" for any listType other than 0, 1 or 3, since neither switch has a default.
     */
    private String baseUrl = "";
    private Context context;

    public WallpaperListClient(Context context, int listType) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            // Example: listType 3 selects the myfavorite path; the two switches map the same three
            // values and differ only in the host.
            switch (listType) {
                case 1: //热门
                    baseUrl = popularPostsUrl;
                    break;
                case 0: //所有关注者
                    baseUrl = allFollowersUrl;
                    break;
                case 3: //我的收藏
                    baseUrl = myFavoritesUrl;
                    break;
            }
        } else {
            switch (listType) {
                case 1: //热门
                    baseUrl = AppPreferences.getUrlHost(context) + popularPostsPath;
                    break;
                case 0: //所有关注者
                    baseUrl = AppPreferences.getUrlHost(context) + allFollowersPath;
                    break;
                case 3: //我的收藏
                    baseUrl = AppPreferences.getUrlHost(context) + myFavoritesPath;
                    break;

            }
        }
    }

    public OnlineWallpaperResult fetchWallpapers(int page) {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            String token = AppPreferences.getUserToken(context);
            // An empty or missing token is replaced by a fixed literal, so the token parameter is
            // never blank.
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            // Example query:
            // platform=magic_android_v<version>&token=<token>&page=2&type=1&count=12; type is
            // always 1.
            sb
                    .append("platform=").append("magic_android_v" + AppUtils.getVersionName(context))
                    .append("&token=").append(token)
                    .append("&page=").append(String.valueOf(page))
                    .append("&type=").append(1).
                    append("&count=").append(String.valueOf(pageCount));
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("=======getOnlineWallpaper.get.sburl:" + baseUrl);
        String result = "";
        try {
            // A thrown exception leaves result as "", which parseResult logs and turns into null.
            result = HttpClient.get(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logWarn("=======getOnlineWallpaper.result:" + result);

        // 解析结果
        OnlineWallpaperResult singleResult = parseResult(result);


        return singleResult;
    }


    // 解析结果
    private OnlineWallpaperResult parseResult(String result) {
        OnlineWallpaperResult wallpaperResult = null;
        try {
            if (!TextUtils.isEmpty(result)) {

                wallpaperResult = new Gson().fromJson(result, OnlineWallpaperResult.class);
            } else DebugLog.logError(tag + " ******** result is null! result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wallpaperResult;
    }
}
