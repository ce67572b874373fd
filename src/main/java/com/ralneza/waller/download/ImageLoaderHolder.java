package com.ralneza.waller.download;

import android.content.Context;
import android.os.Environment;

import com.h.a.i;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;

/**
 * Process-wide holder that configures com.h.a.d.a() once, with a cache directory and a file-name
 * generator.
 */
public class ImageLoaderHolder {
    private static ImageLoaderHolder instance;
    private com.h.a.d imageLoader;

    private ImageLoaderHolder(final Context context) {
        imageLoader = com.h.a.d.a();
        com.h.a.b.a_2 builder = new com.h.a.b.a_2(context);
        String dirPath;
        // Without mounted external storage, a path under the data directory, built from the
        // package name, is used instead.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dirPath = MagicFingerResources.DOWNLOAD_DIR;

        } else {
            final File root = Environment.getDataDirectory();
            dirPath = root.getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "myShare" + File.separator + "Download";
        }
        File file = new File(dirPath);
        if (file.isDirectory() && !file.exists())
            file.mkdirs();
        builder.a(dirPath);
        builder.a(3);
        builder.a(new HashFileNameGenerator());
        imageLoader.a(builder.a());
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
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

    public com.h.a.d getImageLoader() {
        return imageLoader;
    }

    /**
     * Returns the argument's a() value unchanged. Nothing here hashes it.
     */
    public class HashFileNameGenerator implements i {
        @Override
        public String a(com.h.a.h imageUri) {
            return imageUri.a();
        }
    }
}
