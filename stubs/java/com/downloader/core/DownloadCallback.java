// Stand-in for the downloader SDK's callback type: the same callbacks as DownloadListener.
package com.downloader.core;

public class DownloadCallback extends DownloadListener {
}
