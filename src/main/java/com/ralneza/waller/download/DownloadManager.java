/*
 * Keeps one process-wide manager owning the cached thread pool that effect downloads run on, plus
 * two maps of EffectDownloadTask keyed by asset URL. submit passes a task straight to
 * startDownload, which calls the task's download; schedule instead queues the task and starts the
 * oldest queued one only while running is empty. The static executor is created in the private
 * constructor, so getInstance must run before any EffectDownloadTask.download reads it.
 */
package com.ralneza.waller.download;

import android.app.Activity;
import android.content.Context;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.utils.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent downloads are
     * not capped here.
     */
    public static ExecutorService executor;
    public static DownloadManager instance = null;
    public HashMap<String, EffectDownloadTask> running;
    /**
     * Insertion-ordered so schedule can take the first entry as the oldest waiting task; keying by
     * asset URL lets each URL wait only once.
     */
    public LinkedHashMap<String, EffectDownloadTask> pending;
    Context context;
    Activity activity;

    private DownloadManager(Context context) {
        this.context = context;
        executor = Executors.newCachedThreadPool();
        if (pending == null || running == null) {
            pending = new LinkedHashMap<String, EffectDownloadTask>();
            running = new HashMap<String, EffectDownloadTask>();
        }
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; only the first call's
     * Context is kept and later arguments are ignored.
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void submit(EffectDownloadTask item) {
        startDownload(item);

    }

    public void onItemChanged(EffectResItem item) {
    }


    public void schedule(EffectDownloadTask item) {

        if (item != null) {
            // A URL already waiting returns here, before the start check below, so a duplicate
            // schedule starts nothing. A null item skips queuing and only runs that check.
            if (pending.get(item.getEffect().getEffect_asset_url()) != null)
                return;

            pending.put(item.getEffect().getEffect_asset_url(), item);
        }

        // Start the oldest pending task when nothing is running
        if (running.size() < 1 && pending.size() > 0) {
            Iterator<Map.Entry<String, EffectDownloadTask>> ite = pending.entrySet().iterator();
            EffectDownloadTask st = ite.next().getValue();
            pending.remove(st.getEffect().getEffect_asset_url());
            DebugLog.logDebug("waitSizeIn->" + pending.size());
            startDownload(st);
        }

    }

    public void startDownload(EffectDownloadTask item) {

        item.download(new DownloadManager.OnDoneListener() {

            @Override
            public void onDone() {
            }
        });

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void clearActivity() {
        this.activity = null;
    }

    public void onProgress(EffectDownloadTask task) {
        if (activity == null) {
            return;
        }
    }

    public void onFinished(EffectDownloadTask task) {
        if (activity != null) {
        }
    }

    public interface OnDoneListener {
        void onDone();
    }
}
