/*
 * Process-wide singleton that keeps one KeyguardLock tagged "magic_lockscreen", so disableKeyguard
 * and reenableKeyguard always act on the same lock object.
 */
package com.ralneza.waller.locker.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardHelper {

    private static final String LOCK_TAG = "magic_lockscreen";

    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    private static KeyguardHelper instance;

    @SuppressWarnings("deprecation")
    private KeyguardHelper(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static synchronized KeyguardHelper getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null)
            instance = new KeyguardHelper(context);
        return instance;
    }

    public synchronized void disableKeyguard() {
        // Both methods create the lock lazily, so reenableKeyguard works even when it is called
        // before any disable.
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock(LOCK_TAG);
        }
        keyguardLock.disableKeyguard();
    }

    public synchronized void reenableKeyguard() {
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock(LOCK_TAG);
        }
        keyguardLock.reenableKeyguard();
    }
}
