/*
 * Gets draw-over-other-apps access for PreviewWallpaperActivity before running execute2.
 * requestOverlayPermission runs execute2 when canDrawOverlays is true, shows a rationale with a
 * weakly held callback if one is due, and otherwise opens the overlay settings screen under code
 * 17. onOverlayResult must receive that activity result; it re-reads canDrawOverlays and calls
 * either execute2 or onAlertWindowDenied.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Overlay (draw over other apps) permission handling for PreviewWallpaperActivity.
final class PreviewWallpaperOverlayPermissions {

    /**
     * The only code onOverlayResult reacts to.
     */
    private static final int OVERLAY_REQUEST_CODE = 17;

    /**
     * This array only feeds the rationale check, while the grant is read through canDrawOverlays.
     */
    private static final String[] OVERLAY_PERMISSIONS = {
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    private PreviewWallpaperOverlayPermissions() {
    }

    static void requestOverlayPermission(PreviewWallpaperActivity activity) {
        if (Settings.canDrawOverlays(activity)) {
            activity.execute2();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, OVERLAY_PERMISSIONS)) {
            activity.showAlertWindowRationale(new OverlayCallback(activity));
        } else {
            // The package URI points the settings screen at this app's own overlay switch.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }
    }

    /**
     * The result code from settings is not used; only the current overlay state matters.
     */
    static void onOverlayResult(PreviewWallpaperActivity activity, int requestCode) {
        switch (requestCode) {
            case OVERLAY_REQUEST_CODE:
                // For example, if the user enabled the switch and came back, this is true and
                // execute2 runs.
                if (Settings.canDrawOverlays(activity)) {
                    activity.execute2();
                } else {
                    // Overlay access has no never-ask-again state, so a refusal is a plain denial.
                    activity.onAlertWindowDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to showAlertWindowRationale; proceed opens settings under code 17 and cancel reports
     * onAlertWindowDenied.
     */
    private static final class OverlayCallback implements PermissionRequest {

        private final WeakReference<PreviewWallpaperActivity> activityRef;

        private OverlayCallback(PreviewWallpaperActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // A null from get means the activity is gone, so nothing is started.
            PreviewWallpaperActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Using code 17 makes the return go through onOverlayResult's OVERLAY case.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            PreviewWallpaperActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The same denial callback as a refusal in settings.
            activity.onAlertWindowDenied();
        }
    }
}
