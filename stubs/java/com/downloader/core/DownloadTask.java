// Stand-in for the downloader SDK's task: what to fetch, where to save it, and how far it got.
package com.downloader.core;

public class DownloadTask {

    private String id;
    private String name;
    private String url;
    private String sourceUrl;
    private String downloadUrl;
    private String savePath;
    private volatile long loadedSize;
    private volatile long totalSize = -1;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The address fetched: the download URL if set, else the URL, else the source URL. */
    String getFetchUrl() {
        return downloadUrl != null ? downloadUrl : url != null ? url : sourceUrl;
    }

    /** The file the download is written to (savePath and filePath are the same place). */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setFilePath(String filePath) {
        this.savePath = filePath;
    }

    public String getFilePath() {
        return savePath;
    }

    void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public long getDownloadedSize() {
        return loadedSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** The length the server announced, or -1 while it is unknown. */
    public long getTotalSize() {
        return totalSize;
    }
}
