// Stand-in for the Easy3D live wallpaper service: a WallpaperService whose engine fills the screen with one colour, or the installed scene's preview picture.
package com.easy3d.core.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.easy3d.core.JellyFishNativeWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class E3dLiveWallpaperService extends WallpaperService {

    /** The running engines; also the lock callers hold while they change a scene. */
    public static final List<WallpaperService.Engine> engines = new ArrayList<WallpaperService.Engine>();

    @Override
    public Engine onCreateEngine() {
        return new PlainEngine();
    }

    /** The preview picture ("thumbnil") of the newest scene installed under files/wallper, or null. */
    protected Bitmap loadPreview() {
        File[] scenes = new File(getFilesDir(), "wallper").listFiles();
        File newest = null;
        if (scenes != null) {
            for (File scene : scenes) {
                File thumb = new File(scene, "thumbnil");
                if (thumb.isFile() && (newest == null || thumb.lastModified() > newest.lastModified())) {
                    newest = thumb;
                }
            }
        }
        return newest == null ? null : BitmapFactory.decodeFile(newest.getAbsolutePath());
    }

    private class PlainEngine extends Engine {

        private Bitmap preview;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            synchronized (engines) {
                engines.add(this);
            }
        }

        @Override
        public void onDestroy() {
            synchronized (engines) {
                engines.remove(this);
            }
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                preview = loadPreview();
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(JellyFishNativeWrapper.CLEAR_COLOR);
                if (preview != null) {
                    // Centre-crop the picture to the screen.
                    int w = canvas.getWidth();
                    int h = canvas.getHeight();
                    float scale = Math.max((float) w / preview.getWidth(), (float) h / preview.getHeight());
                    int srcW = (int) (w / scale);
                    int srcH = (int) (h / scale);
                    int left = (preview.getWidth() - srcW) / 2;
                    int top = (preview.getHeight() - srcH) / 2;
                    canvas.drawBitmap(preview, new Rect(left, top, left + srcW, top + srcH),
                            new Rect(0, 0, w, h), null);
                }
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
