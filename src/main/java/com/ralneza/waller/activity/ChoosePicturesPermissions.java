package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission helpers for ChoosePicturesActivity, with request codes 3 to 5. Photo and video ask
 * for the same CAMERA permission but use separate codes, so the result resumes the right action:
 * openCamera or openCameraIfRoom.
 */
final class ChoosePicturesPermissions {

    private static final int REQUEST_CAMERA_PHOTO = 3;
    private static final String[] CAMERA_PHOTO_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private static final int REQUEST_CAMERA_VIDEO = 4;
    private static final String[] CAMERA_VIDEO_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private static final int REQUEST_STORAGE = 5;
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ChoosePicturesPermissions() {

    }

    /**
     * Three outcomes. If the permission is already held, the action runs now. When shouldShowRequestPermissionRationale(target,
     * ...) is true, a rationale is shown and the request waits for its callback. Otherwise the
     * system request is made directly.
     */
    static void requestPhotoPermissions(ChoosePicturesActivity target) {
        // hasSelfPermissions checks the permissions; shouldShowRequestPermissionRationale asks whether to show a rationale
        if (PermissionUtils.hasSelfPermissions((Context) target, CAMERA_PHOTO_PERMISSIONS)) {
            // Camera permission has already been granted
            target.openCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PHOTO_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showCameraRationale(new ChoosePicturesPhotoCameraCallback(target));
            } else {
                // Camera permission is not available. Requesting it directly.
                ActivityCompat.requestPermissions(target, CAMERA_PHOTO_PERMISSIONS, REQUEST_CAMERA_PHOTO);
            }
        }
    }

    static void requestVideoPermissions(ChoosePicturesActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, CAMERA_VIDEO_PERMISSIONS)) {
            // Camera permission has already been granted
            target.openCameraIfRoom();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_VIDEO_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showCameraRationale(new ChoosePicturesVideoCameraCallback(target));
            } else {
                // Camera permission is not available. Requesting it directly.
                ActivityCompat.requestPermissions(target, CAMERA_VIDEO_PERMISSIONS, REQUEST_CAMERA_VIDEO);
            }
        }
    }

    static void requestStoragePermissions(ChoosePicturesActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)) {
            // Permission has already been granted
            target.openAlbumWithPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showStorageRationale(new ChoosePicturesStorageCallback(target));
            } else {
                // Storage permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }
    }

    /**
     * Each case follows the same order: the version check with early denial, then grantResults,
     * then telling never-ask-again from plain denial.
     */
    static void onPermissionResult(ChoosePicturesActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Below Build.VERSION_CODES.M (23), a missing permission ends as denied without
            // looking at grantResults. The return leaves the method, so no break is needed.
            case REQUEST_CAMERA_PHOTO:
                // Below target SDK 23 the permission itself is checked first
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, CAMERA_PHOTO_PERMISSIONS)){
                    target.onCameraDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else {
                    // A refusal where shouldShowRequestPermissionRationale is false goes to never-ask-again; the
                    // activity decides what to show.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PHOTO_PERMISSIONS)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_CAMERA_VIDEO:
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, CAMERA_VIDEO_PERMISSIONS)){
                    target.onCameraDenied();
                    return;
                }
                // Request for camera permission.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCameraIfRoom();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_VIDEO_PERMISSIONS)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_STORAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) target, STORAGE_PERMISSIONS)){
                    target.onStorageDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAlbumWithPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onStorageDenied();
                    }
                }
        }
    }

    /**
     * Rationale callback for storage. The activity is held weakly so the dialog does not keep it
     * alive; once it is collected, the callbacks do nothing. proceed() repeats the request with
     * REQUEST_STORAGE so the answer comes back through onPermissionResult.
     */
    private static final class ChoosePicturesStorageCallback implements PermissionRequest {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesStorageCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }

        @Override
        public void cancel() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStorageDenied();
            }
        }
    }

    /**
     * Video camera counterpart of the storage callback; cancel() reports onCameraDenied.
     */
    private static final class ChoosePicturesVideoCameraCallback implements PermissionRequest {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesVideoCameraCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        CAMERA_VIDEO_PERMISSIONS, REQUEST_CAMERA_VIDEO);
            }
        }

        @Override
        public void cancel() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraDenied();
            }
        }
    }

    /**
     * Photo camera counterpart; proceed() reuses REQUEST_CAMERA_PHOTO so a grant ends in openCamera.
     */
    private static final class ChoosePicturesPhotoCameraCallback implements PermissionRequest {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesPhotoCameraCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        CAMERA_PHOTO_PERMISSIONS, REQUEST_CAMERA_PHOTO);
            }
        }

        @Override
        public void cancel() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraDenied();
            }
        }
    }
}
