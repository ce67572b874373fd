package com.ralneza.waller.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralneza.waller.bean.CommentWallpaperInfo;
import com.ralneza.waller.i.comment.CommentWallpaperInfoLoader;

/**
 * Looks up the share page url of an uploaded work and posts it on the handler with the given what
 * (obj is the url, "" when it could not be found).
 */
public class ShareTask extends AsyncTask<String, Integer, Object> {
	private Context context;
	private Handler handler;
	private int what;

	public ShareTask(Context context, Handler handler, int what) {
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	@Override
	protected Object doInBackground(String... params) {
		CommentWallpaperInfo info = new CommentWallpaperInfoLoader(context).fetch(params[0]);
		return info == null || info.getUrl() == null ? "" : info.getUrl();
	}

	@Override
	protected void onPostExecute(Object url) {
		handler.sendMessage(handler.obtainMessage(what, url));
	}
}
