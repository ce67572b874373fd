/*
 * Fetches the new comments on the user's moments. It posts a platform tag and the user token, and
 * Gson parses the reply, a bare JSON array, straight into MomentCommentInfo objects. A subclass
 * changes only the path through the protected constructor. The body and the parsing stay shared,
 * and so does returning null on an empty or unparsable reply.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.MomentCommentInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态收到的新评论（服务器只返回尚未取过的条目）
 */
public class MomentCommentRequest {
    private static final String tag = MomentCommentRequest.class.getSimpleName();
    private static final String commentPath = "magic/getnewmomentscomment";
    private String requestUrl;
    private Context context;

    public MomentCommentRequest(Context context) {
        // The default path selects comments.
        this(context, commentPath);
    }

    /** The same request on another path, e.g. the new praises of MomentPraiseRequest. */
    protected MomentCommentRequest(Context context, String path) {
        this.context = context;
        requestUrl = AppPreferences.getUrlHost(context) + path;
    }

    /**
     * @return 新的条目，失败返回null
     */
    public ArrayList<MomentCommentInfo> getComments() {
        JSONObject obj = new JSONObject();
        try {
            // The platform prefix here is "magicfinger_android_", not the "magic_android_v" used
            // by most other requests in this package.
            obj.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.post(requestUrl, obj.toString());
        DebugLog.logDebug(requestUrl + "-----result-:" + result);
        if (TextUtils.isEmpty(result)) {
            DebugLog.logError(tag + " ******** result is null! result:" + result);
            return null;
        }
        try {
            // Catching Exception covers Gson's syntax errors, such as an error object where an
            // array is expected, and returns null. A reply of "[]" gives an empty list instead.
            return new Gson().fromJson(result, new TypeToken<ArrayList<MomentCommentInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
