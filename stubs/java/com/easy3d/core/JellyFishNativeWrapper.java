// Stand-in for the Easy3D engine's renderer wrapper: records the scene it is told to load and clears the surface to one colour.
package com.easy3d.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.easy3d.core.wallpaper.E3dGLSurfaceView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyFishNativeWrapper implements GLSurfaceView.Renderer {

    /** The colour the stand-in draws in place of a scene. */
    public static final int CLEAR_COLOR = 0xFF26303C;

    /** A scene: a = source type ("FileSystem" or "Zip"), b = folder or archive, c = scene file. */
    public static class b {
        public String a;
        public String b;
        public String c;
    }

    public interface ResizeCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface BitmapCallback extends ResizeCallback {
    }

    /** The scene to show. */
    public b B;

    private E3dGLSurfaceView view;
    private int surfaceWidth;
    private int surfaceHeight;
    private Locale locale;
    private String channel;
    private final Map<String, String> mounts = new HashMap<String, String>();
    private String scenePath;
    private boolean loaded;

    public void attachView(E3dGLSurfaceView view) {
        this.view = view;
    }

    /** The GL view this renderer draws into, or null before it is attached. */
    public E3dGLSurfaceView a() {
        return view;
    }

    protected void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    /** Starts the engine for a new scene. */
    public void h() {
        loaded = false;
    }

    /** Drops the current scene and its search paths. */
    public void g() {
        loaded = false;
        mounts.clear();
        scenePath = null;
    }

    public void a(Locale locale) {
        this.locale = locale;
    }

    /** The distribution channel the scene scripts may ask for. */
    public void f(String channel) {
        this.channel = channel;
    }

    /** Adds a folder ("FileSystem") or archive ("Zip") the scene's files are looked up in. */
    public void a(String type, String path) {
        mounts.put(path, type);
    }

    /** The scene folder to load. */
    public void b(String path) {
        scenePath = path;
    }

    /** Loads the scene. */
    public void d() {
        loaded = true;
        requestRender();
    }

    /** Shows the loaded scene. */
    public void l() {
        requestRender();
    }

    /** A command from the scene's script; subclasses act on it. */
    public String a(int cmd, String param) {
        return "";
    }

    /** The GL surface was created. */
    public void a(GL10 gl, EGLConfig config) {
    }

    /** The view resumed. */
    public void o() {
        requestRender();
    }

    /** The view paused. */
    public void p() {
    }

    /** The view is released. */
    public void e() {
        loaded = false;
    }

    /** Sizes the off-screen canvas and hands its picture (the stand-in's plain colour) to the callback. */
    public void resizeCanvas(Point size, final ResizeCallback callback) {
        final int width = size != null && size.x > 0 ? size.x : Math.max(1, surfaceWidth);
        final int height = size != null && size.y > 0 ? size.y : Math.max(1, surfaceHeight);
        Runnable capture = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(CLEAR_COLOR);
                callback.onBitmapReady(bitmap);
            }
        };
        if (view != null) {
            view.queueEvent(capture);
        } else {
            capture.run();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        a(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(Color.red(CLEAR_COLOR) / 255f, Color.green(CLEAR_COLOR) / 255f,
                Color.blue(CLEAR_COLOR) / 255f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
