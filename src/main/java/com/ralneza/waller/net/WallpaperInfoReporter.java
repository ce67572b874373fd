/*
 * Process-wide singleton that reports an event on a work through the application's executor. The
 * URL is fixed by the context of the first getInstance call. The body carries the platform, token,
 * shareid and type.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an event on an online work (type 1 = downloaded) and then always posts what on the
 * handler, whatever the server answered.
 */
public class WallpaperInfoReporter {

	private static final String REPORT_PATH = "magic/reportwallpaper";
	private static final String TAG = WallpaperInfoReporter.class.getSimpleName();

	private String url = "";

	/**
	 * Created lazily. volatile makes the fully built instance visible to threads that read it
	 * outside the lock.
	 */
	private static volatile WallpaperInfoReporter INSTANCE = null;

	private WallpaperInfoReporter(Context context) {
		url = AppPreferences.getUrlHost(context) + REPORT_PATH;
	}

	/**
	 * Double-checked locking builds at most one instance. Once it exists, the context of later
	 * calls is ignored.
	 */
	public static WallpaperInfoReporter getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (WallpaperInfoReporter.class) {
				if (INSTANCE == null)
					INSTANCE = new WallpaperInfoReporter(context);
			}
		}
		return INSTANCE;
	}

	public void reportWallpaperInfo(final Context context, final String shareid, final int type,
									final Handler handler, final int what) {
		// The post runs on the shared executor, not on the calling thread. The handler then gets
		// the message on its own looper.
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
					obj.put("token", AppPreferences.getUserToken(context));
					obj.put("shareid", shareid);
					obj.put("type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String result = HttpClient.post(url, obj.toString());
				if (TextUtils.isEmpty(result)) {
					DebugLog.logError(TAG + " ******** result is null! result:" + result);
				}
				handler.sendEmptyMessage(what);
			}
		});
	}
}
