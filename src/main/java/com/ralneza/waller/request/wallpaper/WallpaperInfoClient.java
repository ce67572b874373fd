/*
 * Looks up the details of a single shared wallpaper by its share id through a GET request and
 * builds an OnlineWallpaperInfo field by field with org.json. fetchInfo appends platform, token
 * and shareid to the base URL picked in the constructor. It returns null straight away if
 * HttpClient.get throws, and otherwise passes the body to parseInfo. parseInfo accepts only a
 * reply whose "ret" is 0 and whose "wallpaper" object carries every expected key; any other shape
 * comes back as null.
 */
package com.ralneza.waller.request.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperInfoClient {

    private final static String relativePath = "magic/getwallpaper?";

    private final static String testUrl = "http://192.168.5.222/" + relativePath;

    private final static String tag = WallpaperInfoClient.class.getSimpleName();
    private String baseUrl;
    private Context context;

    public WallpaperInfoClient(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            baseUrl = testUrl;
        } else {
            baseUrl = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    public OnlineWallpaperInfo fetchInfo(String shareId) {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            String token = AppPreferences.getUserToken(context);
            // A missing saved token falls back to the same fixed literal the other GET clients
            // use.
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            // Example: base + platform=magic_android_v<version>&token=<token>&shareid=<id>.
            sb
                    .append("platform=").append("magic_android_v" + AppUtils.getVersionName(context))
                    .append("&token=").append(token)
                    .append("&shareid=").append(shareId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("=======getOnlineWallpaperInfo.get.sburl:" + baseUrl);
        String result = "";
        try {
            result = HttpClient.get(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the sibling list clients, a failed request returns null here directly instead
            // of parsing an empty body.
            return null;
        }

        DebugLog.logWarn("=======getOnlineWallpaperInfo.result:" + result);
        // 解析结果
        OnlineWallpaperInfo singleResult = parseInfo(result);

        return singleResult;
    }

    /**
     * An empty body, a "ret" other than 0 or an exception partway through returns null.
     */
    private OnlineWallpaperInfo parseInfo(String result) {
        // Starts as an empty object so the success path only has to fill it; each failure branch
        // below resets it to null.
        OnlineWallpaperInfo wallpaperInfo = new OnlineWallpaperInfo();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws if "ret" is missing or not numeric, and the catch then returns null.
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    // getJSONObject throws when "wallpaper" is missing or is not an object, which
                    // lands in the catch and yields null.
                    JSONObject dataObject = jsonObject.getJSONObject("wallpaper");
                    if (dataObject != null) {
                        // Every key here is required; the first missing one ends in the catch.
                        wallpaperInfo.setUid(dataObject.getString("uid"));
                        wallpaperInfo.setNick(dataObject.getString("nick"));
                        wallpaperInfo.setAvatar(dataObject.getString("avatar"));
                        wallpaperInfo.setSign(dataObject.getString("sign"));
                        wallpaperInfo.setShareid(dataObject.getString("shareid"));
                        wallpaperInfo.setName(dataObject.getString("name"));
                        wallpaperInfo.setImageurl(dataObject.getString("imageurl"));
                        wallpaperInfo.setIspraise(dataObject.getString("ispraise"));
                        // praise_num and type must be numbers or numeric strings for getInt to
                        // succeed.
                        wallpaperInfo.setPraise_num(dataObject.getInt("praise_num"));
                        wallpaperInfo.setType(dataObject.getInt("type"));
                        // Each element is read with getString, so numeric entries become their
                        // string form; an empty array gives an empty list, not null.
                        JSONArray jsonArray = dataObject.getJSONArray("downloadfile");
                        ArrayList<String> downloadFiles = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            downloadFiles.add(jsonArray.getString(i));
                        }
                        wallpaperInfo.setDownloadfile(downloadFiles);
                    }
                }
                else {
                    wallpaperInfo = null;
                }
            } else {
                DebugLog.logError(tag + " ******** result is null! result:" + result);
                wallpaperInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wallpaperInfo = null;
        }

        return wallpaperInfo;
    }
}
