package com.ralneza.waller.net;

/**
 * Reports the progress and the outcome of a download.
 */
public interface DownloadCallback {

	void onProgress(float percentage);

	void onCancel2();

	void onResult2(String tempPath);
}
