/*
 * Asks the server to create a trade for a shop id and pay type, and returns the reply as a
 * TradeInfo. The constructor fixes the endpoint once. requestTrade builds a JSON body with
 * platform, token, shop id and pay_type, posts it through HttpClient and hands the reply text to
 * parseTrade. The pay URL builders then read money and tradeNo from the result.
 */
package com.ralneza.waller.pay.b;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.pay.bean.TradeInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建TradeShop请求类
 */
public class CreateTradeRequest {
    private static final String CREATE_TRADE_PATH = "userserver/createtradebyshopid";
    private static final String TEST_CREATE_TRADE_URL = "http://192.168.5.222/" + CREATE_TRADE_PATH;

    private String createTradeUrl = "";

    /**
     * Uses the same endpoint choice as BuyShopRequest: a fixed URL when auto-save is enabled,
     * otherwise the stored host with CREATE_TRADE_PATH appended.
     */
    public CreateTradeRequest(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            createTradeUrl = TEST_CREATE_TRADE_URL;
        } else {
            createTradeUrl = AppPreferences.getUrlHost(context) + CREATE_TRADE_PATH;
        }
    }

    /**
     * The type argument is sent unchanged as pay_type next to the shop id.
     */
    public TradeInfo requestTrade(Context context, int shopId, int type) {
        JSONObject body = new JSONObject();
        try {
            String platform = "magic_android_v" + AppUtils.getVersionName(context);
            body.put("platform", platform);
            body.put("token", AppPreferences.getUserToken(context));
            body.put("shopid", shopId);
            body.put("pay_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = HttpClient.post(createTradeUrl, body.toString());
        return parseTrade(response);
    }

    /**
     * Unlike parsePurchase, this never returns null and does not check ret. An empty reply leaves
     * the defaults (ret 0, null strings, money 0.0). A JSON error keeps only the fields read
     * before the failing key, so a missing tradeno leaves ret and msg set but tradeNo and
     * notifyUrl null and money 0.0.
     */
    private TradeInfo parseTrade(String date) {
        TradeInfo info = new TradeInfo();
        if (TextUtils.isEmpty(date)) {
            DebugLog.logError(" *****getTradeInfo response is null, something error !");
        } else {
            try {
                JSONObject returnJson = new JSONObject(date);
                info.ret = returnJson.getInt("ret");
                info.msg = returnJson.getString("msg");
                info.tradeNo = returnJson.getString("tradeno");
                info.notifyUrl = returnJson.getString("notify_url");
                info.money = returnJson.getDouble("money");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
