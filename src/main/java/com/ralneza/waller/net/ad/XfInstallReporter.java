/*
 * Sends one ad event report to the log endpoint as a GET request. The query carries the ad's id,
 * name, token and snum, its position in the list, and the same app and device fields the fetch
 * request sends. reportInstall builds and logs the URL, sends it through HttpClient, and passes
 * the reply to handleResult. handleResult logs errcode and errinfo when ret is nonzero, and logs
 * an error for a null or empty reply.
 */
package com.ralneza.waller.net.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * Description: 上报安装
 */
public class XfInstallReporter {
    private static final String TAG = XfInstallReporter.class.getSimpleName();
    /**
     * The base ends with '?', so the query starts with "id=" and adds no separator.
     */
    private static final String INSTALL_URL = ApiHosts.RELEASE_HOST + "outapi-service/v/1.0/openLogXp.cgi?";
    private String baseUrl;
    private Context context;

    public XfInstallReporter(Context context) {
        this.context = context;
        this.baseUrl = INSTALL_URL;
    }


    public void reportInstall(final XfAdItem adItem, final int positionInList) {
        final StringBuilder sburl = new StringBuilder(baseUrl);
        try {
            sburl.append("id=").append(adItem.getId());
            // Uri.encode turns spaces into %20 rather than the '+' that URLEncoder produces in the
            // other reporters, so "My Ad" is sent as "My%20Ad".
            sburl.append("&adn=").append(Uri.encode(adItem.getNm()));
            // The app name is appended unencoded here, unlike the ad name above.
            sburl.append("&appn=").append(context.getResources().getString(R.string.app_name));
            sburl.append("&appv=").append(AppUtils.getVersionCode(context));
            sburl.append("&im=").append(AppUtils.getImei(context));
            sburl.append("&sm=").append(AppUtils.getImsi(context));
            sburl.append("&ovs=").append(Build.VERSION.RELEASE);
            sburl.append("&brd=").append(Build.BRAND);
            sburl.append("&md=").append(Build.MODEL.replace(" ", ""));
            sburl.append("&nt=").append(NetworkUtils.getNetworkTypeName(context));
            sburl.append("&sr=").append(ScreenUtils.getScreenSizeString(context));
            sburl.append("&mc=").append(AppUtils.getMacAddress2(context)); //mac address;
            sburl.append("&ip=").append(AppUtils.getIpAddress());
            // The list position travels under the xptp key here, not pos.
            sburl.append("&xptp=").append(positionInList);
            sburl.append("&token=").append(adItem.getToken());
            sburl.append("&snum=").append(adItem.getSnum());
            sburl.append("&media_id=").append(AppConfig.JPEG_QUALITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("xf","getXfAdDownloadInstall sburl: "+sburl.toString());

        // If a getter threw above, the partial URL is still sent.
        String result = HttpClient.get(sburl.toString());
        DebugLog.logDebug("getXfAdDownloadInstall-----result-:" + result);
        Log.e("xf","getXfAdDownloadInstall result: "+result);
        handleResult(result);
    }

    /**
     * Both errcode and errinfo are read before anything is logged, so if either is missing, the
     * JSONException is caught and nothing but its stack trace appears.
     */
    private void handleResult(String result) {
        try {
            if (result != null && !TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int ret = Integer.parseInt(jsonObject.getString("ret"));
                if (ret != 0) {
                    String errcode = jsonObject.getString("errcode");
                    String errinfo = jsonObject.getString("errinfo");
                    Log.e("xf","errcode and errinfo is "+errcode+"---"+errinfo);
                }
            } else {
                DebugLog.logError(TAG + " getXfAdDownloadInstall result is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
