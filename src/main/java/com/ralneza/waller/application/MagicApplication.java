package com.ralneza.waller.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application singleton: it hands out the application context, the shared background
 * executor that screens and adapters submit their network and disk work to, and the analytics
 * tracker.
 */
public class MagicApplication extends Application {

    private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static MagicApplication instance;

    private static Tracker tracker;

    public ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newCachedThreadPool();
    }

    public static MagicApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
