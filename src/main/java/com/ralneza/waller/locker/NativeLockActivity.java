/*
 * Full-screen fallback activity for the lock that renders the wallpaper on a GL surface through a
 * LockWallpaperRenderer and closes on the package-scoped close broadcast or when the user leaves
 * it. On each resume it looks, from the surface view's event queue, in the app's files/lock
 * folder, and if exactly one entry there differs from the path held in wrapper.B.b, it posts
 * MSG_CHANGE_LOCK to the main-thread handler, which queues the reload back onto the surface view.
 * Every key press is swallowed.
 */
package com.ralneza.waller.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.easy3d.core.JellyFishNativeWrapper;
import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.ralneza.waller.R;
import com.ralneza.waller.locker.keyguard.LockScreenState;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;

import java.io.File;
import java.util.Locale;

public class NativeLockActivity extends Activity {
    private static final String TAG = NativeLockActivity.class.getSimpleName();

    private E3dGLSurfaceView surfaceView;
    private JellyFishNativeWrapper wrapper;
    private NativeLockCloseReceiver closeReceiver;

    private static final int MSG_CHANGE_LOCK = 0x00100000;

    /**
     * Created during construction on the main thread, so messages sent from the surface view's
     * queue land here; obj is turned into the new path with String.valueOf.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_LOCK:
                    changeLock(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.magic_glsurfaceview);
        surfaceView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);

        closeReceiver = new NativeLockCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
        registerReceiver(closeReceiver, filter);

        setupRenderer();
    }

    private void setupRenderer() {

        // wrapper is kept so onResume and changeLock reach the same renderer the surface draws
        // with.
        wrapper = new LockWallpaperRenderer(this, new Handler(), false, false);
        surfaceView.setRendererWrapper(wrapper);
    }

    private class NativeLockCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(getPackageName() + ".LOCK_SCREEN_CLOSE")) {
                DebugLog.logInfo(TAG+"------------->解锁，关闭锁屏");
                LockScreenState.isLockActive = false;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Unregistering is skipped when onUserLeaveHint already removed the receiver and nulled
        // the field, since removing it twice would throw.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        if (surfaceView != null) {
            surfaceView.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The surface is paused before the base call here and resumed before it in onResume,
        // keeping rendering in step with visibility.
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (surfaceView != null) {
            surfaceView.onResume();
        }
        super.onResume();

        if (null != surfaceView) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo(TAG+"---------->onResume: mE3dWallpaper.queueEvent");
                    if (null != wrapper && null != wrapper.B) {

                        File file = new File(getFilesDir().getAbsolutePath() + "/lock");

                        if (file.exists()) {
                            File[] files = file.listFiles();
                            // Only a folder with exactly one entry counts; an empty or multi-entry
                            // folder leaves the current lock as it is. E.g. one entry whose path
                            // equals wrapper.B.b just logs, while any other single path triggers a
                            // change.
                            if (files != null && 1 == files.length) {
                                String fileString = files[0].getAbsolutePath();
                                if (fileString.equals(wrapper.B.b)) {
                                    DebugLog.logInfo(TAG+"------->还是同样的配方");
                                } else {
                                    Message msg = new Message();
                                    msg.what = MSG_CHANGE_LOCK;
                                    msg.obj = fileString;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }

                    DebugLog.logInfo(TAG+"->:onResume: mE3dWallpaper.queueEvent: -----------------------------------------");
                }
            });
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving via Home or similar clears isLockActive so the service shows the lock again on
        // the next screen change, then drops the receiver and finishes.
        LockScreenState.isLockActive = false;
        DebugLog.logInfo(TAG+"----------------->onUserLeaveHint:"
                + LockScreenState.isLockActive);
        if (null != closeReceiver) {
            DebugLog.logInfo(TAG+"----------------->onUserLeaveHint:unregisterReceiver="
                    + closeReceiver);
            unregisterReceiver(closeReceiver);
            closeReceiver = null;

        }
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key that reaches this method, so Back cannot dismiss the lock.
        return true;
    }

    private void changeLock(final String path) {
        DebugLog.logInfo(TAG+"----------------->changeLock.path:" + path);
        if (null != wrapper && null != surfaceView) {
            surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    // Runs on the surface view's queue and calls the wrapper in a fixed sequence:
                    // g, h, a with the default locale, f with the UMENG_CHANNEL meta-data, a with
                    // "FileSystem" and path plus "/shared", b with path, then d and l.
                    wrapper.g();
                    wrapper.h();
                    wrapper.a(Locale.getDefault());
                    wrapper.f(
                            AppUtils.getMetaDataString(NativeLockActivity.this, "UMENG_CHANNEL"));
                    wrapper.a("FileSystem",
                            path + "/" + "shared");
                    wrapper.b(path);
                    wrapper.d();
                    wrapper.l();

                    DebugLog.logInfo(TAG+"------------->切换了锁屏");
                }
            });
        }
    }

}
