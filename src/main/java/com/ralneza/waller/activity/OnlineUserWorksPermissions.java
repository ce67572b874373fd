/*
 * Asks for the camera permission on behalf of OnlineUserWorksActivity and runs showCamera once it
 * is held. requestCameraPermission acts at once, shows a rationale with a weakly held callback, or
 * asks the system under code 15. The activity's permission result must be passed to
 * onPermissionResult with that code, which turns it into showCamera, a denial or a never-ask-again
 * notice.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for OnlineUserWorksActivity.
final class OnlineUserWorksPermissions {

    /**
     * The only code this class handles; onPermissionResult ignores all others.
     */
    private static final int CAMERA_REQUEST_CODE = 15;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    private OnlineUserWorksPermissions() {
    }

    /**
     * With the permission already held no request is made, and showCamera runs at once.
     */
    static void requestCameraPermission(OnlineUserWorksActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.showCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new CameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * Codes other than 15 reach default and have no effect.
     */
    static void onPermissionResult(
            OnlineUserWorksActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Below target SDK M, the held state decides a denial before grantResults is read.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showCamera();
                } else {
                    // After a refusal, a false rationale answer marks a never-ask-again choice.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to showCameraRationale; proceed re-requests with code 15 and cancel reports
     * onCameraDenied.
     */
    private static final class CameraCallback implements PermissionRequest {

        private final WeakReference<OnlineUserWorksActivity> activityRef;

        private CameraCallback(OnlineUserWorksActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // A null from get means the activity is gone, so nothing is requested or reported.
            OnlineUserWorksActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            OnlineUserWorksActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onCameraDenied();
        }
    }
}
