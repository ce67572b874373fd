// Stand-in for the downloader SDK's listener: callbacks that ImageLoader runs on the main thread.
package com.downloader.core;

public class DownloadListener {

    public void onStart(DownloadTask task) {
    }

    /** Called as bytes arrive, only once the total length is known. */
    public void onProgress(DownloadTask task, long loadedSize, long totalSize) {
    }

    /** The file is complete at its save path. Unless overridden, it reports onComplete. */
    public void onFinish(DownloadTask task) {
        onComplete(task);
    }

    public void onComplete(DownloadTask task) {
    }

    /** The download failed and left no file behind. Unless overridden, it reports onFailure. */
    public void onError(DownloadTask task) {
        onFailure(task);
    }

    public void onFailure(DownloadTask task) {
    }

    public void onStop(DownloadTask task) {
    }
}
