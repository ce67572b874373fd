/*
 * Handles phone-state, camera and storage runtime permissions for UserCenterActivity, under codes
 * 20, 21 and 22. Each request method runs its action at once when the permission is held
 * (registerDevice, takePhoto or pickFromGallery), or else shows a rationale with a weakly held
 * callback or asks the system. onPermissionResult must receive the activity's permission result
 * with its original code; each case maps a grant to the same action and a refusal to a denial or a
 * never-ask-again callback. proceed on any callback re-requests with that callback's code, so
 * answers return to the matching case.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for UserCenterActivity.
final class UserCenterPermissions {

    /**
     * One code per permission lets onPermissionResult tell the three flows apart; other codes are
     * ignored.
     */
    private static final int PHONE_STATE_REQUEST_CODE = 20;
    private static final int CAMERA_REQUEST_CODE = 21;
    private static final int STORAGE_REQUEST_CODE = 22;

    /**
     * Each array holds one permission and is used in every check and request for its flow.
     */
    private static final String[] PHONE_STATE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Not instantiable, since only the static methods are used.
     */
    private UserCenterPermissions() {
    }

    /**
     * If the permission is already held, registerDevice runs without any prompt; otherwise the
     * user sees a rationale or a system request under code 20.
     */
    static void requestPhoneStatePermission(UserCenterActivity activity) {
        // hasSelfPermissions asks whether the permission is held and the next branch whether a
        // rationale is due, so these are distinct calls.
        if (PermissionUtils.hasSelfPermissions((Context) activity, PHONE_STATE_PERMISSIONS)) {
            activity.registerDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
            activity.showPhoneStateRationale(new PhoneStateCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS,
                    PHONE_STATE_REQUEST_CODE);
    }

    /**
     * Same flow for the camera, ending in takePhoto when granted or using code 21.
     */
    static void requestCameraPermission(UserCenterActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new CameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * Same flow for storage, ending in pickFromGallery when granted or using code 22.
     */
    static void requestStoragePermission(UserCenterActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            activity.pickFromGallery();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new StorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Only codes 20 to 22 do anything; default swallows the rest.
     */
    static void onPermissionResult(
            UserCenterActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PHONE_STATE_REQUEST_CODE:
                // Below target SDK M, the held state alone decides a denial.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, PHONE_STATE_PERMISSIONS)) {
                    activity.onPhoneStateDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.registerDevice();
                } else {
                    // After a refusal, a false rationale answer means never-ask-again, so
                    // onPhoneStateNeverAskAgain is called instead of onPhoneStateDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
                        activity.onPhoneStateNeverAskAgain();
                    } else {
                        activity.onPhoneStateDenied();
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The camera case follows the same order: the pre-M check, grantResults, then the
                // rationale check.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.takePhoto();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case STORAGE_REQUEST_CODE:
                // The storage case follows the same order and opens the gallery on a grant.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.pickFromGallery();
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
     * Given to showStorageRationale; proceed requests under code 22 and cancel reports
     * onStorageDenied.
     */
    private static final class StorageCallback implements PermissionRequest {

        private final WeakReference<UserCenterActivity> activityRef;

        private StorageCallback(UserCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // get returns null once the activity has been collected, and the callback then does
            // nothing.
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onStorageDenied();
        }
    }

    /**
     * The camera rationale callback; proceed uses code 21 so a grant leads to takePhoto.
     */
    private static final class CameraCallback implements PermissionRequest {

        private final WeakReference<UserCenterActivity> activityRef;

        private CameraCallback(UserCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onCameraDenied();
        }
    }

    /**
     * The phone-state rationale callback, built by requestPhoneStatePermission.
     */
    private static final class PhoneStateCallback implements PermissionRequest {

        private final WeakReference<UserCenterActivity> activityRef;

        private PhoneStateCallback(UserCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 20 routes the answer to the PHONE_STATE case, which runs registerDevice on a
            // grant.
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS,
                    PHONE_STATE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Dismissing the rationale is reported as a plain denial.
            activity.onPhoneStateDenied();
        }
    }
}
