package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission helpers for GuideViewActivity, with request codes 7 (storage) and 8 (phone state).
 * Each flow either runs its action now, shows a rationale, or asks the system; results come back
 * through onPermissionResult.
 */
final class GuideViewPermissions {

    private static final int REQUEST_STORAGE = 7;
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_PHONE_STATE = 8;
    private static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    private GuideViewPermissions() {

    }

    static void requestStoragePermissions(GuideViewActivity target) {
        // hasSelfPermissions checks the permissions; shouldShowRequestPermissionRationale asks whether to show a rationale
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            // When the permission is already held, this runs immediately; it is the same call a
            // later grant makes.
            target.resetResourceFolders();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showStorageRationale(new GuideViewStorageCallback(target));
            } else {
                ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }
    }

    /**
     * A phone state grant leads to fetchDeviceInfo, whether the permission was already held or
     * granted later.
     */
    static void requestPhoneStatePermissions(GuideViewActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PHONE_STATE_PERMISSIONS)) {
            // Permission has already been granted
            target.fetchDeviceInfo();
        } else {
            // Phone state permission has not been granted yet.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PHONE_STATE_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showPhoneStateRationale(new PhoneStatePermissionCallback(target));
            } else {
                ActivityCompat.requestPermissions(target, PHONE_STATE_PERMISSIONS, REQUEST_PHONE_STATE);
            }
        }
    }

    /**
     * Dispatches the result of a permission request.
     *
     * @param target the GuideViewActivity that made the request.
     * @param requestCode the requestCode
     * @param grantResults results
     */
    static void onPermissionResult(GuideViewActivity target, int requestCode, int[] grantResults) {
        // Unknown request codes fall through the switch and nothing is called.
        switch (requestCode) {
            // Below Build.VERSION_CODES.M (23), a missing permission is reported as denied before
            // grantResults is read.
            case REQUEST_STORAGE:
                // Below target SDK 23 the permission itself is checked first
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)){
                    target.onStorageDenied();
                    return;
                }
                if(PermissionUtils.verifyPermissions(grantResults)){
                    target.resetResourceFolders();
                }else {
                    // A refusal where shouldShowRequestPermissionRationale is false goes to never-ask-again, otherwise
                    // to plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onStorageDenied();
                    }
                }
                break;
            case REQUEST_PHONE_STATE:{
                // Below target SDK 23 the permission itself is checked first
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, PHONE_STATE_PERMISSIONS)){
                    target.onPhoneStateDenied();
                    return;
                }
                if(PermissionUtils.verifyPermissions(grantResults)){
                    target.fetchDeviceInfo();
                }else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PHONE_STATE_PERMISSIONS)) {
                        target.onPhoneStateNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onPhoneStateDenied();
                    }
                }
                break;
            }
        }
    }

    /**
     * The activity is held weakly; a collected activity makes both callbacks no-ops. proceed() repeats
     * the request with REQUEST_STORAGE; cancel() reports onStorageDenied.
     */
    private static final class GuideViewStorageCallback implements PermissionRequest {

        private final WeakReference<GuideViewActivity> activityRef;

        private GuideViewStorageCallback(GuideViewActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            GuideViewActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }

        @Override
        public void cancel() {
            GuideViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStorageDenied();
            }
        }
    }

    /**
     * Phone state counterpart; proceed() reuses REQUEST_PHONE_STATE and cancel() reports onPhoneStateDenied.
     */
    private static final class PhoneStatePermissionCallback implements PermissionRequest {

        private final WeakReference<GuideViewActivity> activityRef;

        private PhoneStatePermissionCallback(GuideViewActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            GuideViewActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        PHONE_STATE_PERMISSIONS, REQUEST_PHONE_STATE);
            }
        }

        @Override
        public void cancel() {
            GuideViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPhoneStateDenied();
            }
        }
    }
}
