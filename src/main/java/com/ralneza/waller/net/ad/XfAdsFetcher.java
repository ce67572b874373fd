/*
 * Requests a batch of ads with a GET whose query carries app and device fields. The reply's data
 * array is turned into XfAdItem objects with Gson, each one is stored through XfAdDao, and the
 * list is returned. fetchAds builds the URL and hands the reply to parseAds. Callers must handle
 * three outcomes: a parsed list, an empty list when parsing fails early, and null when the reply
 * is null or empty.
 */
package com.ralneza.waller.net.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.R;
import com.ralneza.waller.database.XfAdDao;
import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description: 获取广告数据
 */
public class XfAdsFetcher {
    private static final String TAG = XfAdsFetcher.class.getSimpleName();
    /**
     * The base already ends with '?', so fetchAds starts the query with "appn=" and adds no
     * separator.
     */
    private static final String ADS_URL = ApiHosts.RELEASE_HOST + "outapi-service/v/1.0/openAdReq.cgi?";

    private String url;
    private Context context;

    public XfAdsFetcher(Context context) {
        this.context = context;
        this.url = ADS_URL;
    }

    public ArrayList<XfAdItem> fetchAds() {
        final StringBuilder sburl = new StringBuilder(url);
        try {
            // Unlike the exposure body, the app name is appended unencoded here.
            sburl.append("appn=").append(context.getResources().getString(R.string.app_name));
            sburl.append("&appv=").append(AppUtils.getVersionCode(context));
            sburl.append("&im=").append(AppUtils.getImei(context));
            sburl.append("&sm=").append(AppUtils.getImsi(context));
            sburl.append("&ovs=").append(Build.VERSION.RELEASE);
            sburl.append("&brd=").append(Build.BRAND);
            sburl.append("&md=").append(Build.MODEL.replace(" ", ""));
            sburl.append("&nt=").append(NetworkUtils.getNetworkTypeName(context));
            sburl.append("&sr=").append(ScreenUtils.getScreenSizeString(context));
            sburl.append("&mc=").append(AppUtils.getMacAddress2(context)); //mac address
            sburl.append("&ip=").append(AppUtils.getIpAddress()); //ip
            // reqt is always sent as 0.
            sburl.append("&reqt=").append(0);
            sburl.append("&postcnt=").append(AppConfig.THUMB_COLUMNS);  //请求广告条数
            sburl.append("&media_id=").append(AppConfig.JPEG_QUALITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A getter that throws above leaves the query cut short, but the request is still sent.
        String result = HttpClient.get(sburl.toString());
        DebugLog.logDebug("getXfAdsInfo-----result-:" + result);
        return parseAds(result);
    }

    /**
     * A missing data key or malformed JSON throws before the list is replaced, so the empty list
     * made at the start is returned.
     */
    private ArrayList<XfAdItem> parseAds(String result) {
        // 解析失败时返回已得到的列表（可能为空）
        ArrayList<XfAdItem> xfAds = new ArrayList<>();
        try {
            if (result != null && !TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);

                // getString turns the data array back into its JSON text so that Gson can parse it
                // again.
                String itemJson = json.getString("data");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds XfAdItem
                // elements instead of maps.
                Type type = new TypeToken<ArrayList<XfAdItem>>() {
                }.getType();
                xfAds = gson.fromJson(itemJson, type);

                // Each ad is inserted before the list is returned. If an insert throws, the ads
                // already inserted stay stored, and the full parsed list is still returned,
                // because xfAds was assigned before the loop.
                for (XfAdItem xfAd : xfAds) {
                    XfAdDao.getInstance(context).insert(xfAd);
                }
            } else {
                // Null here signals a null or empty reply, which callers can tell apart from a
                // parse failure that returns an empty list.
                xfAds = null;
                DebugLog.logError(TAG + "getXfAdsInfo result is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xfAds;
    }
}
