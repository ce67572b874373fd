// Stand-in for the Magic-finger renderer of a saved or downloaded scene: draws one colour and reports the scene ready after the first frame.
package com.magic.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import javax.microedition.khronos.opengles.GL10;

public class SharedSceneRenderer extends BaseWallpaperRenderer {

    public interface SceneReadyListener {
        void onSceneReady();
    }

    private final String scenePath;
    private SceneReadyListener listener;
    private boolean ready;

    public SharedSceneRenderer(Context context, Handler handler, String scenePath) {
        super(context, handler);
        this.scenePath = scenePath;
    }

    public void setSceneListener(SceneReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void f() {
        b scene = new b();
        scene.a = "FileSystem";
        scene.b = scenePath;
        scene.c = "scene.xml";
        B = scene;
        a("FileSystem", scenePath + "/shared");
        b(scenePath);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (!ready) {
            ready = true;
            if (listener != null) {
                listener.onSceneReady();
            }
        }
    }
}
