/*
 * A Runnable that encodes the source file to videoPath with YUVUtils.encode using operation 1. It
 * then muxes that video with the audio file into an .mp4 beside it. Finally it sends an empty
 * message carrying doneWhat to resultHandler.
 */
package com.ralneza.waller.yuv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class EncodeTask implements Runnable {
	private static final String LOG_TAG = "encoder";

	private boolean[] frameFlags;
	private String sourcePath;
	private String audioPath;
	private String videoPath;
	private int inWidth;
	private int inHeight;
	private int width;
	private int height;
	private int bitRate;
	private int frameRate;
	private String presetName;
	private String profileName;
	private int doneWhat;
	private Handler resultHandler;

	public EncodeTask(String sourcePath, boolean[] frameFlags, int inWidth,
			int inHeight, int width, int height, int bitRate,
			int frameRate, String presetName,
			String profileName,String audioPath, String videoPath, Handler resultHandler, int what) {
		this.sourcePath = sourcePath;
		this.audioPath = audioPath;
		this.videoPath = videoPath;
		this.frameFlags = frameFlags;
		this.inWidth = inWidth;
		this.inHeight = inHeight;
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.presetName = presetName;
		this.profileName = profileName;
		this.resultHandler = resultHandler;
		this.doneWhat = what;
	}

	@Override
	public void run() {
		// The result is only logged; muxing and notification run whatever value it returns.
		int result = YUVUtils.encode(1, sourcePath, inWidth, inHeight, width,
				height, bitRate, frameRate, presetName,
				profileName, videoPath);
		Log.d(LOG_TAG, "result:" + result);
			// The output name swaps the last extension for ".mp4", e.g. "/x/out.h264" gives
			// "/x/out.mp4". videoPath must contain a '.', because lastIndexOf returns -1 otherwise
			// and substring then throws.
			YUVUtils.combineToMp4(videoPath, audioPath, videoPath.substring(
					0, videoPath.lastIndexOf(".")).concat(".mp4"));
			// Delivered on the handler's thread after muxing returns, whether or not it succeeded.
			Message.obtain(resultHandler, doneWhat).sendToTarget();
	}

}
