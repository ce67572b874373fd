/*
 * Downloads one effect's zip from its asset URL on the application executor, writing it to a path
 * makeTmpPath builds under the download directory. Once the bytes received reach the reported
 * length, it picks an extraction directory from the URL's type segment, unzips there, saves the
 * resulting path on the item and through EffectResDao, deletes the zip and calls onSuccess. Each
 * failure path calls onFailed when a listener is set. setListener must precede download, and both
 * callbacks run on the worker thread.
 */
package com.ralneza.waller.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.database.EffectResDao;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class EffectZipDownloader {
    private static final String TAG = EffectZipDownloader.class.getSimpleName();
    /**
     * Double so bytesDone / totalLength divides in floating point; it keeps its 0 default when the
     * response is not 200.
     */
    private double totalLength;
    private int bytesDone;
    private Context context;
    private EffectResItem effect;
    /**
     * downloadPath is set only by makeTmpPath; localResPath stays null if extraction returns null,
     * and that null is still saved and reported.
     */
    private String downloadPath, localResPath;
    private int progress;
    /**
     * Both are filled by makeTmpPath, which must succeed before the completion branch reads them.
     */
    private String localName, type;
    private DownloadListener listener;
    private String categoryId;

    public String getLocalResPath() {
        return localResPath;
    }

    public void setLocalResPath(String localResPath) {
        this.localResPath = localResPath;
    }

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

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public EffectZipDownloader(Context context, EffectResItem effect) {
        this.context = context;
        this.effect = effect;
    }

    public void download() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String downLoadUrl = effect.getEffect_asset_url();
                    DebugLog.logInfo(TAG + "------downLoadUrl:" + downLoadUrl);

                    URL httpUrl = null;
                    InputStream is = null;
                    HttpURLConnection urlConn = null;
                    // Connection errors here are not caught locally; they reach the outer catch,
                    // which reports onFailed.
                    httpUrl = new URL(downLoadUrl);
                    urlConn = (HttpURLConnection) httpUrl.openConnection();
                    urlConn.setConnectTimeout(3000);
                    urlConn.connect();
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        totalLength = urlConn.getContentLength();
                    }

                    // Download is invaild
                    if (totalLength <= 0) {
                        // Covers a non-200 response and getContentLength's -1 for an unknown
                        // length.
                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    // Make path for download
                    if (!makeTmpPath(effect)) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    DebugLog.logDebug(TAG + "====down.downLoadPath=" + downloadPath);

                    // Download file
                    File file = new File(downloadPath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs(); //Make parent path
                    }
                    // Mode rwd writes content synchronously; setLength preallocates the file to
                    // the expected size, truncating any longer leftover.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(downloadPath, "rwd");
                    randomAccessFile.setLength((long) totalLength);
                    byte[] buff = new byte[3 * 1024];
                    try {
                        randomAccessFile.seek(0);
                        is = urlConn.getInputStream();
                        int buffLen = 0;
                        while ((buffLen = is.read(buff)) > 0) {
                            randomAccessFile.write(buff, 0, buffLen);
                            bytesDone = bytesDone + buffLen;
                            // Example: 3072 of 12288 bytes gives 0.25 × 100 = 25. The value is
                            // only stored; this method does not report it.
                            progress = (int) (bytesDone / totalLength * 100);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    } finally {

                        try {
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }

                            if (is != null) {
                                is.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (bytesDone >= totalLength) {
                        // Rebuilds the same path makeTmpPath stored in downloadPath, DOWNLOAD_DIR
                        // + localName + .zip, so the two must stay in step.
                        File zipFile = new File(MagicFingerResources.DOWNLOAD_DIR + localName + ".zip");
                        String targetPath = MagicFingerResources.WHOLE_SOURCE_DIR;
                        if (zipFile.exists()) {
                            // type is the URL segment picked out by makeTmpPath; an unmatched
                            // type, or a missing zip, leaves the whole-source directory as the
                            // target.
                            if (type.equals("fingure")) {
                                targetPath = MagicFingerResources.TOUCH_DIR;
                            } else if (type.equals("magic")) {
                                targetPath = MagicFingerResources.PARTICLE_DIR;
                            } else if (type.equals("cw")) {
                                targetPath = MagicFingerResources.STICKER_DIR;
                            } else if (type.equals("dt")) {
                                targetPath = MagicFingerResources.TRANSITION_DIR;
                            }

                            categoryId = effect.getCategory_id();

                        }
                        Integer id = -1;
                        if (!TextUtils.isEmpty(effect.getCategory_id())) {
                            try {
                                // Example: "007" parses to 7, so categoryId becomes "7"; a
                                // non-numeric id or a literal "-1" leaves id at -1 and categoryId
                                // is not rewritten.
                                id = Integer.parseInt(effect.getCategory_id());
                            } catch (Exception e) {
                                id = -1;
                            }
                        }

                        if (id != -1) {
                            categoryId = id + "";
                        }

                        String currentZipPath = FileHelper.extractZip(zipFile, targetPath);
                        if (currentZipPath != null) {
                            // Drops the last character of the returned name, so "fire/" becomes
                            // "fire" and the result is targetPath + "fire". An empty string makes
                            // substring throw, ending in onFailed through the outer catch.
                            String temp = currentZipPath.substring(0, currentZipPath.length() - 1);
                            localResPath = targetPath + temp;
                        }

                        effect.setLocal_res_path(localResPath);
                        // The update count is only logged; a failed database update does not
                        // change what the listener is told.
                        int result = EffectResDao.getInstance(context).updateLocalPath(effect);

                        DebugLog.logError("=downLoadFileThread==local_path:" + localResPath);
                        DebugLog.logError("=downLoadFileThread==reulst:" + result);
                        // The zip is deleted even when extraction returned null.
                        zipFile.delete();

                        if (listener != null) {
                            listener.onSuccess(effect, localResPath);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed();
                        }

                    }
                } catch (Exception e) {
                    // Catches whatever the steps above throw, including makeTmpPath's substring
                    // errors, and reports it as a failure.
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Derives type and localName from the asset URL and sets downloadPath. Example:
     * .../magic_effect_resource/magic/12/star.zip gives tmpUrl "magic_effect_resource/magic/1",
     * since the end index stops one character before the last slash, then type "magic", and with
     * category 12 and name star a path DOWNLOAD_DIR + "magic12star.zip". A URL without the marker,
     * or with fewer than two segments after it, makes substring throw.
     */
    private boolean makeTmpPath(EffectResItem effect) {

        String refUrl = effect.getEffect_asset_url();
        String tmpUrl = effect.getEffect_asset_url().substring(refUrl.indexOf("magic_effect_resource"),
                refUrl.lastIndexOf("/") - 1);
        DebugLog.logDebug(TAG + "====makeTmpPath.temp=" + tmpUrl);
        type = tmpUrl.substring(tmpUrl.indexOf("/") + 1,
                tmpUrl.lastIndexOf("/"));
        DebugLog.logDebug(TAG + "====makeTmpPath.type=" + type);
        localName = type + effect.getCategory_id()
                + effect.getEffect_name();
        DebugLog.logDebug(TAG + "====makeTmpPath.localname=" + localName);

        String root = null;
        boolean result = false;
        // If external storage is not mounted, root stays null and the method returns false, so
        // download reports onFailed.
        if (DisplayUtils.isExternalStorageMounted()
                && DisplayUtils.getAvailableExternalStorageSize() >= 0) {
            root = MagicFingerResources.DOWNLOAD_DIR;
        }
        if (root != null) {
            StringBuilder strBuilder = new StringBuilder(root);
            final File authorDir = new File(root);
            if (!authorDir.exists()) {
                final boolean create = authorDir.mkdirs();
                DisplayUtils.setFullPermission(authorDir.getAbsolutePath());
                if (!create) {
                    return result;
                }
            }
            strBuilder.append(localName).append(".zip");
            String path = strBuilder.toString();
            // Rejects a localName that resolves outside the download directory, such as one whose
            // effect name contains ../ segments.
            if (!isInsideDir(authorDir, new File(path))) {
                return result;
            }
            downloadPath = path;
            DebugLog.logDebug(TAG + "====makeTmpPath.downLoadPath=" + downloadPath);
            result = true;
        }
        return result;
    }

    /**
     * Canonical paths resolve .. and symbolic links; appending the separator keeps /x/dl from
     * matching /x/dl2/a. An IOException counts as outside.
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
