/*
 * Background service that owns the lock screen: it turns off the system keyguard while alive,
 * listens for screen on and off and the package-scoped open and close broadcasts, and shows or
 * hides the lock in response. The lock appears either as an overlay through LockScreenManager or,
 * on four brands without overlay permission, as NativeLockActivity. LockScreenState is shared with
 * the receiver, the activities and the alarm and call handlers: isStarted and isUnlocked suppress
 * showing, and isLockActive avoids showing twice. showLockScreen and hideLockScreen are
 * synchronized on the service.
 */
package com.ralneza.waller.locker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralneza.waller.locker.keyguard.KeyguardHelper;
import com.ralneza.waller.locker.keyguard.LockPreferences;
import com.ralneza.waller.locker.keyguard.LockScreenManager;
import com.ralneza.waller.locker.keyguard.LockScreenState;
import com.ralneza.waller.locker.keyguard.MiuiUtils;
import com.ralneza.waller.utils.DebugLog;

public class MagicLockScreenService extends Service {
    private static final String TAG = MagicLockScreenService.class.getSimpleName();

    private ScreenStateReceiver screenReceiver;
    private LockScreenManager lockFloatView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The keyguard stays disabled from here until onDestroy re-enables it.
        KeyguardHelper.getInstance(this).disableKeyguard();
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Open and close use the package name as prefix, matching what LockBroadcastReceiver and
        // the lock activities send.
        filter.addAction(getPackageName() + ".LOCK_SCREEN_OPEN");
        filter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only a start carrying openlocker=true changes anything: it turns the preference on and
        // shows the lock immediately; plain starts and null intents just keep the service alive.
        if(intent != null && intent.getBooleanExtra("openlocker", false)){
            LockPreferences.setLockEnabled(this, true);
            showLockScreen();
            if (lockFloatView != null) {
                lockFloatView.resumeLock();
            }
        }

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        KeyguardHelper.getInstance(this).reenableKeyguard();

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        // Starts a new instance of itself right after teardown, once the keyguard has been
        // re-enabled and the receiver removed.
        startService(new Intent(this, MagicLockScreenService.class));
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logError(TAG + "------------>action:" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Ongoing calls or a ringing alarm leave the screen alone; otherwise the lock is
                // shown when missing and rendering is paused while the screen is dark.
                if (LockScreenState.isStarted || LockScreenState.isUnlocked){
                    return;
                }
                if (!LockScreenState.isLockActive) {
                    showLockScreen();
                }
                if (lockFloatView != null) {
                    lockFloatView.pauseLock();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action) || (getPackageName() + ".LOCK_SCREEN_OPEN").equals(action)) {
                if (LockScreenState.isStarted || LockScreenState.isUnlocked) {
                    return;
                }
                if (!LockScreenState.isLockActive) {
                    showLockScreen();
                }
                if (lockFloatView != null) {
                    lockFloatView.resumeLock();
                }
            } else if ((getPackageName() + ".LOCK_SCREEN_CLOSE").equals(action)) {
                DebugLog.logInfo(TAG+"------------>解锁，关闭锁屏");
                // The isFolat extra defaults to true, so a close broadcast without it, like those
                // sent in this code, hides the overlay.
                boolean isfolat = intent.getBooleanExtra("isFolat", true);
                hideLockScreen(isfolat);
            }
        }
    }

    private synchronized void showLockScreen() {
        // Returns before touching any state when the lock preference is off.
        if (!LockPreferences.isLockEnabled(this)) {
            Log.i(TAG,TAG+"--------->does not enbale lockscreen....");
            return;
        }
        final String brand = Build.BRAND;

        // Xiaomi and Meizu are matched with exact case, oppo and vivo case-insensitively; on these
        // brands a missing overlay permission falls back to a full-screen activity, started with
        // FLAG_ACTIVITY_NEW_TASK because a service has no task of its own.
        if ("Xiaomi".equals(brand)) {
            if (!MiuiUtils.canDrawOverlays(this)) {
                Intent intent1 = new Intent(MagicLockScreenService.this, NativeLockActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                LockScreenState.isLockActive = true;

                DebugLog.logInfo(TAG+"------------->是小米的MIUI V5 V6 V7系统");
                return;
            }
        } else if ("Meizu".equals(brand)) {
            if (!MiuiUtils.canDrawOverlays(this)) {
                Intent intent2 = new Intent(MagicLockScreenService.this, NativeLockActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                LockScreenState.isLockActive = true;

                DebugLog.logInfo(TAG+"------------->是魅族系统");
                return;
            }
        } else if ("oppo".equals(brand.toLowerCase())) {
            if (!MiuiUtils.canDrawOverlays(this)) {
                Intent intent2 = new Intent(MagicLockScreenService.this, NativeLockActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                LockScreenState.isLockActive = true;
                DebugLog.logInfo(TAG+"------------->是Oppo手机");
                return;

            }
        } else if ("vivo".equals(brand.toLowerCase())) {
            if (!MiuiUtils.canDrawOverlays(this)) {

                Intent intent2 = new Intent(MagicLockScreenService.this, NativeLockActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                LockScreenState.isLockActive = true;
                DebugLog.logInfo(TAG+"------------->Vivo");
                return;

            }
        }
        // The overlay manager is created once and reused across shows; isLockActive is then set
        // for both this and the activity path.
        if (lockFloatView == null) {
            lockFloatView = new LockScreenManager(MagicLockScreenService.this);
        }
        if (lockFloatView != null) {
            lockFloatView.showLock();
        }
        LockScreenState.isLockActive = true;
    }

    private synchronized void hideLockScreen(boolean isfolat) {
        // With no manager, as when only the activity path has run, nothing happens here;
        // NativeLockActivity handles the same broadcast itself.
        if (lockFloatView != null && isfolat == true) {
            DebugLog.logInfo(TAG+"--------------------->closeLockFloat");
            LockScreenState.isLockActive = false;
            lockFloatView.destroyLock();
            lockFloatView.hideLock();
        }
    }

}
