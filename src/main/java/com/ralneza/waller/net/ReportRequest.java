/*
 * Reports a shared item to the server with a numeric reason id and free text. reportShare builds a
 * JSON body with the stored token, posts it through HttpClient and waits for the reply, which
 * handleResponse reads as ret and msg. Both values go to the caller's Handler, with ret in arg1
 * and msg as obj. Unlike DeleteMomentsRequest and InvisibleUserRequest, a reply that fails to
 * parse still produces a message: arg1 is -1 and obj holds the exception text, so the caller also
 * hears back on a malformed reply.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest {
    private String url = "";
    private Context context;
    private Handler handler;
    private int what;
    
    private static final String REPORT_PATH = "magic/report";
    private static final String REPORT_URL = "http://192.168.5.222/" + REPORT_PATH;
    
    public ReportRequest(Context context, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        // what is copied into every result message so one Handler can tell this request apart from
        // others.
        this.what = what;
        
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            url = REPORT_URL;
        } else {
            url = AppPreferences.getUrlHost(this.context) + REPORT_PATH;
        }
    }
    
    /**
     * @param shareid : share id
     * @param reportid : report id
     * @param text : text
     */
    public void reportShare(String shareid, int reportid, String text) {
    	JSONObject json = new JSONObject();
        try {
            json.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            json.put("token", AppPreferences.getUserToken(context));
            json.put("shareid", shareid);
            json.put("reportid", reportid);
            // A null text removes the key instead of sending a JSON null, because JSONObject.put
            // drops null values.
            json.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String response = HttpClient.post(url, json.toString());
        handleResponse(response);
    }
    
    private void handleResponse(String response) {
        // An empty reply is logged and then fails parsing, which leads to the -1 result in the
        // catch.
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" *****postUserFilter response is null, something error !");
        }
        
        try {
        	JSONObject json = new JSONObject(response);
        	int ret = json.getInt("ret");
        	String msg = json.getString("msg");
        	sendResult(ret, msg);
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 with the exception message marks a reply that lacked ret or msg or was not JSON
			// at all.
			sendResult(-1, e.getMessage());
		}
    }
    
    private void sendResult(int ret, String msg) {
    	Message mess = handler.obtainMessage(what, msg);
    	mess.arg1 = ret;
        handler.sendMessage(mess);
    }
}
