/*
 * Builds the download library's configuration once per process and initialises its shared
 * ImageLoader with it. The directory is the app's external download directory when storage is
 * mounted, otherwise a folder under the internal data directory; it is created if missing, three
 * threads are configured and files keep each task's own name.
 */
package com.ralneza.waller.download;

import android.content.Context;
import android.os.Environment;

import com.downloader.core.DownloadConfiguration;
import com.downloader.core.DownloadTask;
import com.downloader.core.FileNameGenerator;
import com.downloader.core.ImageLoader;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;

/**
 * Process-wide holder that configures ImageLoader.getInstance() once, with a cache directory and a file-name
 * generator.
 */
public class ImageLoaderHolder {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed holder.
     */
    private static volatile ImageLoaderHolder instance;
    private ImageLoader imageLoader;

    private ImageLoaderHolder(final Context context) {
        imageLoader = ImageLoader.getInstance();
        DownloadConfiguration.Builder builder = new DownloadConfiguration.Builder(context);
        String dirPath;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dirPath = MagicFingerResources.DOWNLOAD_DIR;

        } else {
            final File root = Environment.getDataDirectory();
            // Example: with a data directory of /data this yields
            // /data/data/<package>/myShare/Download.
            dirPath = root.getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "myShare" + File.separator + "Download";
        }
        File file = new File(dirPath);
        if (!file.exists())
            file.mkdirs();
        builder.downloadDir(dirPath);
        builder.threadCount(3);
        builder.fileNameGenerator(new HashFileNameGenerator());
        imageLoader.init(builder.build());
    }

    /**
     * Only the first call's Context is used; later calls return the existing holder.
     */
    public static ImageLoaderHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = new ImageLoaderHolder(context);
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Returns the task's name unchanged. Nothing here hashes it.
     */
    public class HashFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(DownloadTask imageUri) {
            return imageUri.getName();
        }
    }
}
