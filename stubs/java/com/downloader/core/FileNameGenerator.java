// Stand-in for the downloader SDK's file-name generator: names the file of a task that has no save path.
package com.downloader.core;

public interface FileNameGenerator {

    String generate(DownloadTask task);
}
