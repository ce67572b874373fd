/*
 * Sends a purchase request for one shop id and turns the JSON reply into a ShopPurchaseResult. The
 * constructor fixes the endpoint once. requestPurchase builds a JSON body with platform, token and
 * shop id, posts it through HttpClient and hands the reply text to parsePurchase. parsePurchase
 * keeps the result only when the ret code is zero.
 */
package com.ralneza.waller.pay.b;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.pay.bean.ShopPurchaseResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买Shop code请求类
 */
public class BuyShopRequest {
    private static final String BUY_SHOP_PATH = "userserver/buyshop";
    private static final String TEST_BUY_SHOP_URL = "http://192.168.5.222/" + BUY_SHOP_PATH;

    private String buyShopUrl = "";

    /**
     * When MagicFingerResources reports auto-save enabled, a fixed URL is used; otherwise
     * BUY_SHOP_PATH is appended straight to the stored host, so any separating slash must come
     * from that host.
     */
    public BuyShopRequest(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            buyShopUrl = TEST_BUY_SHOP_URL;
        } else {
            buyShopUrl = AppPreferences.getUrlHost(context) + BUY_SHOP_PATH;
        }
    }

    public ShopPurchaseResult requestPurchase(Context context, int shopsid) {
        JSONObject body = new JSONObject();
        try {
            // The version name is prefixed directly; for example, version 2.1 gives
            // magic_android_v2.1.
            String platform = "magic_android_v" + AppUtils.getVersionName(context);
            body.put("platform", platform);
            body.put("token", AppPreferences.getUserToken(context));
            body.put("shopid", shopsid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = HttpClient.post(buyShopUrl, body.toString());
        return parsePurchase(response);
    }

    /**
     * Returns null for an empty reply, unparsable JSON, a missing ret, msg or downloadurl key, or
     * any ret other than 0. A reply with ret 0 and all three keys yields the filled object, and
     * ret 5 yields null.
     */
    private ShopPurchaseResult parsePurchase(String date) {
        ShopPurchaseResult result = null;
        ShopPurchaseResult info = new ShopPurchaseResult();
        if (TextUtils.isEmpty(date)) {
            DebugLog.logError(" *****getTradeInfo response is null, something error !");
        } else {
            try {
                JSONObject returnJson = new JSONObject(date);
                info.ret = returnJson.getInt("ret");
                info.msg = returnJson.getString("msg");
                info.downloadUrl = returnJson.getString("downloadurl");
                if (info.ret == 0) {
                    result = info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
