/*
 * Sends one ad exposure record to the ad server as a JSON POST body. The endpoint is fixed in the
 * constructor. reportExposure builds the body with buildExposureBody, posts it through HttpClient,
 * and only logs the returned string, so callers never see a server error. The body carries app and
 * device fields plus a posinfo array that describes the shown ad and its position.
 */
package com.ralneza.waller.net.ad;

import android.content.Context;
import android.os.Build;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 上报展示的广告
 */
public class XfAdExposureReporter {
    /**
     * Built once when the class initializes, so the host read by ApiHosts from the waller.ad.host
     * property must be set before this class is first used.
     */
    private static final String EXPOSURE_URL =
            ApiHosts.RELEASE_HOST + "outapi-service/v/1.0/openAdXp.cgi";

    private String url;
    private Context context;

    public XfAdExposureReporter(Context context) {
        this.context = context;
        this.url = EXPOSURE_URL;
    }
    /**
     * pos goes into the item's pos field; there is no retry, and a null or failed reply is only
     * logged.
     */
    public void reportExposure(final XfAdItem xfAd, final int pos) {
        String postBody = buildExposureBody(xfAd,pos);
        String result = HttpClient.post(url,postBody);
        DebugLog.logDebug("postXfAdExposure-----result-:" + result);
    }

    /**
     * If a put throws JSONException, the stack trace is printed and the fields added so far are
     * still returned, so a partial body can be posted.
     */
    private String buildExposureBody(final XfAdItem xfAd, final int pos){
        JSONObject jsonObject = new JSONObject();
        try {
            // URLEncoder turns spaces into '+', so an app name of "My App" is sent as "My+App".
            jsonObject.put("appn", URLEncoder.encode(context.getResources().getString(R.string.app_name)));
            jsonObject.put("appv", AppUtils.getVersionCode(context));
            jsonObject.put("im", AppUtils.getImei(context));
            jsonObject.put("sm", AppUtils.getImsi(context));
            jsonObject.put("ovs", Build.VERSION.RELEASE);
            jsonObject.put("brd", Build.BRAND);
            // Spaces are stripped from the model, e.g. "Pixel 7" becomes "Pixel7".
            jsonObject.put("md", Build.MODEL.replace(" ", ""));
            jsonObject.put("nt", NetworkUtils.getNetworkTypeName(context));
            jsonObject.put("sr", ScreenUtils.getScreenSizeString(context));
            jsonObject.put("mc", AppUtils.getMacAddress2(context)); //mac address
            jsonObject.put("ip", AppUtils.getIpAddress());

            // media_id takes AppConfig.JPEG_QUALITY, the same value the other requests in this
            // package send.
            jsonObject.put("media_id", AppConfig.JPEG_QUALITY);

            // posinfo always holds exactly one entry, for the single ad passed in.
            JSONArray itemJsonArray = new JSONArray();
            JSONObject itemJsonObject = new JSONObject();
            itemJsonObject.put("id", xfAd.getId());
            itemJsonObject.put("adn", URLEncoder.encode(xfAd.getNm()));
            itemJsonObject.put("pos", pos);
            itemJsonObject.put("token", xfAd.getToken());
            itemJsonObject.put("snum", xfAd.getSnum());
            itemJsonArray.put(itemJsonObject);

            jsonObject.put("posinfo", itemJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
