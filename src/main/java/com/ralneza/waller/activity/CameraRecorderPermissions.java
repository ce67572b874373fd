package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission helpers for CameraRecorderActivity. Request codes 0 to 2 are routed back by
 * onPermissionResult; its switch ignores other codes.
 */
final class CameraRecorderPermissions {

    private static final int REQUEST_PHOTO_STORAGE = 0;
    private static final int REQUEST_VIDEO_STORAGE = 1;
    private static final int REQUEST_AUDIO = 2;

    private static final String[] PHOTO_STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] VIDEO_STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    private CameraRecorderPermissions() {
    }

    /**
     * Photo and video storage ask at once with no rationale step; only audio can show a rationale
     * first.
     */
    static void requestPhotoPermissions(CameraRecorderActivity target) {
        // hasSelfPermissions checks the permissions; shouldShowRequestPermissionRationale asks whether to show a rationale
        if (PermissionUtils.hasSelfPermissions((Context) target, PHOTO_STORAGE_PERMISSIONS)) {
            // Permission has already been granted
            target.openImagePicker();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(target, PHOTO_STORAGE_PERMISSIONS, REQUEST_PHOTO_STORAGE);
        }
    }

    static void requestVideoPermissions(CameraRecorderActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, VIDEO_STORAGE_PERMISSIONS)) {
            // Permission has already been granted
            target.openVideoPicker();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(target, VIDEO_STORAGE_PERMISSIONS, REQUEST_VIDEO_STORAGE);
        }
    }

    static void requestAudioPermissions(CameraRecorderActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, AUDIO_PERMISSIONS)) {
            // Audio permission has already been granted
            target.onRecordAudioGranted();
        } else {
            // When this check is true, the request waits for the rationale callback instead of
            // asking now.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, AUDIO_PERMISSIONS)) {
                // Audio permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(target, AUDIO_PERMISSIONS, REQUEST_AUDIO);
            }else {
                // Explain the request before asking again.
                target.showRecordAudioRationale(new CameraPermissionCallback(target));
            }
        }
    }

    /**
     * Dispatches the result of a permission request.
     *
     * @param target the CameraRecorderActivity that made the request.
     * @param requestCode the requestCode
     * @param grantResults results
     */
    static void onPermissionResult(CameraRecorderActivity target, int requestCode, int[] grantResults) {
        // Storage results open a picker only on success. A refused storage request calls nothing
        // back on the activity.
        switch (requestCode) {
            case REQUEST_PHOTO_STORAGE:
                // Below target SDK 23 the permission itself is checked as well
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M
                        || PermissionUtils.hasSelfPermissions((Context) target, PHOTO_STORAGE_PERMISSIONS))
                        && PermissionUtils.verifyPermissions(grantResults)) {
                    target.openImagePicker();
                }
                break;
            case REQUEST_VIDEO_STORAGE:
                // Below target SDK 23 the permission itself is checked as well
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M
                        || PermissionUtils.hasSelfPermissions((Context) target, VIDEO_STORAGE_PERMISSIONS))
                        && PermissionUtils.verifyPermissions(grantResults)) {
                    target.openVideoPicker();
                }
                break;
            case REQUEST_AUDIO:{
                // Compared with Build.VERSION_CODES.M (23). When this check fails, the result
                // counts as denied without reading grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M
                        || PermissionUtils.hasSelfPermissions((Context) target, AUDIO_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.onRecordAudioGranted();
                    } else {
                        // A refusal where shouldShowRequestPermissionRationale is false goes to never-ask-again,
                        // otherwise to plain denial.
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, AUDIO_PERMISSIONS)) {
                            target.onRecordAudioNeverAskAgain();
                        }else {
                            // Permission request was denied.
                            target.onRecordAudioDenied();
                        }
                    }
                }else {
                    target.onRecordAudioDenied();
                }
                break;
            }
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep it alive. If it has been
     * collected, both callbacks do nothing. proceed() repeats the audio request with REQUEST_AUDIO so
     * the answer reaches the same case; cancel() reports denial.
     */
    private static final class CameraPermissionCallback implements PermissionRequest {

        private final WeakReference<CameraRecorderActivity> activityRef;

        private CameraPermissionCallback(CameraRecorderActivity camera) {
            activityRef = new WeakReference<>(camera);
        }

        @Override
        public void proceed() {
            CameraRecorderActivity activity = activityRef.get();
            if (activity != null) {
                // Request the audio permissions after explanation
                ActivityCompat.requestPermissions(activity, AUDIO_PERMISSIONS,
                        REQUEST_AUDIO);
            }
        }

        @Override
        public void cancel() {
            CameraRecorderActivity activity = activityRef.get();
            if (activity != null) {
                activity.onRecordAudioDenied();
            }
        }
    }
}
