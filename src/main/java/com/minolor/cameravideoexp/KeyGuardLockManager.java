/*
 * Keeps window and power state that must outlive a single activity in static fields: one wake
 * lock, one keyguard lock and a singleton. registerInstance adds the dismiss-keyguard and
 * show-when-locked flags to an activity's window and, below API 13, creates a keyguard lock.
 * disableKeyguard and reenableKeyguard act on that lock and do nothing on newer releases.
 * wakeLockAcquire and wakeLockRelease manage one partial wake lock that keeps the CPU running.
 */
package com.minolor.cameravideoexp;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Shows the activity over the keyguard and manages a wake lock.
 * Below API 13 a KeyguardLock is used as well.
 */
public class KeyGuardLockManager {
    public final static boolean DEBUG = false;
    private final static String TAG = "KeyGuard Lock Manager";
    private static PowerManager.WakeLock wakeLock;
    private static KeyguardManager.KeyguardLock lock;
    private static final String WAKE_LOCK_TAG = "KeyGuardLockManager";
    // Singleton
    private static KeyGuardLockManager instance;

    // Do not allow instantiation
    private KeyGuardLockManager() {
    }

    /**
     * The singleton is created once, but register runs on every call, so each new activity gets
     * the flags and, on old releases, a new keyguard lock replaces the old one.
     */
    public static KeyGuardLockManager registerInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new KeyGuardLockManager();
        }
        instance.register(activity);
        return instance;
    }

    private void register(FragmentActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Only below HONEYCOMB_MR2 is a lock created; on later releases it stays null and the
        // window flags do the work.
        if (!KeyGuardLockManager.hasHoneycombMr2()) {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            lock = km.newKeyguardLock("keyguard");
        }
    }

    public static void disableKeyguard() {
        if (!KeyGuardLockManager.hasHoneycombMr2() && lock != null) {
            lock.disableKeyguard();
        }
    }

    public static void reenableKeyguard() {
        if (!KeyGuardLockManager.hasHoneycombMr2() && lock != null) {
            lock.reenableKeyguard();
        }
    }

    public static void wakeLockAcquire(FragmentActivity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // only create a new wake lock if none is held
        if (wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
            wakeLock.acquire();
        }
    }

    public static void wakeLockRelease() {
        // Only a held lock is released, and any release failure is swallowed.
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception ex) {
                // ignore release failures
            }
        }
    }

    public static boolean hasHoneycombMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }


}
