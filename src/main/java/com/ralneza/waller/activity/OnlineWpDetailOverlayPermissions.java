/*
 * Obtains the draw-over-other-apps access that OnlineWpDetailActivity needs before execute2 runs.
 * Rather than a runtime dialog, this access is granted on a system settings screen started with
 * startActivityForResult under code 16. The activity must pass that activity result to
 * onOverlayResult, which re-checks the live overlay state. The rationale callback holds the
 * activity weakly and opens the same settings screen on proceed.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Overlay (draw over other apps) permission handling for OnlineWpDetailActivity.
final class OnlineWpDetailOverlayPermissions {

    /**
     * onOverlayResult acts only on this code.
     */
    private static final int OVERLAY_REQUEST_CODE = 16;

    /**
     * Used only for the rationale checks; the grant itself is read through
     * Settings.canDrawOverlays.
     */
    private static final String[] OVERLAY_PERMISSIONS = {
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    private OnlineWpDetailOverlayPermissions() {
    }

    static void requestOverlayPermission(OnlineWpDetailActivity activity) {
        // The live overlay state decides whether execute2 runs at once.
        if (Settings.canDrawOverlays(activity)) {
            activity.execute2();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, OVERLAY_PERMISSIONS)) {
            activity.showPermissionRationale(new OverlayCallback(activity));
        } else {
            // Opens the overlay settings page for this app, addressed by its package name in a
            // package URI.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }
    }

    /**
     * The activity's result code is not taken; the grant is judged only by canDrawOverlays after
     * the settings screen returns.
     */
    static void onOverlayResult(
            OnlineWpDetailActivity activity, int requestCode) {
        switch (requestCode) {
            case OVERLAY_REQUEST_CODE:
                // Re-checked because the user may or may not have switched the access on in
                // settings.
                if (Settings.canDrawOverlays(activity)) {
                    activity.execute2();
                } else {
                    // A false rationale answer leads to onPermissionNeverAskAgain, and a true one
                    // to onPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, OVERLAY_PERMISSIONS)) {
                        activity.onPermissionNeverAskAgain();
                    } else {
                        activity.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to showPermissionRationale; proceed opens the settings screen and cancel reports a
     * denial.
     */
    private static final class OverlayCallback implements PermissionRequest {

        private final WeakReference<OnlineWpDetailActivity> activityRef;

        private OverlayCallback(OnlineWpDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // If the activity has been collected, get returns null and nothing happens.
            OnlineWpDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The same intent and code as the direct path, so the return reaches the OVERLAY case
            // of onOverlayResult.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            OnlineWpDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onPermissionDenied();
        }
    }
}
