/*
 * Handles camera and storage runtime permissions for MainEditorActivity, using codes 13 and 14.
 * Each request method runs the granted action directly when the permission is held, otherwise
 * shows a rationale with a weakly held callback or asks the system. onPermissionResult must
 * receive the activity's permission result with its original code; it then runs execute2 or
 * onStorageGranted on a grant and a denial or never-ask-again callback otherwise. proceed on
 * either callback re-requests with the same code, so the answer comes back through the same case.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for MainEditorActivity.
final class MainEditorPermissions {

    /**
     * Codes 13 and 14 are what onPermissionResult switches on; any other code is ignored there.
     */
    private static final int CAMERA_REQUEST_CODE = 13;
    private static final int STORAGE_REQUEST_CODE = 14;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Not instantiable, since only the static methods are used.
     */
    private MainEditorPermissions() {
    }

    /**
     * Runs execute2 at once if the first check passes and shows the rationale if the second
     * does. Otherwise it asks the system with code 13.
     */
    static void requestCameraPermission(MainEditorActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.execute2();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new CameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * A held storage permission runs onStorageGranted at once; otherwise the result path will call
     * it after a grant, so the activity sees one granted entry point either way.
     */
    static void requestStoragePermission(MainEditorActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            activity.onStorageGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new StorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    /**
     * The activity must pass the code it received; the CAMERA case ends in execute2,
     * onCameraDenied or onCameraNeverAskAgain.
     */
    static void onPermissionResult(
            MainEditorActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Below target SDK M, a permission that is not held counts as denied whatever
                // grantResults says.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.execute2();
                } else {
                    // A false rationale answer after a refusal means the user chose not to be
                    // asked again, so the never-ask-again callback is used.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case STORAGE_REQUEST_CODE:
                // Same decision order as the camera case: the pre-M held check, then grantResults,
                // then the rationale check.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStorageGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                        activity.onStorageNeverAskAgain();
                    } else {
                        activity.onStorageDenied();
                    }
                }
                break;
            // Any other request code does nothing.
            default:
                break;
        }
    }

    /**
     * Passed to showStorageRationale; proceed requests with code 14 and cancel reports a denial.
     */
    private static final class StorageCallback implements PermissionRequest {

        private final WeakReference<MainEditorActivity> activityRef;

        private StorageCallback(MainEditorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // A collected activity makes get return null, and both methods then skip their work.
            MainEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 14 returns the answer to the STORAGE case, which calls onStorageGranted on a
            // grant.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            MainEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onStorageDenied();
        }
    }

    /**
     * The rationale callback for the camera path, holding the editor activity weakly.
     */
    private static final class CameraCallback implements PermissionRequest {

        private final WeakReference<MainEditorActivity> activityRef;

        private CameraCallback(MainEditorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 13 makes a later grant run execute2.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            MainEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Dismissing the rationale is a plain denial, never a never-ask-again.
            activity.onCameraDenied();
        }
    }
}
