/*
 * On ACTION_USER_PRESENT, starts MagicLockScreenService unless a running service with that class
 * name is already listed; any other action is only logged.
 */
package com.ralneza.waller.locker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.waller.utils.DebugLog;

import java.util.List;

public class UserBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = UserBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.logError(TAG + "-------onReceive.action:" + action);
        switch (action) {
            case Intent.ACTION_USER_PRESENT:
                // Matches on the fully qualified class name, because that is what
                // RunningServiceInfo.service.getClassName returns.
                boolean serviceRunning = isServiceRunning(context, MagicLockScreenService.class.getName());
                DebugLog.logError(TAG + "==========serviceRunning:" + serviceRunning);
                if (!serviceRunning){
                    context.startService(new Intent(context, MagicLockScreenService.class));
                }
                break;
        }
    }

    private boolean isServiceRunning(Context context, String serviceName) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 services are checked, so a matching service past that limit counts as not
        // running and startService is called again.
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(30);
        if (serviceInfos.size()>0) {
            for (int i=0,size=serviceInfos.size();i<size;i++) {
                if (serviceInfos.get(i).service.getClassName().equals(serviceName))
                    return true;
            }
        }
        return result;
    }
}
