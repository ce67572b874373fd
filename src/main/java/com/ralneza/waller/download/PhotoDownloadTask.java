/*
 * Downloads one online background photo on the application executor and records it locally. The
 * URL comes from the PhotoItem's info part, or its Flickr part when info is null; preparePath
 * picks the matching directory and joins the caller's fileName to it. After all reported bytes
 * arrive it stores the local path and album flag "false" on that part, inserts it through
 * OnlineBgDao or FlickrPhotoDao, and calls onSuccess with a null effect. setCallback must precede
 * download; callbacks run on the worker thread.
 */
package com.ralneza.waller.download;

import android.content.Context;

import com.ralneza.waller.activity.ChoosePicturesActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.database.FlickrPhotoDao;
import com.ralneza.waller.database.OnlineBgDao;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoDownloadTask {


    /**
     * Stays 0 unless a 200 response supplies a length, so the length check in download also serves
     * as the connection check.
     */
    private double totalLength;
    private int bytesDone;
    private String localPath, url;
    private Context context;
    private String fileName;
    private PhotoItem item;
    private DownloadListener callback;
    private ChoosePicturesActivity activity;

    public PhotoDownloadTask(Context context, PhotoItem item, String fileName) {
        this.context = context;
        this.item = item;
        this.fileName = fileName;
    }

    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    public void setActivity(ChoosePicturesActivity activity) {
        this.activity = activity;
    }

    public void release() {
        if (activity != null) {
            activity = null;
        }
    }

    public void download() {
        DebugLog.logError("---Online Pic downloading and insert to db----");
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (item.getInfo() != null) {
                        // Info wins when both parts are present. With neither, url stays null, new
                        // URL throws, and the catch below leaves the length check to report
                        // onFailed.
                        url = item.getInfo().getUrl();
                    } else if (item.getFlickr() != null) {
                        url = item.getFlickr().imageUrl;
                    }
                    URL httpUrl = null;
                    InputStream is = null;
                    HttpURLConnection urlConn = null;
                    try {

                        httpUrl = new URL(url);
                        urlConn = (HttpURLConnection) httpUrl.openConnection();
                        // A 30 s connect timeout, ten times the 3000 ms used for effect downloads.
                        urlConn.setConnectTimeout(30000);
                        urlConn.connect();
                        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            totalLength = urlConn.getContentLength();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Download is invaild
                    if (totalLength <= 0) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                        if (urlConn != null) {
                            urlConn.disconnect();
                        }
                        return;
                    }

                    // Make path for download
                    if (!preparePath(item)) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                        urlConn.disconnect();
                        return;
                    }

                    DebugLog.logError("---Pic downLoadPath--" + localPath);

                    // Download file
                    File file = new File(localPath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs(); //Make parent path
                    }
                    byte[] buff = new byte[5 * 1024];
                    RandomAccessFile randomAccessFile = null;
                    try {
                        randomAccessFile = new RandomAccessFile(localPath, "rwd");
                        // Mode rwd writes content synchronously; setLength preallocates or
                        // truncates the target to the expected size.
                        randomAccessFile.setLength((long) totalLength);
                        randomAccessFile.seek(0);
                        is = urlConn.getInputStream();
                        int buffLen = 0;
                        while ((buffLen = is.read(buff)) > 0) {
                            randomAccessFile.write(buff, 0, buffLen);
                            bytesDone = bytesDone + buffLen;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed();
                        }
                        return;
                    } finally {

                        // Runs after both the normal loop end and the IOException return, so the
                        // connection is released on either path.
                        urlConn.disconnect();
                        try {
                            randomAccessFile.close();
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A short read, e.g. 4000 of 5120 reported bytes, takes the else branch and
                    // reports failure without a database insert.
                    if (bytesDone >= totalLength) {
                        if (item.getInfo() != null) {
                            item.getInfo().setLocal_stand_image(localPath);
                            item.getInfo().setAlbum("false");
                            OnlineBgDao.getInstance(context).insert(item.getInfo());
                        } else if (item.getFlickr() != null) {
                            item.getFlickr().local_image_uri = localPath;
                            item.getFlickr().album = "false";
                            FlickrPhotoDao.getInstance(context).insertPhoto(item.getFlickr());
                        }
                        if (callback != null) {
                            // The effect argument is null for photos, so a DownloadListener shared
                            // with effect downloads must accept it.
                            callback.onSuccess(null, localPath);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false when external storage is unmounted, when the item has neither info nor Flickr
     * data, when the directory cannot be created, or when fileName resolves outside it. Example: a
     * Flickr item with fileName p1.jpg yields TMP_BG_DIR + separator + p1.jpg, while ../p1.jpg is
     * rejected.
     */
    public boolean preparePath(PhotoItem plibit) {

        String root = null;
        boolean result = false;
        if (DisplayUtils.isExternalStorageMounted()
                && DisplayUtils.getAvailableExternalStorageSize() >= 0) {
            if (plibit.getInfo() != null) {
                root = MagicFingerResources.WALLPAPER_BG_DIR;

            } else if (plibit.getFlickr() != null) {
                // The explicit separator lets fileName be appended directly below; the info root
                // gets no separator added here.
                root = MagicFingerResources.TMP_BG_DIR + File.separator;
            }
            if (root != null) {
                File directory = new File(root);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            }
        }
        if (root != null) {
            StringBuilder strBuilder = new StringBuilder(root);
            final File authorDir = new File(root);
            // Reached with a missing directory only if the mkdirs above did not create it;
            // setFullPermission runs whether or not this attempt succeeds.
            if (!authorDir.exists()) {
                final boolean create = authorDir.mkdirs();

                DisplayUtils.setFullPermission(authorDir.getAbsolutePath());
                if (!create) {
                    return result;
                }
            }
            strBuilder.append(fileName);
            String path = strBuilder.toString();
            if (!isInsideDir(authorDir, new File(path))) {
                return result;
            }
            localPath = path;
            result = true;
        }
        return result;
    }

    /**
     * Same containment test as in EffectZipDownloader: canonical paths, a trailing separator
     * against prefix matches such as /x/bg2, and false on IOException.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


}
