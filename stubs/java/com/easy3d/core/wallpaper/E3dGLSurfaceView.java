// Stand-in for the Easy3D engine's GL view: a GLSurfaceView that runs the attached renderer wrapper.
package com.easy3d.core.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.easy3d.core.JellyFishNativeWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class E3dGLSurfaceView extends GLSurfaceView {

    /** The scene command a swipe up sends: the lock scene's "unlock". */
    private static final int CMD_UNLOCK = 575;

    private volatile JellyFishNativeWrapper wrapper;
    private float downY;

    public E3dGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public E3dGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setRenderer(new Renderer() {
            private JellyFishNativeWrapper created;
            private EGLConfig config;
            private int width;
            private int height;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
                config = eglConfig;
                created = wrapper;
                if (created != null) {
                    created.onSurfaceCreated(gl, eglConfig);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                width = w;
                height = h;
                if (created != null) {
                    created.onSurfaceChanged(gl, w, h);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                JellyFishNativeWrapper current = wrapper;
                if (current == null) {
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                    return;
                }
                // A wrapper set after the surface was made starts on the existing surface.
                if (current != created) {
                    created = current;
                    current.onSurfaceCreated(gl, config);
                    current.onSurfaceChanged(gl, width, height);
                }
                current.onDrawFrame(gl);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRendererWrapper(JellyFishNativeWrapper wrapper) {
        this.wrapper = wrapper;
        wrapper.attachView(this);
        requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wrapper != null) {
            wrapper.o();
        }
    }

    @Override
    public void onPause() {
        if (wrapper != null) {
            wrapper.p();
        }
        super.onPause();
    }

    public void release() {
        if (wrapper != null) {
            wrapper.e();
        }
    }

    public void a() {
        release();
    }

    /** The stand-in scene's one gesture: a swipe up over a quarter of the view sends "unlock". */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            final JellyFishNativeWrapper current = wrapper;
            if (current != null && downY - event.getY() > getHeight() / 4f) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        current.a(CMD_UNLOCK, "unlock");
                    }
                });
            }
        }
        super.onTouchEvent(event);
        return true;
    }
}
