/*
 * Checks for an app update and downloads the package file on background threads, reporting each
 * result to an UpdateListener through a Handler. The worker threads never call the listener
 * themselves; they post message codes that handleMessage maps to listener methods. The progress
 * and cancelled fields are shared across threads: the download thread writes progress before
 * posting MSG_PROGRESS, and cancelDownload sets the flag that the read loop polls after each
 * chunk.
 */
package com.ralneza.waller.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralneza.waller.bean.AppUpdateInfo;
import com.ralneza.waller.net.AppUpdateRequest;
import com.ralneza.waller.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDownloader {
    /**
     * Each code maps to exactly one UpdateListener method in handleMessage.
     */
    private static final int MSG_CHECK_COMPLETED = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_DOWNLOAD_FAILED = 3;
    private static final int MSG_DOWNLOAD_COMPLETED = 4;
    private static final int MSG_DOWNLOAD_CANCELED = 5;
    private static final int MSG_DOWNLOAD_STARTED = 6;
    private static final String TAG = UpdateDownloader.class.getSimpleName();
    private Context context;
    private UpdateListener callback;
    /**
     * A percentage from 0 to 100, written by the download thread and read when MSG_PROGRESS is
     * handled, so the value delivered can be newer than the one current when the message was
     * posted.
     */
    private int progress;
    /**
     * Volatile, so the download thread sees a cancelDownload call made on another thread.
     */
    private volatile boolean cancelled;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * callbacks run on that thread, and construction on a thread without a Looper throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no listener, every message is logged and dropped.
            if (callback == null) {
                Log.e(TAG, " ********* callback is null, do nothing...");
            } else {
                AppUpdateInfo info;
                switch (msg.what) {
                    case MSG_CHECK_COMPLETED:

                        info = (AppUpdateInfo) msg.obj;
                        callback.checkUpdateCompleted(info);
                        break;

                    case MSG_PROGRESS:
                        callback.downloadProgressChanged(progress);
                        break;

                    case MSG_DOWNLOAD_FAILED:
                        // String.valueOf turns a null exception message into the text "null".
                        callback.downloadCompleted(false, String.valueOf(msg.obj));
                        break;

                    case MSG_DOWNLOAD_COMPLETED:
                        callback.downloadCompleted(true, "");
                        break;

                    case MSG_DOWNLOAD_CANCELED:
                        callback.downloadCanceled();
                        break;

                    case MSG_DOWNLOAD_STARTED:
                        info = (AppUpdateInfo) msg.obj;
                        callback.downloadStarted(info);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    public UpdateDownloader(Context context, UpdateListener callback) {
        this.context = context;
        this.callback = callback;
        this.cancelled = false;
    }

    /**
     * Always posts MSG_CHECK_COMPLETED. If the fetch throws, the exception is logged and the
     * listener receives null.
     */
    public void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                try {
                    info = new AppUpdateRequest(context).fetchAppUpdateInfo(context);

                } catch (Exception e) {

                    Log.e("update", String.valueOf(e.getMessage()));
                }
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_COMPLETED, info));
            }
        }.start();
    }

    public void downloadApk(final AppUpdateInfo appUpdateInfo, final String filePath) {
        // Cleared before the thread starts, so a cancel from an earlier download does not stop
        // this one.
        cancelled = false;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    URL url = new URL(appUpdateInfo.url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // A value of -1 (unknown length) keeps the reported progress at 0 for the
                    // whole download.
                    int length = conn.getContentLength();
                    input = conn.getInputStream();

                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    output = new FileOutputStream(file);
                    long current = 0;
                    byte[] buffer = new byte[1024];

                    // Sent only after the connection and the output file have both opened.
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_STARTED, appUpdateInfo));

                    while (true) {
                        int numRead = input.read(buffer);
                        current += numRead;
                        // Example: with length 4096, after the first 1024-byte read current is
                        // 1024, giving (int)(102400 / 4096) = 25.
                        progress = length > 0 ? (int) (current * 100.0f / length) : 0;

                        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS));
                        // read returns -1 at end of stream. Queued progress messages are dropped
                        // so the listener gets completion without a backlog of them.
                        if (numRead <= 0) {
                            handler.removeMessages(MSG_PROGRESS);
                            handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETED);
                            break;
                        }
                        output.write(buffer, 0, numRead);
                        // Checked after each chunk is written, so at most one more 1 KB chunk
                        // lands after cancelDownload, and the partial file stays at filePath.
                        if (cancelled) {
                            break;
                        }
                    }
                    if (cancelled) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_CANCELED);
                    }

                    // Closing here sends close errors to the IOException branch. The finally block
                    // closes both streams again and disconnects on every path.
                    output.close();
                    input.close();

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                    // The failure text is the exception message, which the handler passes to
                    // downloadCompleted(false, ...).
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED, e.getMessage()));
                } catch (IOException e) {

                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED, e.getMessage()));
                } finally {
                    FileHelper.closeQuietly(output);
                    FileHelper.closeQuietly(input);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Only sets the flag, which the read loop notices after its next chunk. Calling this before
     * downloadApk has no effect, because downloadApk clears the flag.
     */
    public void cancelDownload() {
        cancelled = true;
    }

    /**
     * Every method runs on the handler's thread. On success downloadCompleted receives an empty
     * message.
     */
    public interface UpdateListener {
        void checkUpdateCompleted(AppUpdateInfo info);

        void downloadProgressChanged(int progress);

        void downloadCompleted(Boolean success, CharSequence msg);

        void downloadCanceled();

        void downloadStarted(AppUpdateInfo info);
    }
}
