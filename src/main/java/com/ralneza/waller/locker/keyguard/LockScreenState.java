/*
 * Process-wide static flags plus action suffixes that callers append to the package name, so a
 * package p gives the action p.LOCK_SCREEN_CLOSE.
 */
package com.ralneza.waller.locker.keyguard;

public class LockScreenState {

    public static final String LOCK_SCREEN_OPEN_SUFFIX = ".LOCK_SCREEN_OPEN";
    public static final String LOCK_SCREEN_CLOSE_SUFFIX = ".LOCK_SCREEN_CLOSE";

    public static boolean isStarted = false;
    public static boolean isUnlocked = false;
    public static boolean isLockActive = false;
    public static boolean isFloating = false;
}
