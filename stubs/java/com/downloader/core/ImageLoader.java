// Stand-in for the downloader SDK's manager: fetches each task over HTTP on a worker thread and
// reports start, progress and the outcome to its listener on the main thread.
package com.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private static final int PROGRESS_INTERVAL_MS = 200;

    private static volatile ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadConfiguration configuration;
    private ExecutorService executor;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Only the first configuration counts; later calls are ignored. */
    public synchronized void init(DownloadConfiguration config) {
        if (configuration == null) {
            configuration = config;
            executor = Executors.newFixedThreadPool(Math.max(1, config.threadCount));
        }
    }

    public void download(DownloadTask task, DownloadListener listener) {
        enqueue(task, listener);
    }

    public void startDownload(DownloadTask task, DownloadListener listener) {
        enqueue(task, listener);
    }

    public void addTask(DownloadTask task, DownloadListener listener) {
        enqueue(task, listener);
    }

    private void enqueue(final DownloadTask task, final DownloadListener listener) {
        if (executor == null) {
            throw new IllegalStateException("ImageLoader.init must be called first");
        }
        if (task.getSavePath() == null) {
            task.setSavePath(new File(configuration.downloadDir,
                    configuration.fileNameGenerator.generate(task)).getAbsolutePath());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(task, listener);
            }
        });
    }

    private void fetch(final DownloadTask task, final DownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
            }
        });
        File target = new File(task.getSavePath());
        // Bytes go to a side file first, so a file at the save path is always a complete one.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(task.getFetchUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + task.getFetchUrl());
            }
            task.setTotalSize(connection.getContentLength());
            task.setLoadedSize(0);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    task.setLoadedSize(loaded);
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS || loaded == task.getTotalSize()) {
                        lastReport = now;
                        reportProgress(task, listener, loaded);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.getTotalSize() > 0 && task.getLoadedSize() != task.getTotalSize()) {
                throw new IOException("Incomplete download of " + task.getFetchUrl());
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("Cannot move " + part + " to " + target);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(task);
                }
            });
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            part.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(task);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final DownloadTask task, final DownloadListener listener, final long loaded) {
        final long total = task.getTotalSize();
        // Callers divide by the total, so progress is only reported once it is known.
        if (total <= 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(task, loaded, total);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
