/*
 * Custom view that inflates the GL surface layout into itself and gives the surface a
 * LockWallpaperRenderer with a new Handler bound to the constructing thread and flags true, false.
 * resume, pause and release forward to the surface only when it was found; nothing here calls
 * them, so the owner drives them from its own lifecycle.
 */
package com.ralneza.waller.locker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.ralneza.waller.R;

public class LockScreenView extends RelativeLayout {

    private E3dGLSurfaceView surfaceView;

    public LockScreenView(Context context) {
        this(context, null);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.magic_glsurfaceview, this, true);
        surfaceView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);
        surfaceView.setRendererWrapper(new LockWallpaperRenderer(context, new Handler(), true, false));
    }

    public void resume() {
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    public void pause() {
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    public void release() {
        if (surfaceView != null) {
            surfaceView.a();
        }
    }

}
