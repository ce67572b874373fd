package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Storage permission helper for EditPhotoActivity, request code 6. A grant, whether already held
 * or given later, ends in pickImage.
 */
final class EditPhotoPermissions {

    private static final int REQUEST_STORAGE = 6;

    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EditPhotoPermissions() {

    }

    static void requestStoragePermissions(EditPhotoActivity target) {
        // hasSelfPermissions checks the permissions; shouldShowRequestPermissionRationale asks whether to show a rationale
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            // Permission has already been granted
            target.pickImage();
        } else {
            // Storage permission has not been granted yet.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showRationale(new EditPhotoStorageCallback(target));
            } else {
                // Uses the same code as the rationale callback, so both paths reach the
                // REQUEST_STORAGE case.
                ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }
    }

    /**
     * Dispatches the result of a permission request.
     *
     * @param target the EditPhotoActivity that made the request.
     * @param requestCode the requestCode
     * @param grantResults results
     */
    static void onPermissionResult(EditPhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
                    // Target SDK below 23 and no permission, just end.
                    target.onPermissionDenied();
                    return;
                }

                if(PermissionUtils.verifyPermissions(grantResults)){
                    target.pickImage();
                }else {
                    // A refusal where shouldShowRequestPermissionRationale is false goes to onPermissionNeverAskAgain,
                    // otherwise to onPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                        target.onPermissionNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onPermissionDenied();
                    }
                }
                break;
        }
    }

    /**
     * The activity is held weakly so a pending rationale does not keep it alive. A collected
     * activity makes both callbacks no-ops.
     */
    private static final class EditPhotoStorageCallback implements PermissionRequest {

        private final WeakReference<EditPhotoActivity> activityRef;

        private EditPhotoStorageCallback(EditPhotoActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            EditPhotoActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }

        @Override
        public void cancel() {
            EditPhotoActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPermissionDenied();
            }
        }
    }
}
