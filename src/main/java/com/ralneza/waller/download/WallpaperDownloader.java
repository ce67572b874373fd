/*
 * Downloads an online wallpaper package into a folder named by its share id under
 * MagicFingerResources.ONLINE_WALLPAPER_DIR. download queues a thumbnail and each listed file, and
 * every finished download posts its local path to downloadHandler as a message. The handler reacts
 * to two config names: imageConfig.js, whose listed files are queued into the "shared/" subfolder,
 * and scene.xml, whose asset URLs are fetched as zip archives. Each archive is unpacked beside
 * itself, and the caller's resultHandler then gets a message carrying the wallpaper info.
 * isInsideDir checks each target path before it is used.
 */
package com.ralneza.waller.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.downloader.core.DownloadListener;
import com.downloader.core.DownloadTask;
import com.downloader.core.ImageLoader;
import com.ralneza.waller.R;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WallpaperDownloader {

    /**
     * Set to the number of asset URLs found in scene.xml and sent as arg1 with every archive
     * result.
     */
    private int fileCount = 0;   // 文件总数目
    public static WallpaperDownloader instance;
    private Context context;
    public OnlineWallpaperInfo wallpaperInfo;
    private String shareId;

    /**
     * Only MSG_CONFIG and MSG_ARCHIVE have handler cases; MSG_FILE and MSG_THUMBNAIL completions
     * fall through to the default branch.
     */
    private static final int MSG_CONFIG = 0x01; // imageConig等配置文件
    private static final int MSG_FILE = 0x02; // 下载单个文件
    private static final int MSG_ARCHIVE = 0x03; // 下载压缩包
    private static final int MSG_THUMBNAIL = 0X04; // 缩略图

    /**
     * Overwritten by each unpacked archive, so it holds the folder of the last archive handled.
     */
    public String unzipDir = "";
    private Handler resultHandler;
    private int resultWhat;

    /**
     * Bridges one download task to a Handler: on completion it posts a message with the given what
     * code and the local save path as obj.
     */
    private class ProgressListener extends DownloadListener {

        private String localPath;
        private Handler handler;
        private int what;


        public ProgressListener(String localPath, Handler handler, int what) {
            this.localPath = localPath;
            this.handler = handler;
            this.what = what;
        }


        @Override
        public void onStart(DownloadTask loadTask) {
            super.onStart(loadTask);

        }

        @Override
        public void onComplete(DownloadTask loadTask) {
            Message msg = handler.obtainMessage(what, localPath);
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(DownloadTask loadTask, long recyclingBytes, long totalBytes) {
            super.onProgress(loadTask, recyclingBytes, totalBytes);

        }

        @Override
        public void onError(DownloadTask loadTask) {
            super.onError(loadTask);

        }

    }
    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread constructing
     * this downloader and all handling runs there.
     */
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONFIG:
                    String localPath = msg.obj.toString();
                    // The name after the last slash decides the branch; for any other file name
                    // the message is consumed with no action.
                    String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                    if (fileName.equals("imageConfig.js")) {
                        try {

                            // Each URL in the parsed list is saved into the share's "shared/"
                            // folder and reported with MSG_FILE.
                            final ArrayList<String> configFileUrls = FileHelper.parseWallpaperList(localPath);

                            if (!configFileUrls.isEmpty() && configFileUrls.size() > 0) {
                                for (String configFileUrl : configFileUrls) {

                                    String configFileName = configFileUrl.substring(configFileUrl.lastIndexOf("/") + 1);
                                    //除mp4和mpg外，配置文件统一改为以gpj结尾
                                    if (!configFileName.endsWith("mp4") && !configFileName.endsWith("mpg")) {
                                        // Example: "bg.png" becomes "bg.gpj". A name with no dot
                                        // keeps its whole name and gains ".gpj".
                                        int dotIndex = configFileName.lastIndexOf(".");
                                        configFileName = (dotIndex >= 0 ? configFileName.substring(0, dotIndex) : configFileName) + ".gpj";
                                    }
                                    // Example: share id "42" and "bg.png" give the file
                                    // ONLINE_WALLPAPER_DIR + "42/shared/bg.gpj".
                                    File file = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId +
                                            File.separator + "shared/", configFileName);
                                    // A name that resolves outside the share folder, for example
                                    // through "..", is skipped.
                                    if (!isInsideDir(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId, file)) {
                                        continue;
                                    }

                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }

                                    DownloadTask task = new DownloadTask();
                                    task.setId(configFileUrl);   // url
                                    task.setName(configFileName);  //文件名字
                                    task.setUrl(configFileUrl);   //url
                                    task.setSavePath(file.getAbsolutePath()); //文件下载路径
                                    ImageLoader imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
                                    imageLoader.download(task, new ProgressListener(file.toString(), downloadHandler, MSG_FILE));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fileName.equals("scene.xml")) {
                        try {
                            ArrayList<String> assetFileUrls = FileHelper.parseAssetUrls(localPath);
                            if (!assetFileUrls.isEmpty() && assetFileUrls.size() > 0) {
                                fileCount = assetFileUrls.size();
                                for (String assetFileUrl : assetFileUrls) {
                                    // Unlike the imageConfig branch, both substrings keep the
                                    // leading slash. Example: ".../a/b/tex" gives assetFileName
                                    // "/tex" and assetDirName "/b", so the archive is saved as
                                    // ONLINE_WALLPAPER_DIR + shareId + "/b/tex.zip".
                                    String assetFileName = assetFileUrl.substring(assetFileUrl.lastIndexOf("/"));
                                    String assetDirPath = assetFileUrl.substring(0, assetFileUrl.lastIndexOf("/"));
                                    String assetDirName = assetDirPath.substring(assetDirPath.lastIndexOf("/"));
                                    File file = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId +
                                            assetDirName, assetFileName + ".zip");
                                    if (!isInsideDir(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId, file)) {
                                        continue;
                                    }
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    // The asset URL itself names a folder; the archive is fetched
                                    // from the same URL with ".zip" appended.
                                    String zipUrl = assetFileUrl + ".zip";
                                    DownloadTask task = new DownloadTask();
                                    task.setId(assetFileUrl);
                                    task.setName(assetFileName);
                                    task.setUrl(zipUrl);
                                    task.setSavePath(file.getAbsolutePath());
                                    ImageLoader imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
                                    imageLoader.download(task, new ProgressListener(file.toString(), downloadHandler, MSG_ARCHIVE));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_ARCHIVE:
                    String zipPath = msg.obj.toString();
                    // Strips the extension after the last dot: ".../b/tex.zip" unpacks into
                    // ".../b/tex".
                    unzipDir = zipPath.substring(0, zipPath.lastIndexOf("."));
                    try {
                        // An unzip failure is only logged; the result message is sent only after
                        // a successful unpack.
                        FileHelper.unzipFile(zipPath, unzipDir);
                        // One result message is sent per unpacked archive, each with the same
                        // total in arg1, so the receiver can count arrivals against it.
                        Message sendMsg = resultHandler.obtainMessage(resultWhat, wallpaperInfo);
                        sendMsg.arg1 = fileCount;
                        resultHandler.sendMessage(sendMsg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;

            }
        }

    };

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. Example: base "/w/42"
     * and file "/w/42/../43/a" resolve to "/w/43/a" and fail; the added separator also keeps
     * "/w/420/a" from matching "/w/42". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * resultHandler receives the final messages with what set to the given code.
     */
    public WallpaperDownloader(Context context, OnlineWallpaperInfo wallpaperInfo, Handler resultHandler, int what) {
        this.context = context;
        this.wallpaperInfo = wallpaperInfo;
        this.resultHandler = resultHandler;
        this.resultWhat = what;
    }

    /**
     * Without a connection it only shows a toast. The share folder must resolve inside
     * ONLINE_WALLPAPER_DIR, otherwise nothing is queued and local_path is left unset.
     */
    public void download() {
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            ArrayList<String> downloadFiles = wallpaperInfo.getDownloadfile();
            shareId = wallpaperInfo.getShareid();
            if (!isInsideDir(MagicFingerResources.ONLINE_WALLPAPER_DIR,
                    new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId))) {
                return;
            }
            wallpaperInfo.setLocal_path(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId);
            //下载缩略图
            File file = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId +
                    File.separator, "thumbnil");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            DownloadTask task = new DownloadTask();
            task.setId(wallpaperInfo.getImageurl());
            task.setName("thumbnil");

            task.setUrl(wallpaperInfo.getImageurl());
            task.setSavePath(file.getAbsolutePath());
            ImageLoader imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
            // The thumbnail is saved under the fixed name "thumbnil"; its completion message has
            // no handler case.
            imageLoader.download(task, new ProgressListener(file.toString(), downloadHandler, MSG_THUMBNAIL));

            for (String downloadFileUrl : downloadFiles) {

                String downloadFileName = downloadFileUrl.substring(downloadFileUrl.lastIndexOf("/") + 1);
                File targetFile = null;
                // imageConfig.js goes into the "shared/" subfolder and every other file goes into
                // the share root; all are reported as MSG_CONFIG, and the handler filters them by
                // name.
                if (downloadFileName.equals("imageConfig.js")) {
                    targetFile = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId +
                            File.separator + "shared/", downloadFileName);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                } else {
                    targetFile = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId +
                            File.separator, downloadFileName);

                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                }
                if (!isInsideDir(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId, targetFile)) {
                    continue;
                }
                DownloadTask task2 = new DownloadTask();
                task2.setId(downloadFileUrl);   // url
                // The task name keeps the leading slash, while the save path uses the bare name.
                task2.setName(downloadFileUrl.substring(downloadFileUrl.lastIndexOf("/")));
                task2.setUrl(downloadFileUrl);
                task2.setSavePath(targetFile.getAbsolutePath());
                ImageLoader imageLoader2 = ImageLoaderHolder.getInstance(context).getImageLoader();
                imageLoader2.download(task2, new ProgressListener(targetFile.toString(), downloadHandler, MSG_CONFIG));

            }
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
