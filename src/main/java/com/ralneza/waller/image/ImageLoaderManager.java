package com.ralneza.waller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.utils.MagicFingerResources;
import com.nostra13.universalimageloader.a.b.a.f;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.b.e;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d.b;
import com.nostra13.universalimageloader.core.d.d;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

import java.io.File;

public class ImageLoaderManager {
    private static ImageLoaderManager instance;

    private d_2 imageLoader;

    private ImageLoaderManager() {
        imageLoader = d_2.a();
    }

    public static ImageLoaderManager getInstance() {

        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    initImageLoader(MagicApplication.getInstance().getApplicationContext());
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }


    public static void initImageLoader(Context context) {

        c_2 options = new c_2.a_2().b(true)
                .d(true)
                .a(ImageScaleType.EXACTLY).a(Bitmap.Config.RGB_565).d();

        File cacheDir = new File(MagicFingerResources.CACHE_DIR);

        e_2 config = new e_2.a_2(context)
                .b(3)
                .a()
                .a(QueueProcessingType.LIFO)
                .b(new HashFileNameGenerator())
                .f(200 * 1024 * 1024)
                .h(500)
                .a(new f(1048576))
                .c(1024 * 1024)
                .b(new com.nostra13.universalimageloader.a.a.a.c(cacheDir))
                .a(new com.nostra13.universalimageloader.core.download.a_2(context))
                .a(new com.nostra13.universalimageloader.core.a.a_2(MagicFingerResources.getInstance().isLoggingEnabled()))
                .a(options).c();

        d_2.a().a(config);
    }

    private c_2 buildCachedOptions(Drawable loading, Drawable empty) {

        return buildOptions(loading, empty, true);
    }

    private c_2 buildUncachedOptions(Drawable loading, Drawable empty) {

        return buildOptions(loading, empty, false);
    }

    private c_2 buildOptions(Drawable loading, Drawable empty, boolean cachedOnDisk) {
        return new c_2.a_2().b(loading)
                .c(empty)
                .a(loading)
                .a(true)
                .d(cachedOnDisk)
                .b(true)
                .a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .e(true)
                .a(new e())
                .d();
    }

    private c_2 buildCachedOptionsFromRes(int loading, int empty) {
        return buildCachedOptions(MagicApplication.getInstance().getResources().getDrawable(loading),
                MagicApplication.getInstance().getResources().getDrawable(empty));
    }

    private c_2 buildUncachedOptionsFromRes(int loading, int empty) {
        return buildUncachedOptions(MagicApplication.getInstance().getResources().getDrawable(loading),
                MagicApplication.getInstance().getResources().getDrawable(empty));
    }

    private c_2 buildCachedOptionsForRes(int resource) {
        return buildCachedOptionsFromRes(resource, resource);
    }

    private c_2 buildUncachedOptionsForRes(int resource) {
        return buildUncachedOptionsFromRes(resource, resource);
    }

    private c_2 buildCachedOptionsForDrawable(Drawable d) {
        return buildCachedOptions(d, d);
    }

    private c_2 buildUncachedOptionsForDrawable(Drawable d) {
        return buildUncachedOptions(d, d);
    }

    public void displayImage(String uri, ImageView imageView, c_2 options, d listener, b progressListener) {
        imageLoader.a(uri, imageView, options, listener, progressListener);
    }

    public void displayImageWithListener(String uri, ImageView imageView, c_2 options, d listener) {
        imageLoader.a(uri, imageView, options, listener);
    }

    public void displayImageWithOptions(String uri, ImageView imageView, c_2 options) {
        imageLoader.a(uri, imageView, options, null, new NoOpProgressListener());
    }

    public void displayResource(String uri, ImageView imageView, int resource) {
        imageLoader.a(uri, imageView, buildCachedOptionsForRes(resource), new FadeInImageListener(), new NoOpProgressListener());
    }

    public void displayResourceUncached(String uri, ImageView imageView, int resource) {

        imageLoader.a(uri, imageView, buildUncachedOptionsForRes(resource), null, new NoOpProgressListener());
    }

    public void displayBitmap(String uri, ImageView imageView, Bitmap bitmap) {
        imageLoader.a(uri, imageView, buildCachedOptionsForDrawable(new BitmapDrawable(bitmap)), null, new NoOpProgressListener());
    }

    public void displayBitmapUncached(String uri, ImageView imageView, Bitmap bitmap) {
        imageLoader.a(uri, imageView, buildUncachedOptionsForDrawable(new BitmapDrawable(bitmap)), null, new NoOpProgressListener());
    }

    public void displayBitmapWithListener(String uri, ImageView imageView, Bitmap bitmap, d listener) {
        imageLoader.a(uri, imageView, buildCachedOptionsForDrawable(new BitmapDrawable(bitmap)), listener, new NoOpProgressListener());
    }

    public void displayBitmapUncachedWithListener(String uri, ImageView imageView, Bitmap bitmap, d listener) {
        imageLoader.a(uri, imageView, buildUncachedOptionsForDrawable(new BitmapDrawable(bitmap)), listener, new NoOpProgressListener());
    }

    public void displayResourceWithListener(String uri, ImageView imageView, int res, d listener) {
        imageLoader.a(uri, imageView, buildCachedOptionsForRes(res), listener, new NoOpProgressListener());
    }

    public void applyPauseOnScroll(AbsListView obj, boolean pauseOnScroll, boolean pauseOnFling) {
        obj.setOnScrollListener(new com.nostra13.universalimageloader.core.d.c(imageLoader, pauseOnScroll, pauseOnFling));
    }

    private class NoOpProgressListener implements b {

        @Override
        public void a(String url, View view, int current, int total) {
        }
    }

    public void restart() {
        pause();
        resume();
    }

    public void pause() {
        imageLoader.h();
    }

    public void resume() {
        imageLoader.d();
    }
}
