// Stand-in for the downloader SDK's configuration: download folder, thread count and file naming.
package com.downloader.core;

import android.content.Context;

public final class DownloadConfiguration {

    final String downloadDir;
    final int threadCount;
    final FileNameGenerator fileNameGenerator;

    private DownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        threadCount = builder.threadCount;
        fileNameGenerator = builder.fileNameGenerator;
    }

    public static final class Builder {

        private String downloadDir;
        private int threadCount = 3;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            downloadDir = context.getCacheDir().getAbsolutePath();
        }

        public Builder downloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        public Builder threadCount(int count) {
            threadCount = count;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }
    }
}
