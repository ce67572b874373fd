/*
 * Shows the lock screen as a full-screen system overlay window and also starts LockScreenActivity,
 * and hideLock removes both. The constructor computes the layout params once, in portrait
 * orientation. isLocked guards against adding the view twice and makes sure removal happens only
 * after a successful add. Pause, resume and destroy are forwarded to the view once it exists.
 * Every public method is synchronized except the isLocked() read.
 */
package com.ralneza.waller.locker.keyguard;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ralneza.waller.locker.LockScreenActivity;
import com.ralneza.waller.locker.LockScreenView;
import com.ralneza.waller.utils.DebugLog;

public class LockScreenManager {

    /**
     * True from addView in showLock until hideLock, which resets it unconditionally.
     */
    private boolean isLocked;

    private LockScreenView lockView;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public LockScreenManager(Context context) {
        this.context = context;
        initLayoutParams();
    }

    private void initLayoutParams() {
        isLocked = false;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            // Above API 16, getRealMetrics includes the system bars' area; with a null display the
            // metrics stay 0 and the window is 0 by 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                defaultDisplay.getRealMetrics(dm);
            } else {
                defaultDisplay.getMetrics(dm);
            }
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Swaps the sides so the width is the shorter one; a landscape reading of 1920x1080
        // becomes width 1080 and height 1920.
        if (screenWidth > screenHeight) {
            screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        // Not focusable and not touch modal, so this window does not take key focus; layout in
        // screen lets it extend over the status bar area.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Immersive sticky needs KitKat; older versions get progressively smaller sets of the same
        // hiding flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }

    public synchronized void showLock() {
        if (lockView == null) {
            // Created once and reused across later show and hide cycles.
            lockView = new LockScreenView(context);
        }

        DebugLog.logError(" ++++++++++++ lock:" + lockView + "|" + isLocked);
        if (lockView != null && !isLocked) {
            // The view is added before the activity starts, and isLocked is set so repeated
            // showLock calls neither add it again nor start another activity.
            windowManager.addView(lockView, layoutParams);
            isLocked = true;
            Intent intent = new Intent(context, LockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public synchronized void hideLock() {
        // The activity is finished even when no overlay is showing; the view is removed only if it
        // was added.
        if (LockScreenActivity.getInstance() != null) {
            LockScreenActivity.getInstance().finishIfRunning();
        }
        if (windowManager != null && isLocked) {
            windowManager.removeView(lockView);
        }
        isLocked = false;
    }

    public synchronized void resumeLock() {
        if (lockView != null) {
            lockView.resume();
        }
    }

    public synchronized void pauseLock() {
        if (lockView != null) {
            lockView.pause();
        }
    }

    public synchronized void destroyLock() {
        if (lockView != null) {
            lockView.release();
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

}
