/*
 * Searches users by free text with a caller-given page and count. The reply is decoded by Gson as
 * a list of SearchInfo. The list is posted to the caller's Handler inside a Bundle under "data",
 * with what set to messageWhat. Unlike the other Handler-based requests, no ret or msg is
 * delivered.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.bean.SearchInfo;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户搜索请求
 */
public class SearchRequest {
    public static final int pageSize = 15;
    /**服务地址*/
    private static final String searchPath = "userserver/search";
    private static final String testSearchUrl = "http://192.168.5.222/userserver/search";
    /**服务地址*/
    private String requestUrl = "";
    private Handler handler;
    private int messageWhat;

    public SearchRequest(Context context, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testSearchUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + searchPath;
    }

    /**
     * Blocks until the reply arrives. The page size comes from pageCount, not from the pageSize
     * constant.
     */
    public void search(Context context, String info, int pageIndex, int pageCount) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            obj.put("token", AppPreferences.getUserToken(context));
            obj.put("info", info);
            obj.put("page", pageIndex);
            obj.put("count", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = HttpClient.postJson(requestUrl, obj.toString());
        parseResponse(result);
    }

    private void parseResponse(String response) {
        // An empty reply is only logged. Gson returns null for empty input, so the Bundle then
        // carries a null list. Gson syntax errors are not caught here and propagate out of search.
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }

        Gson gson = new Gson();
        ArrayList<SearchInfo> entitys = gson.fromJson(response,
                new TypeToken<ArrayList<SearchInfo>>() {
                }.getType());
        deliverResults(entitys, messageWhat);
    }

    private void deliverResults(ArrayList<SearchInfo> results, int message) {
        // The Message is built directly rather than obtained from the Handler, and only what and
        // the data Bundle are set. putParcelableArrayList requires SearchInfo to be Parcelable.
        Message msg = new Message();
        msg.what = message;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", results);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
