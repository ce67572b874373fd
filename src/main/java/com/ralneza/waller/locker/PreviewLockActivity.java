/*
 * Previews a locker style before the user saves it. The "locker" intent extra is written as the
 * preview style, and a LockWallpaperRenderer built in preview mode then reads it in d(). The
 * toolbar confirm item copies the same path into the saved locker style and shows a sized tip
 * toast. A receiver for the package's close action, the action the renderer broadcasts for unlock,
 * link and close commands, finishes the activity, and so does leaving through onUserLeaveHint. The
 * surface view's pause and resume follow the activity lifecycle.
 */
package com.ralneza.waller.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.JellyFishNativeWrapper;
import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.locker.keyguard.LockScreenState;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.Locale;

public class PreviewLockActivity extends BaseAppCompatActivity {

    private static final String TAG = PreviewLockActivity.class.getSimpleName();

    private E3dGLSurfaceView wallpaperView;
    private JellyFishNativeWrapper renderer;

    private LockCloseReceiver closeReceiver;
    private Toast tipToast;
    /**
     * Null when the intent lacks the "locker" extra; that null is then stored as both the preview
     * style and, on confirm, the saved style.
     */
    private String lockPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_locker;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.settings_lockerstyle));
        wallpaperView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);
        initTipToast();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        Intent intent = getIntent();
        if (intent!=null) {
            lockPath = intent.getStringExtra("locker");
            // Must run before initRenderer so the preview-mode renderer reads this path when d()
            // looks up the preview style.
            AppPreferences.setPreviewLockerStyle(this, lockPath);
        }
        // Unregistered in whichever of onUserLeaveHint or onDestroy runs first; setting the field
        // to null there stops the other from unregistering it a second time.
        closeReceiver = new LockCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + LockScreenState.LOCK_SCREEN_CLOSE_SUFFIX);
        registerReceiver(closeReceiver, filter);
        initRenderer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main,menu);
        MenuItem rightItem = menu.findItem(R.id.right_top_menu);
        rightItem.setActionView(R.layout.toolbar_menu_view);
        View menuView = rightItem.getActionView();
        if (menuView!=null) {
            TextView optionView = (TextView) menuView.findViewById(R.id.toolbar_option);
            // Clears the option view's icons so only the confirm text shows.
            optionView.setCompoundDrawables(null,null,null,null);
            optionView.setText(R.string.menu_sure);

            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the previewed path as the real locker style; the activity stays open
                    // and only the toast confirms the save.
                    AppPreferences.setLockerStyle(PreviewLockActivity.this, lockPath);
                    tipToast.show();
                }
            });
        }
        return true;
    }

    private void initTipToast() {
        View contentView = getLayoutInflater().inflate(R.layout.toast_locker_style_set_tip, (ViewGroup) findViewById(R.id.toast_rl));
        tipToast = new Toast(this);
        tipToast.setGravity(Gravity.CENTER, 0, 0);
        tipToast.setDuration(Toast.LENGTH_SHORT);
        tipToast.setView(contentView);
        TextView toastView = (TextView) contentView.findViewById(R.id.toast_tip);
        int width = ScreenUtils.getScreenSize(this).x;
        // The tip is two thirds of the screen width and a quarter of that tall; a 1080-pixel-wide
        // screen gives 720 by 180 pixels.
        int tipWidth = width * 2 /3;
        int tipHeight = tipWidth /4;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
        layoutParams.width = tipWidth;
        layoutParams.height = tipHeight;
    }

    private void initRenderer() {
        // Float flag false and status true put the renderer in preview mode: asset scene plus
        // preview style.
        renderer = new LockWallpaperRenderer(this, new Handler(), false, true);
        wallpaperView.setRendererWrapper(renderer);
    }

    @Override
    protected void onDestroy() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (wallpaperView != null) {
            wallpaperView.a();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        if (wallpaperView != null) {
            wallpaperView.onPause();
        }
        super.onPause();
    }



    @Override
    protected void onResume() {
        if (wallpaperView != null) {
            wallpaperView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Cleared before finishing, as in the close receiver, so both exit paths leave the shared
        // flag false.
        LockScreenState.isLockActive = false;
        DebugLog.logInfo(TAG+"----------------->onUserLeaveHint:" + LockScreenState.isLockActive);
        if (closeReceiver != null) {
            DebugLog.logInfo(TAG+"----------------->onUserLeaveHint:unregisterReceiver=" + closeReceiver);
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        finish();
    }

    // ---------------------------------- private class -----------------------------------------------
    private class LockCloseReceiver extends BroadcastReceiver {
        public LockCloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this one action.
            if (intent.getAction().equals(getPackageName() + LockScreenState.LOCK_SCREEN_CLOSE_SUFFIX)) {
               DebugLog.logInfo(TAG+"------------->解锁，关闭锁屏");

                LockScreenState.isLockActive = false;
                finish();
            }
        }

    }

    /**
     * Runs the whole sequence inside wallpaperView.queueEvent. The calls are made in a fixed
     * order: g, h, the default locale, the UMENG_CHANNEL metadata, path plus "/shared" as a
     * FileSystem entry, b(path), d and l. It does nothing when either the renderer or the view is
     * null.
     */
    private void changeLockPath(final String path) {
        DebugLog.logInfo(TAG +"----------------->changeLock.path:" + path);
        if (renderer != null && wallpaperView != null) {
            wallpaperView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.g();
                    renderer.h();
                    renderer.a(Locale.getDefault());
                    renderer.f(AppUtils.getMetaDataString(PreviewLockActivity.this, "UMENG_CHANNEL"));
                    renderer.a("FileSystem", path + "/shared");
                    renderer.b(path);
                    renderer.d();
                    renderer.l();
                    DebugLog.logInfo(TAG +"------------->切换了锁屏");
                }
            });
        }
    }
}
