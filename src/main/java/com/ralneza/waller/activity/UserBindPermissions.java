package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import a.a.g;
import a.a.h;

// Runtime permission requests and result handling for UserBindActivity.
final class UserBindPermissions {

    /**
     * Codes 18 and 19 must stay distinct, because onPermissionResult separates camera and storage
     * results only by this value.
     */
    private static final int CAMERA_REQUEST_CODE = 18;
    private static final int STORAGE_REQUEST_CODE = 19;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private UserBindPermissions() {
    }

    /**
     * Runs takePhoto at once if the first check passes and shows the rationale if the second does.
     * Otherwise it requests with code 18.
     */
    static void requestCameraPermission(UserBindActivity activity) {
        if (h.a((Context) activity, CAMERA_PERMISSIONS)) {
            activity.takePhoto();
        } else if (h.a(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new CameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * Same order for storage: pickImageFromGallery, the rationale, or a request with code 19.
     */
    static void requestStoragePermission(UserBindActivity activity) {
        if (h.a((Context) activity, STORAGE_PERMISSIONS)) {
            activity.pickImageFromGallery();
        } else if (h.a(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new StorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Codes other than 18 and 19 fall to the default branch and are ignored.
     */
    static void onPermissionResult(
            UserBindActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Below M, a failed check is reported as a denial without reading grantResults.
                if (h.a(activity) < Build.VERSION_CODES.M
                        && !h.a((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (h.a(grantResults)) {
                    activity.takePhoto();
                } else {
                    // After a refusal, a false second check is reported as never-ask-again and a
                    // true one as a plain denial.
                    if (!h.a(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case STORAGE_REQUEST_CODE:
                if (h.a(activity) < Build.VERSION_CODES.M
                        && !h.a((Context) activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (h.a(grantResults)) {
                    activity.pickImageFromGallery();
                } else {
                    if (!h.a(activity, STORAGE_PERMISSIONS)) {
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
     * The weak reference stops a pending rationale from keeping the activity alive. Both methods
     * return without effect once it is collected.
     */
    private static final class StorageCallback implements g {

        private final WeakReference<UserBindActivity> activityRef;

        private StorageCallback(UserBindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Uses the same code as the direct request, so the answer reaches the same switch
            // branch.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void b() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Declining the rationale is a plain denial, never never-ask-again.
            activity.onStorageDenied();
        }
    }

    /**
     * Mirrors StorageCallback with the camera permission and code 18.
     */
    private static final class CameraCallback implements g {

        private final WeakReference<UserBindActivity> activityRef;

        private CameraCallback(UserBindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void b() {
            UserBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onCameraDenied();
        }
    }
}
