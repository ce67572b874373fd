// Stand-in for the Magic-finger scene renderer base: sets up and loads the scene on the Easy3D stand-in, which draws one colour.
package com.magic.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import com.easy3d.core.JellyFishNativeWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseWallpaperRenderer extends JellyFishNativeWrapper {

    protected Context D;
    protected Handler handler;
    private boolean started;
    private boolean paused;

    public BaseWallpaperRenderer(Context context, Handler handler) {
        this.D = context;
        this.handler = handler;
    }

    /** Sets up the scene (B and its search paths) before it loads; subclasses fill it in. */
    public void f() {
    }

    /** On a new surface: set up, then load the scene. */
    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        f();
        d();
    }

    /** Starts the loaded scene. */
    public void c() {
        started = true;
        requestRender();
    }

    /** Pauses (true) or continues (false) the scene. */
    public void c(boolean pause) {
        paused = pause;
        requestRender();
    }

    /** The engine's scene cipher is not part of the stand-in: nothing can be decrypted. */
    public byte[] decrypt(byte[] data, String mode) {
        return null;
    }
}
