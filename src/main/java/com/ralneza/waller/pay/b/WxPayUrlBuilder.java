/*
 * Asks the WeChat pay page on the server for payment data for one trade. The constructor chooses
 * between a fixed URL and the stored host plus WX_PAY_PATH. buildUrl appends fee, out_trade_no and
 * the encoded name as a query string, sends a GET through HttpClient and returns the reply text.
 */
package com.ralneza.waller.pay.b;

import android.content.Context;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.pay.bean.TradeInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.MagicFingerResources;

import java.net.URLEncoder;

/**
 * 构建微信支付URL
 */
public class WxPayUrlBuilder {
    private static final String WX_PAY_PATH = "magicfinger/pay/wx_app/new/example/pay_wx.php?";
    private static final String TEST_WX_PAY_URL = "http://192.168.5.222/" + WX_PAY_PATH;

    private String wxPayUrl = "";

    public WxPayUrlBuilder(Context context) {
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            wxPayUrl = TEST_WX_PAY_URL;
        } else {
            wxPayUrl = AppPreferences.getUrlHost(context) + WX_PAY_PATH;
        }
    }

    public String buildUrl(TradeInfo tradeInfo, String unifieddesc) {
        StringBuilder buffer =  new StringBuilder(wxPayUrl);
        try {
            // The int cast truncates, so money 2.5 becomes fee=250 in cents.
            buffer.append("fee=").append((int)(tradeInfo.money * 100.0));
            buffer.append("&out_trade_no=").append(tradeInfo.tradeNo);
            // An exception here is only printed, and the GET still goes out with whatever was
            // appended so far.
            buffer.append("&name=").append(URLEncoder.encode(unifieddesc,"utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = HttpClient.get(buffer.toString());
        return url;
    }
}
