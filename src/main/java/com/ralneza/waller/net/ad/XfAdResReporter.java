/*
 * Reports an ad event with a GET request whose query holds the ad's fields and device ids, then
 * logs any error the server returns. The caller supplies the base URL, and reportRes appends the
 * query starting with '?', so that URL must carry no query of its own. handleResponse then reads
 * the reply.
 */
package com.ralneza.waller.net.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Description: 广告页面点击事件
 */
public class XfAdResReporter {
    private Context context;
    private String baseUrl;

    public XfAdResReporter(Context context, String url) {
        this.context = context;
        this.baseUrl = url;
    }

    public void reportRes(final XfAdItem adItem, final int positionInList) {
        final StringBuilder sburl = new StringBuilder(baseUrl);
        try {
            // The '?' is added here, unlike XfAdsFetcher and XfInstallReporter, whose base URLs
            // already end with it.
            sburl.append("?id=").append(adItem.getId());
            sburl.append("&adn=").append(URLEncoder.encode(adItem.getNm()));
            sburl.append("&im=").append(AppUtils.getImei(context));
            sburl.append("&sm=").append(AppUtils.getImsi(context));
            sburl.append("&pos=").append(positionInList);
            // token and snum are appended unencoded, so they must already be URL-safe.
            sburl.append("&token=").append(adItem.getToken());
            sburl.append("&snum=").append(adItem.getSnum());
            sburl.append("&media_id=").append(AppConfig.JPEG_QUALITY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a getter threw above, the catch keeps the partial URL and the request is still sent.
        String result = HttpClient.get(sburl.toString());
        DebugLog.logDebug("getXfAdRes-----result-:" + result);
        handleResponse(result);
    }

    /**
     * An empty or null reply is ignored. When ret is nonzero, errcode is logged before errinfo is
     * read, so a reply that lacks errinfo logs only errcode. A non-numeric ret throws
     * NumberFormatException, which is caught and printed.
     */
    private void handleResponse(String result) {
        try {
            if (result != null && !TextUtils.isEmpty(result)) {
                JSONObject resJson = new JSONObject(result);
                int ret = Integer.parseInt(resJson.getString("ret"));
                if (ret != 0) {
                    String errcode = resJson.getString("errcode");
                    Log.e("xf","getXfAdRes errcode = "+errcode);
                    String errinfo = resJson.getString("errinfo");
                    Log.e("xf","getXfAdRes errinfo = "+errinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
