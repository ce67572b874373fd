/*
 * Publishes a moment made of text content and a list of image references that were already
 * uploaded, and reports the shareid the server assigns. postMoments builds the body; type decides
 * whether each image entry carries an id taken from nameList. It posts the body through HttpClient
 * and waits for the reply. handleResponse turns that reply into one Handler message, with ret in
 * arg1 and the shareid as obj. An empty or unparsable reply becomes arg1 -1 with a null obj.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMomentsRequest {
	private String url = "";
	private Context context;
	private Handler handler;
	private int what;
    
	private static final String SEND_MOMENTS_PATH = "magic/sendmoments";
	private static final String SEND_MOMENTS_URL = "http://192.168.5.222/" + SEND_MOMENTS_PATH;
    
	/**
	 * Values for the type parameter; postMoments compares against them to decide what each urls
	 * entry holds.
	 */
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_WITH_ID = 1;
	
	public SendMomentsRequest(Context context, Handler handler, int what) {
		this.context = context;
		this.handler = handler;
		this.what = what;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
			url = SEND_MOMENTS_URL;
        } else {
        	url = AppPreferences.getUrlHost(context) + SEND_MOMENTS_PATH;
        }
	}
	
	/**
	 * @param content : post content
	 * @param imageList : the image list of this moments
	 * @param nameList : the ids of the images, used with TYPE_WITH_ID
	 * @param type : type
	 */
	public void postMoments(String content, ArrayList<String> imageList, ArrayList<String> nameList, int type) {
		JSONObject json = new JSONObject();
		try {
			json.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
			json.put("token", AppPreferences.getUserToken(context));
			json.put("content", content);
			json.put("type", type);
			JSONArray urls = new JSONArray();
			// imageList must not be null. With TYPE_WITH_ID, nameList is indexed by the same i, so
			// it needs at least as many entries. For example, two images give urls [{image: img0,
			// id: name0}, {image: img1, id: name1}], while TYPE_PLAIN gives an empty id for each
			// entry.
			for (int i = 0; i < imageList.size(); ++i) {
				// This local shadows the url field only inside the loop; the field is still the
				// endpoint used for the post.
				JSONObject url = new JSONObject();
				// For a type matching neither constant, each entry stays an empty object, but one
				// is still added per image.
				if (type == TYPE_PLAIN) {
					url.put("image", imageList.get(i));
					url.put("id", "");
				} else if (type == TYPE_WITH_ID) {
					url.put("image", imageList.get(i));
					url.put("id", nameList.get(i));
				}
				
				urls.put(url);
			}
			json.put("urls", urls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        String response = HttpClient.post(this.url, json.toString());
        handleResponse(response);
	}
    
    private void handleResponse(String response) {
        // An empty reply returns early with -1 and no shareid, so the parse is skipped.
        if (TextUtils.isEmpty(response)) {
            DebugLog.logError(" *****postUserMoments response is null, something error !");
            sendResult(-1, null);
            return;
        }
        
        try {
        	JSONObject json = new JSONObject(response);
        	int ret = json.getInt("ret");
        	// shareid is required even when ret is not 0, so a failure reply without it is
        	// reported as -1 instead of the server's ret.
        	String shareid = json.getString("shareid");
        	sendResult(ret, shareid);
		} catch (JSONException e) {
			e.printStackTrace();
			sendResult(-1, null);
		}
    }
    
    private void sendResult(int ret, String shareid) {
    	// shareid rides as obj and ret as arg1 under the caller's what code.
    	Message msg = handler.obtainMessage(what, shareid);
    	msg.arg1 = ret;
        handler.sendMessage(msg);
    }

}
