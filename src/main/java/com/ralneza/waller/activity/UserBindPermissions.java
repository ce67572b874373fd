/*
 * Handles camera and storage runtime permissions for UserBindActivity, leading to takePhoto or
 * pickImageFromGallery. Each request method acts at once if the permission is held, shows a
 * rationale with a weakly held callback, or asks the system under code 18 or 19.
 * onPermissionResult must be given the activity's permission result with the same code; it maps a
 * grant to the matching action and a refusal to a denial or a never-ask-again callback. proceed on
 * a callback repeats the request with the same code.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for UserBindActivity.
final class UserBindPermissions {

    /**
     * Codes 18 and 19 select the cases in onPermissionResult; any other code is ignored there.
     */
    private static final int CAMERA_REQUEST_CODE = 18;
    private static final int STORAGE_REQUEST_CODE = 19;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Not instantiable, since only the static methods are used.
     */
    private UserBindPermissions() {
    }

    /**
     * A held camera permission runs takePhoto at once; otherwise a rationale is shown or a request
     * is made under code 18.
     */
    static void requestCameraPermission(UserBindActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new CameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * The storage path uses the same three-way decision and ends in pickImageFromGallery when
     * granted.
     */
    static void requestStoragePermission(UserBindActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            activity.pickImageFromGallery();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new StorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    /**
     * The activity must pass through the code it received; unmatched codes reach default and do
     * nothing.
     */
    static void onPermissionResult(
            UserBindActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Below target SDK M, a permission that is not held is reported as denied without
                // reading grantResults.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.takePhoto();
                } else {
                    // A false rationale answer after a refusal signals never-ask-again, so
                    // onCameraNeverAskAgain is called.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case STORAGE_REQUEST_CODE:
                // Same decision order for storage: the pre-M held check, then grantResults, then
                // the rationale check.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.pickImageFromGallery();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                        activity.onStorageNeverAskAgain();
                    } else {
                        activity.onStorageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed to showStorageRationale; proceed requests under code 19 and cancel reports
     * onStorageDenied.
     */
    private static final class StorageCallback implements PermissionRequest {

        private final WeakReference<UserBindActivity> activityRef;

        private StorageCallback(UserBindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // When the activity has been collected, get returns null and the method returns.
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 19 returns the answer to the STORAGE case, which opens the gallery on a grant.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onStorageDenied();
        }
    }

    /**
     * The rationale callback for the camera path, whose request uses code 18.
     */
    private static final class CameraCallback implements PermissionRequest {

        private final WeakReference<UserBindActivity> activityRef;

        private CameraCallback(UserBindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // A grant under code 18 leads to takePhoto.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Declining the rationale is a plain denial.
            activity.onCameraDenied();
        }
    }
}
