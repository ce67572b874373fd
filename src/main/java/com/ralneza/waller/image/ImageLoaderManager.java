/*
 * Lazily configures the process-wide Universal Image Loader and wraps it with display helpers.
 * getInstance runs initImageLoader with the application context before it creates the singleton,
 * so wrapper calls reach a configured loader. The display methods differ only in where the
 * placeholder comes from (a drawable resource or a bitmap), whether bitmaps also go to the disk
 * cache, and which listener is passed. All of them build their options through buildOptions.
 * pause, resume, restart and applyPauseOnScroll control the loader's task queue.
 */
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
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager {
    private static ImageLoaderManager instance;

    /**
     * The shared ImageLoader singleton, the same object that initImageLoader configures.
     */
    private ImageLoader imageLoader;

    private ImageLoaderManager() {
        imageLoader = ImageLoader.getInstance();
    }

    public static ImageLoaderManager getInstance() {

        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                // Checked again inside the lock, so two threads that both passed the first check
                // configure the loader only once.
                if (instance == null) {
                    // Configuration has to happen before any display call reaches the loader,
                    // which is why it runs before the instance is created.
                    initImageLoader(MagicApplication.getInstance().getApplicationContext());
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the defaults used when a caller passes no options: memory and disk caching, scaling
     * exactly to the view's size, and RGB_565 decoding at 2 bytes per pixel rather than 4 for
     * ARGB_8888.
     */
    public static void initImageLoader(Context context) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        File cacheDir = new File(MagicFingerResources.CACHE_DIR);

        // Priority 3 is below Thread.NORM_PRIORITY (5). LIFO order serves the most recent requests
        // first. Multiple sizes of one URI are kept out of memory, and 1048576 bytes equals 1 MB
        // of memory cache, while 200 * 1024 * 1024 = 209,715,200 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileNameGenerator(new HashFileNameGenerator())
                .diskCacheSize(200 * 1024 * 1024)
                .diskCacheFileCount(500)
                .memoryCache(new LruMemoryCache(1048576))
                .memoryCacheSize(1024 * 1024)
                .diskCache(createDiskCache(cacheDir))
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(MagicFingerResources.getInstance().isReloadEnabled()))
                .defaultDisplayImageOptions(options).build();

        // Everything configured above takes effect here on the shared loader.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Tries an LRU disk cache in cacheDir capped at 200 MB and 500 files, with no reserve
     * directory and the library's hash-code naming. If that constructor throws IOException, it
     * falls back to a cache in the same directory with no size or file-count limit.
     */
    private static com.nostra13.universalimageloader.cache.disc.DiskCache createDiskCache(File cacheDir) {
        try {
            return new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                    new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(), 200 * 1024 * 1024, 500);
        } catch (IOException e) {
            return new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        }
    }

    private DisplayImageOptions buildCachedOptions(Drawable loading, Drawable empty) {

        return buildOptions(loading, empty, true);
    }

    private DisplayImageOptions buildUncachedOptions(Drawable loading, Drawable empty) {

        return buildOptions(loading, empty, false);
    }

    /**
     * The loading drawable is shown both while loading and on failure, and the empty drawable is
     * shown for a null or empty URI. The view is cleared before each load, memory caching is
     * always on, and only disk caching varies. EXIF orientation is applied, and
     * SimpleBitmapDisplayer sets the bitmap without animation.
     */
    private DisplayImageOptions buildOptions(Drawable loading, Drawable empty, boolean cachedOnDisk) {
        return new DisplayImageOptions.Builder().showImageOnLoading(loading)
                .showImageForEmptyUri(empty)
                .showImageOnFail(loading)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(cachedOnDisk)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Both ids are resolved through the application's Resources, so an unknown id throws
     * Resources.NotFoundException before any load starts.
     */
    private DisplayImageOptions buildCachedOptionsFromRes(int loading, int empty) {
        return buildCachedOptions(MagicApplication.getInstance().getResources().getDrawable(loading),
                MagicApplication.getInstance().getResources().getDrawable(empty));
    }

    private DisplayImageOptions buildUncachedOptionsFromRes(int loading, int empty) {
        return buildUncachedOptions(MagicApplication.getInstance().getResources().getDrawable(loading),
                MagicApplication.getInstance().getResources().getDrawable(empty));
    }

    /**
     * One resource serves as the loading, empty-URI and failure placeholder.
     */
    private DisplayImageOptions buildCachedOptionsForRes(int resource) {
        return buildCachedOptionsFromRes(resource, resource);
    }

    private DisplayImageOptions buildUncachedOptionsForRes(int resource) {
        return buildUncachedOptionsFromRes(resource, resource);
    }

    /**
     * The same drawable instance is used for all three placeholder states.
     */
    private DisplayImageOptions buildCachedOptionsForDrawable(Drawable d) {
        return buildCachedOptions(d, d);
    }

    private DisplayImageOptions buildUncachedOptionsForDrawable(Drawable d) {
        return buildUncachedOptions(d, d);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        imageLoader.displayImage(uri, imageView, options, listener, progressListener);
    }

    public void displayImageWithListener(String uri, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, options, listener);
    }

    /**
     * Passes no completion listener and a progress listener that ignores updates.
     */
    public void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(uri, imageView, options, null, new NoOpProgressListener());
    }

    /**
     * The only helper here that attaches FadeInImageListener, so only this path fades the image in
     * on completion.
     */
    public void displayResource(String uri, ImageView imageView, int resource) {
        imageLoader.displayImage(uri, imageView, buildCachedOptionsForRes(resource), new FadeInImageListener(), new NoOpProgressListener());
    }

    public void displayResourceUncached(String uri, ImageView imageView, int resource) {

        // Uses a memory-only cache, with no listener.
        imageLoader.displayImage(uri, imageView, buildUncachedOptionsForRes(resource), null, new NoOpProgressListener());
    }

    public void displayBitmap(String uri, ImageView imageView, Bitmap bitmap) {
        // Each call wraps the bitmap in a new BitmapDrawable and builds fresh options.
        imageLoader.displayImage(uri, imageView, buildCachedOptionsForDrawable(new BitmapDrawable(bitmap)), null, new NoOpProgressListener());
    }

    public void displayBitmapUncached(String uri, ImageView imageView, Bitmap bitmap) {
        imageLoader.displayImage(uri, imageView, buildUncachedOptionsForDrawable(new BitmapDrawable(bitmap)), null, new NoOpProgressListener());
    }

    public void displayBitmapWithListener(String uri, ImageView imageView, Bitmap bitmap, SimpleImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, buildCachedOptionsForDrawable(new BitmapDrawable(bitmap)), listener, new NoOpProgressListener());
    }

    public void displayBitmapUncachedWithListener(String uri, ImageView imageView, Bitmap bitmap, SimpleImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, buildUncachedOptionsForDrawable(new BitmapDrawable(bitmap)), listener, new NoOpProgressListener());
    }

    public void displayResourceWithListener(String uri, ImageView imageView, int res, SimpleImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, buildCachedOptionsForRes(res), listener, new NoOpProgressListener());
    }

    /**
     * This replaces any scroll listener already set on the list. Loading pauses while the list
     * scrolls or flings, as the two flags allow.
     */
    public void applyPauseOnScroll(AbsListView obj, boolean pauseOnScroll, boolean pauseOnFling) {
        obj.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
    }

    /**
     * Swallows every progress update. A new instance is created per display call.
     */
    private class NoOpProgressListener implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String url, View view, int current, int total) {
        }
    }

    /**
     * Pauses and then immediately resumes, so the loader ends up running whether or not it was
     * paused before.
     */
    public void restart() {
        pause();
        resume();
    }

    public void pause() {
        imageLoader.pause();
    }

    public void resume() {
        imageLoader.resume();
    }
}
