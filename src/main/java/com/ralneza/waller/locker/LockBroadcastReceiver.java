/*
 * Reacts to system broadcasts to keep the lock screen service running and to move the lock out of
 * the way during calls and alarms. Boot starts the service with the openlocker extra when the lock
 * preference is on, and unlocking starts it again if it is not in the running list. Call and alarm
 * events set the shared LockScreenState flags that the service reads, then send the package-scoped
 * close or open broadcast; close is sent only while the lock is active, and open only if an
 * earlier close marked it floating.
 */
package com.ralneza.waller.locker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralneza.waller.locker.keyguard.LockPreferences;
import com.ralneza.waller.locker.keyguard.LockScreenState;
import com.ralneza.waller.utils.DebugLog;

import java.util.List;

public class LockBroadcastReceiver extends BroadcastReceiver {

    private static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";

    private static final String
            DESKCLOCK_ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";
    private static final String
            DESKCLOCK_ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    private static final String DESKCLOCK_ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
    private static final String BAIDU_ALARM_ALERT_ACTION = "com.baidu.baiduclock.ALARM_ALERT";
    private static final String BAIDU_ALARM_DONE_ACTION = "com.baidu.baiduclock.ALARM_DONE";
    private static final String TAG = LockBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        DebugLog.logError(
                TAG + "-------onReceive.action:" + action);
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:

                // The openlocker extra makes the service turn the preference on and show the lock
                // at once, rather than waiting for the next screen change.
                if (LockPreferences.isLockEnabled(context)) {
                    Intent intentService = new Intent(context , MagicLockScreenService.class);
                    intentService.putExtra("openlocker" , true);
                    context.startService(intentService);
                }

                break;

            case Intent.ACTION_USER_PRESENT:
                // Starts the service only when no entry with its class name is among the running
                // services reported by isServiceRunning.
                boolean isRunning = isServiceRunning(context,
                        MagicLockScreenService.class.getName());
                DebugLog.logError(TAG + "==========serviceRunning:" + isRunning);
                if (!isRunning) {
                    context.startService(
                            new Intent(context, MagicLockScreenService.class));
                }
                break;

            case Intent.ACTION_NEW_OUTGOING_CALL:
                break;

            case PHONE_STATE_ACTION:
                handlePhoneState(context);
                break;

            case DESKCLOCK_ALARM_ALERT_ACTION:
            case BAIDU_ALARM_ALERT_ACTION:
                // isUnlocked set true makes the service ignore screen on and off until the alarm
                // is done or snoozed, when the next case clears it and asks for the lock back.
                LockScreenState.isUnlocked = true;
                requestLockClose(context);
                break;

            case DESKCLOCK_ALARM_DONE_ACTION:
            case BAIDU_ALARM_DONE_ACTION:
            case DESKCLOCK_ALARM_SNOOZE_ACTION:
                LockScreenState.isUnlocked = false;
                requestLockOpen(context);
                break;
        }
    }

    private void handlePhoneState(final Context context) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephony.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 电话状态为空闲
                DebugLog.logInfo(TAG + "------->电话状态……CALL_STATE_IDLE");
                // isStarted mirrors whether a call is ringing or in progress; while true the
                // service skips showing the lock on screen changes, and idle clears it.
                LockScreenState.isStarted = false;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                // 电话状态为振铃
                DebugLog.logInfo(TAG + "------->电话状态……RINGING");
                LockScreenState.isStarted = true;
                requestLockClose(context);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 电话状态为摘机
                DebugLog.logInfo(TAG + "------->电话状态……OFFHOOK");
                LockScreenState.isStarted = true;
                requestLockClose(context);
                break;
        }
    }

    private void requestLockClose(	Context context) {
        // isFloating records that this receiver closed an active lock, so requestLockOpen knows to
        // restore it; when no lock was active it is cleared and nothing is sent.
        if (LockScreenState.isLockActive == true) {
            LockScreenState.isFloating = true;
            context.sendBroadcast(new Intent(context.getPackageName() + ".LOCK_SCREEN_CLOSE"));
        } else {
            LockScreenState.isFloating = false;
        }
    }

    private void requestLockOpen(	Context context) {
        if (LockScreenState.isFloating
                == true) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".LOCK_SCREEN_OPEN"));
        }
    }

    /**
     * 判断service是否在运行中
     */
    private boolean isServiceRunning(final Context context, final String className) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 running services, so a match beyond that many is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);

        if (!(serviceList.size() > 0)) {
            return false;
        }
        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            ActivityManager.RunningServiceInfo info = serviceList.get(i);
            if (info.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

}
