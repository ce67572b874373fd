/*
 * Searches users' shares by a keyword, one page at a time, and returns the hits as a list of
 * OnlineWallpaperInfo. searchUsers posts a JSON body with platform, token, the search text, page
 * and count to the endpoint chosen in the constructor. parseUsers then deserializes the reply with
 * Gson as a top-level JSON array. An empty reply or a body Gson cannot map yields null, so callers
 * must tell null apart from an empty list.
 */
package com.ralneza.waller.request.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchClient {

    private final static String relativePath = "magic/searchusershare";
    private final static String testUrl = "http://192.168.5.222/" + relativePath;

    /**
     * Public, so callers can read the page size that every request sends.
     */
    public final static int pageCount = 12;
    private final static String tag = WallpaperListClient.class.getSimpleName();
    private String baseUrl = "";
    private Context context;

    public UserSearchClient(Context context) {
        this.context = context;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            baseUrl = testUrl;

        } else {
            baseUrl = AppPreferences.getUrlHost(context) + relativePath;
        }
    }

    public ArrayList<OnlineWallpaperInfo> searchUsers(String searchWord, int page){

        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            // The search word is sent in the "info" field.
            obj.put("info", searchWord);
            obj.put("page", page);
            obj.put("count", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        String result = HttpClient.post(baseUrl, params);

        ArrayList<OnlineWallpaperInfo> users = parseUsers(result);
        return users;
    }

    private ArrayList<OnlineWallpaperInfo> parseUsers(String result){
        ArrayList<OnlineWallpaperInfo> list = null;

        try{
            if (!TextUtils.isEmpty(result)) {
                // The anonymous TypeToken subclass keeps the generic element type, which a plain
                // ArrayList.class would lose, so Gson builds OnlineWallpaperInfo objects rather
                // than maps.
                Type listType = new TypeToken<ArrayList<OnlineWallpaperInfo>>(){}.getType();
                Gson gson = new Gson();
                // A JSON object body instead of an array makes Gson throw, leaving list null.
                list = gson.fromJson(result,listType);
            } else{
                DebugLog.logError(tag + " ******** result is null! result:" + result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}
