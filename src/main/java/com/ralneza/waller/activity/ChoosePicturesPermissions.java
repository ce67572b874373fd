package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import a.a.g;
import a.a.h;

/**
 * Permission helpers for ChoosePicturesActivity, with request codes 3 to 5. Photo and video ask
 * for the same CAMERA permission but use separate codes, so the result resumes the right action:
 * takePhoto or openCameraIfRoom.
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
     * Three outcomes. If the permission is already held, the action runs now. When h.a(target,
     * ...) is true, a rationale is shown and the request waits for its callback. Otherwise the
     * system request is made directly.
     */
    static void requestPhotoPermissions(ChoosePicturesActivity target) {
        // h.a(Context, String[]) checks the permissions; h.a(Activity, String[]) asks whether to show a rationale
        if (h.a((Context) target, CAMERA_PHOTO_PERMISSIONS)) {
            // Camera permission has already been granted
            target.takePhoto();
        } else {
            if (h.a(target, CAMERA_PHOTO_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showCameraRationale(new ChoosePicturesPhotoCameraCallback(target));
            } else {
                // Camera permission is not available. Requesting it directly.
                ActivityCompat.requestPermissions(target, CAMERA_PHOTO_PERMISSIONS, REQUEST_CAMERA_PHOTO);
            }
        }
    }

    static void requestVideoPermissions(ChoosePicturesActivity target) {
        if (h.a((Context) target, CAMERA_VIDEO_PERMISSIONS)) {
            // Camera permission has already been granted
            target.openCameraIfRoom();
        } else {
            if (h.a(target, CAMERA_VIDEO_PERMISSIONS)) {
                // Explain the request before asking again.
                target.showCameraRationale(new ChoosePicturesVideoCameraCallback(target));
            } else {
                // Camera permission is not available. Requesting it directly.
                ActivityCompat.requestPermissions(target, CAMERA_VIDEO_PERMISSIONS, REQUEST_CAMERA_VIDEO);
            }
        }
    }

    static void requestStoragePermissions(ChoosePicturesActivity target) {
        if (h.a((Context) target, STORAGE_PERMISSIONS)) {
            // Permission has already been granted
            target.openAlbumWithPermission();
        } else {
            if (h.a(target, STORAGE_PERMISSIONS)) {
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
                if (h.a(target) < Build.VERSION_CODES.M
                        && !h.a((Context) target, CAMERA_PHOTO_PERMISSIONS)){
                    target.onCameraDenied();
                    return;
                }
                if (h.a(grantResults)) {
                    target.takePhoto();
                } else {
                    // A refusal where h.a(target, ...) is false goes to never-ask-again; the
                    // activity decides what to show.
                    if (!h.a(target, CAMERA_PHOTO_PERMISSIONS)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_CAMERA_VIDEO:
                if (h.a(target) < Build.VERSION_CODES.M
                        && !h.a((Context) target, CAMERA_VIDEO_PERMISSIONS)){
                    target.onCameraDenied();
                    return;
                }
                // Request for camera permission.
                if (h.a(grantResults)) {
                    target.openCameraIfRoom();
                } else {
                    if (!h.a(target, CAMERA_VIDEO_PERMISSIONS)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        // Permission request was denied.
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_STORAGE:
                if (h.a(target) < Build.VERSION_CODES.M
                        && !h.a((Context) target, STORAGE_PERMISSIONS)){
                    target.onStorageDenied();
                    return;
                }
                if (h.a(grantResults)) {
                    target.openAlbumWithPermission();
                } else {
                    if (!h.a(target, STORAGE_PERMISSIONS)) {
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
     * alive; once it is collected, the callbacks do nothing. a() repeats the request with
     * REQUEST_STORAGE so the answer comes back through onPermissionResult.
     */
    private static final class ChoosePicturesStorageCallback implements g {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesStorageCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void a() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }

        @Override
        public void b() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStorageDenied();
            }
        }
    }

    /**
     * Video camera counterpart of the storage callback; b() reports onCameraDenied.
     */
    private static final class ChoosePicturesVideoCameraCallback implements g {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesVideoCameraCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void a() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        CAMERA_VIDEO_PERMISSIONS, REQUEST_CAMERA_VIDEO);
            }
        }

        @Override
        public void b() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraDenied();
            }
        }
    }

    /**
     * Photo camera counterpart; a() reuses REQUEST_CAMERA_PHOTO so a grant ends in takePhoto.
     */
    private static final class ChoosePicturesPhotoCameraCallback implements g {

        private final WeakReference<ChoosePicturesActivity> activityRef;

        private ChoosePicturesPhotoCameraCallback(ChoosePicturesActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void a() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        CAMERA_PHOTO_PERMISSIONS, REQUEST_CAMERA_PHOTO);
            }
        }

        @Override
        public void b() {
            ChoosePicturesActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraDenied();
            }
        }
    }
}
