/*
 * Walks each configured folder under external storage on its own thread, picks files whose
 * lowercased extension is in the suffix list, and records through VideoDao those whose duration
 * and size fit the limits. The running flag is shared between the caller and this thread:
 * stopAndJoin writes it, the scan loop polls it for every file, and run checks it once more before
 * posting an empty message with messageWhat to the handler.
 */
package com.ralneza.waller.k;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ralneza.waller.bean.VideoItem;
import com.ralneza.waller.bean.VideoSearchInfo;
import com.ralneza.waller.database.VideoDao;
import com.ralneza.waller.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This thread does the work to search VideoItem in a file system directory.
 * The searched VideoItem will be record into database.
 */
public class VideoSyncThread extends Thread {

    private static final String TAG = "VideoSync";

    private static final boolean DEBUG = false;

    private Context context;
    private VideoSearchInfo searchInfo;
    private Handler handler;
    private int messageWhat;
    /**
     * Volatile so a value written by stopAndJoin on another thread is seen by the scan loop
     * without locking.
     */
    private volatile boolean running;

    public VideoSyncThread(Context context, VideoSearchInfo info, Handler handler, int what) {

        this.context = context;
        this.searchInfo = info;
        this.handler = handler;
        this.messageWhat = what;
        this.running = true;
    }

    /**
     * Writes the argument into running, so false halts the scan at its next file check and
     * suppresses the completion message, while true only waits; then blocks the caller until run
     * returns.
     */
    public synchronized void stopAndJoin(boolean hasClassID) {
        running = hasClassID;

        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        if (searchInfo != null && searchInfo.path != null) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

            for (String path : searchInfo.path) {
                path = sdcard + File.separator + path;
                scanDirectory(path, searchInfo.size, searchInfo.length, searchInfo.suffix, true);
            }
        }

        if (running) {
            //Send message to handler when this sync completes.
            handler.sendEmptyMessage(messageWhat);
        }
    }

    private void scanDirectory(String path, long maxSize, int maxLength, ArrayList<String> suffixs, boolean recursion) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            Log.e(TAG, "file not exist");
            return;
        }
        LinkedList<File> Quque = new LinkedList<File>();
        Quque.add(file);

        while (!Quque.isEmpty()) {
            // removeLast makes the list a stack, so the walk goes depth first; a null result from
            // listFiles, as for an unreadable folder, is skipped.
            file = Quque.removeLast();
            File[] files = file.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (false == running) {
                    return;
                }
                if (recursion && f.isDirectory()) {
                    Quque.add(f);
                } else {
                    String filename = f.getPath();
                    // Takes the text after the last dot, e.g. "/x/clip.MP4" gives "MP4",
                    // lowercased to "mp4" for the lookup; a name with no dot yields the whole
                    // path, since lastIndexOf returns -1.
                    String suffix = filename.substring(f.getPath().lastIndexOf(".") + 1, f.getPath().length());
                    if (suffixs.contains(suffix.toLowerCase())) {
                        addIfMatches(f.getPath(), maxSize, maxLength);
                    }
                }
            }
        }
    }

    private void addIfMatches(String path, long maxSize, int maxLength) {
        VideoItem VideoItem = MediaUtils.getVideoItem(path);
        if (VideoItem == null) {
            return;
        }

        // Keeps items lasting from 1000 through maxLength * 1000 inclusive, e.g. 1000 to 20000
        // with the default 20, and no larger than maxSize.
        if (VideoItem.duration < 1000
                || VideoItem.duration > maxLength * 1000
                || VideoItem.size > maxSize) {
            return;
        }
        VideoDao.getInstance(context).insertVideo(VideoItem);
    }

}
