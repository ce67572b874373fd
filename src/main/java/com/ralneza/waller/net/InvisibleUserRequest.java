/*
 * Sets the visibility type of one user, identified by uid, on behalf of the stored token.
 * setInvisibleUser posts a JSON body of platform, token, uid and type through HttpClient and waits
 * for the reply. handleResponse requires both a ret and a msg field and hands them to the caller's
 * Handler, with ret in arg1 and msg as obj. If either field is missing or the reply is not JSON,
 * the exception is printed and no message is sent.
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

public class InvisibleUserRequest {
	private String url = "";
	private Context context;
	private Handler handler;
	/**
	 * Message code the caller's Handler uses to recognise this request's result.
	 */
	private int what;
	
	private static final String INVISIBLE_USER_PATH = "magic/invisibleuser";
    private static final String INVISIBLE_USER_URL = "http://192.168.5.222/" + INVISIBLE_USER_PATH;
	
	public InvisibleUserRequest(Context context, Handler handler, int what) {
		this.context = context;
		this.handler = handler;
		this.what = what;
		
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
			url = INVISIBLE_USER_URL;
        } else {
        	url = AppPreferences.getUrlHost(this.context) + INVISIBLE_USER_PATH;
        }
	}
	
	/**
	 * set the visibility of a user
	 * @param uid : the user id wants to be set
	 * @param type : visibility type
	 */
	public void setInvisibleUser(String uid, int type) {
		// type is passed through unchecked as a JSON number; a null uid drops the uid key, since
		// JSONObject.put with a null value removes the mapping.
		JSONObject json = new JSONObject();
		try {
			json.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            json.put("token", AppPreferences.getUserToken(context));
            json.put("uid", uid);
            json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        String response = HttpClient.post(url, json.toString());
        handleResponse(response);
	}
	
	private void handleResponse(String response) {
		// An empty reply is only logged and parsing still runs, so that case ends in the catch
		// below.
		if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" ******** response is null, something error !");
        }
        
        try {
        	JSONObject json = new JSONObject(response);
        	int ret = json.getInt("ret");
        	// getString throws when msg is absent, so a reply carrying only ret is dropped rather
        	// than reported.
        	String msg = json.getString("msg");
        	sendResult(ret, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sendResult(int ret, String msg) {
		// obtainMessage(what, obj) sets the code and the message text in one call, and arg1 is
		// added afterwards.
		Message mess = handler.obtainMessage(what, msg);
		mess.arg1 = ret;
        handler.sendMessage(mess);
	}
}
