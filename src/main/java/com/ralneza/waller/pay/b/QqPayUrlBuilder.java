/*
 * Asks the QQ pay page on the server for payment data for one trade. The constructor fixes the
 * base URL, which already ends in a question mark. buildUrl appends fee, out_trade_no and name as
 * query parameters, issues a GET through HttpClient and returns the reply body unchanged.
 */
package com.ralneza.waller.pay.b;

import android.content.Context;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.pay.bean.TradeInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.MagicFingerResources;

import java.net.URLEncoder;

/**
 * 构建QQ支付URL
 */
public class QqPayUrlBuilder {
    private static final String QQ_PAY_PATH = "magicfinger/pay/qq_app/payRequest.php?";
    private static final String TEST_QQ_PAY_URL = "http://192.168.5.222/" + QQ_PAY_PATH;

    private String qqPayUrl = "";

    public QqPayUrlBuilder(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            qqPayUrl = TEST_QQ_PAY_URL;
        } else {
            qqPayUrl = AppPreferences.getUrlHost(context) + QQ_PAY_PATH;
        }
    }

    public String buildUrl(TradeInfo tradeInfo, String unifieddesc) {
        StringBuilder buffer =  new StringBuilder(qqPayUrl);
        try {
            // The fee is money in cents, truncated by the int cast; for example, money 1.5 gives
            // fee=150.
            buffer.append("fee=").append((int)(tradeInfo.money * 100.0));
            buffer.append("&out_trade_no=").append(tradeInfo.tradeNo);
            // Only the name is URL-encoded as UTF-8; the trade number is appended as it is.
            buffer.append("&name=").append(URLEncoder.encode(unifieddesc,"utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = HttpClient.get(buffer.toString());
        return url;
    }
}
