/*
 * Downloads one effect's asset on DownloadManager's shared executor into localPath, preallocating
 * the file to the server-reported length and reporting progress to the manager after each buffer.
 * A failed connection or file open hands this object back to the manager's submit, so fields such
 * as retries persist between attempts. The caller's OnDoneListener fires only once the byte count
 * reaches the reported length.
 */
package com.ralneza.waller.download;

import android.content.Context;

import com.ralneza.waller.bean.EffectResItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class EffectDownloadTask {

    /**
     * bytesDone is an int and totalLength a double, so the progress formula divides in floating
     * point instead of truncating to zero.
     */
    int bytesDone;
    double totalLength;
    private String localPath, url;
    private Context context;
    private EffectResItem effect;
    private DownloadManager manager;
    private int progress;
    private int retries;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public EffectResItem getEffect() {
        return effect;
    }

    public void setEffect(EffectResItem effect) {
        this.effect = effect;
    }

    public EffectDownloadTask(Context context, EffectResItem effect) {
        this.context = context;
        this.effect = effect;
    }

    public void download(final DownloadManager.OnDoneListener listener) {

        // Reads the static executor directly, so DownloadManager.getInstance must already have
        // been called; the manager reference is fetched only inside the worker.
        DownloadManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A connection failure resubmits this same object, up to three times, so
                    // bytesDone and totalLength carry over into the next attempt.
                    manager = DownloadManager.getInstance(context);
                    url = effect.getEffect_asset_url();

                    URL httpUrl = null;
                    InputStream is = null;
                    HttpURLConnection urlConn = null;
                    try {

                        httpUrl = new URL(url);
                        urlConn = (HttpURLConnection) httpUrl.openConnection();
                        urlConn.setConnectTimeout(3000);
                        urlConn.connect();
                        // Only a 200 response sets totalLength; otherwise it keeps its previous
                        // value, 0 on a first attempt, and the length check below ends the run.
                        // getContentLength's -1 for an unknown length is rejected there too.
                        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            totalLength = urlConn.getContentLength();
                        }
                    } catch (IOException e) {
                        // Retry by resubmitting this task
                        if (retries++ < 3) {
                            // retries is compared before it is incremented, so failures seen with
                            // values 0, 1 and 2 resubmit and the fourth failure only logs.
                            manager.submit(EffectDownloadTask.this);
                        }
                        e.printStackTrace();
                        return;
                    }

                    // Download is invaild
                    if (totalLength <= 0 || !isValid(effect)) {
                        urlConn.disconnect();
                        return;
                    }

                    // Download file
                    File file = new File(localPath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs(); //Make parent path
                    }
                    byte[] buff = new byte[3 * 1024];
                    RandomAccessFile randomAccessFile = null;
                    try {
                        // Mode rwd writes file content synchronously to storage; setLength
                        // preallocates or truncates the file to the expected size before writing
                        // starts at offset 0.
                        randomAccessFile = new RandomAccessFile(localPath, "rwd");
                        randomAccessFile.setLength((long) totalLength);
                        randomAccessFile.seek(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        urlConn.disconnect();
                        // This path resubmits without consulting or incrementing retries.
                        manager.submit(EffectDownloadTask.this);
                        return;
                    }
                    try {
                        is = urlConn.getInputStream();
                        int buffLen = 0;
                        while ((buffLen = is.read(buff)) > 0) {
                            randomAccessFile.write(buff, 0, buffLen);
                            bytesDone = bytesDone + buffLen;
                            // Example: 1536 of 3072 bytes gives 0.5 × 100 = 50; the cast
                            // truncates, so 3071 of 3072 shows 99.
                            progress = (int) (bytesDone / totalLength * 100);
                            manager.onProgress(EffectDownloadTask.this);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } finally {

                        try {
                            randomAccessFile.close();
                            if (is != null) {
                                is.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if (bytesDone >= totalLength) {
                        listener.onDone();
                    }

                } catch (Exception e) {
                    // Any other exception, including runtime ones, is logged and the run ends with
                    // no retry and no listener call.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns true for every item, so only totalLength can stop the run before writing; a subclass
     * can override it.
     */
    public boolean isValid(EffectResItem effect) {
        return true;
    }

}
