/*
 * Activity form of the lock that closes itself when the package-scoped close broadcast or the
 * CLOSE_SELF action arrives, clearing LockScreenState.isLockActive first. A static instance is set
 * in onCreate and cleared in onDestroy only if it still points to this activity, so a newer
 * instance is not lost when an older one is destroyed. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.ralneza.waller.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralneza.waller.locker.keyguard.LockScreenState;

public class LockScreenActivity extends Activity {
    private LockScreenCloseReceiver closeReceiver;
    private static LockScreenActivity instance;
    private static final String CLOSE_SELF_ACTION = "android.action.CLOSE_SELF";

    public static LockScreenActivity getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        closeReceiver = new LockScreenCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".LOCK_SCREEN_CLOSE");
        filter.addAction(CLOSE_SELF_ACTION);
        registerReceiver(closeReceiver, filter);
    }

    private class LockScreenCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(getPackageName() + ".LOCK_SCREEN_CLOSE")) {

                LockScreenState.isLockActive = false;
                finish();
            } else if (CLOSE_SELF_ACTION.equalsIgnoreCase(action)) {
                LockScreenState.isLockActive = false;
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * A Menu key event reported as up broadcasts close, which this activity's own receiver and the
     * service also receive, then finishes; any key while the lock is active is consumed by
     * returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("lockdebug", "----------KEYCODE_MENU-----------keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            sendBroadcast(new Intent(getPackageName() + ".LOCK_SCREEN_CLOSE"));
            finish();
        }
        if (LockScreenState.isLockActive) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (instance == this) {
            instance = null;
        }

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * Acts on the static instance, which may be a different activity than the one this is called
     * on.
     */
    public void finishIfRunning() {
        if (instance != null) {
            instance.finish();
        }
    }

}
