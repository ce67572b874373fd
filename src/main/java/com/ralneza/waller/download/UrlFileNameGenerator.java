/*
 * Names downloaded files for the downloader library by passing each task's own name through, so
 * callers choose the stored name.
 */
package com.ralneza.waller.download;

import com.downloader.core.DownloadTask;
import com.downloader.core.FileNameGenerator;

/**
 * Returns the task's name unchanged.
 */
public class UrlFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(DownloadTask imageUri) {
        return imageUri.getName();
    }
}
