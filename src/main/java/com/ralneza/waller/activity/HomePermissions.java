/*
 * Routes the home screen's four runtime permission requests, covering camera and storage with two
 * entry points each, so that a grant runs the right HomeActivity action. Each request method
 * either runs the action at once, shows a rationale with a callback, or asks the system under its
 * own request code. The system's answer must come back through onPermissionResult with that code,
 * which picks the granted action, a denial or a never-ask-again notice. The four callback classes
 * hold the activity weakly and, on proceed, re-issue the same request code so the answer lands in
 * the matching case.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for HomeActivity.
final class HomePermissions {

    /**
     * Each entry point gets its own code, even where two ask for the same permission, so
     * onPermissionResult can tell them apart; for example a camera grant under code 10 runs
     * takePhoto while one under code 9 runs openCamera.
     */
    private static final int CAMERA_REQUEST_CODE = 9;
    private static final int ALT_CAMERA_REQUEST_CODE = 10;
    private static final int STORAGE_REQUEST_CODE = 11;
    private static final int ALT_STORAGE_REQUEST_CODE = 12;

    /**
     * Every array holds a single permission, and the Alt arrays repeat their pair's content; each
     * path names its own array in every check and request.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] ALT_CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] ALT_STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Not instantiable, since only the static methods are used.
     */
    private HomePermissions() {
    }

    /**
     * The outcome is openCamera now if the permission is held, a rationale whose CameraCallback
     * asks again with code 9 if one is due, and otherwise a direct system request whose answer
     * returns through onPermissionResult.
     */
    static void requestCameraPermission(HomeActivity activity) {
        // hasSelfPermissions asks whether the permission is held and the next branch whether a
        // rationale is due, so these are two distinct checks.
        if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.openCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            // The rationale UI decides between proceed and cancel on the callback; nothing is
            // requested until it does.
            activity.showCameraRationale(new CameraCallback(activity));
        } else ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * Same three-way flow as the camera request, but the granted action is takePhoto and the code
     * is 10, so the answer reaches the ALT_CAMERA case.
     */
    static void requestAltCameraPermission(HomeActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, ALT_CAMERA_PERMISSIONS)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, ALT_CAMERA_PERMISSIONS)) {
            // Reuses the camera rationale; only the callback differs, so proceeding requests under
            // code 10 instead of 9.
            activity.showCameraRationale(new AltCameraCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, ALT_CAMERA_PERMISSIONS, ALT_CAMERA_REQUEST_CODE);
    }

    /**
     * A held storage permission opens the picture chooser at once; otherwise it shows the
     * rationale or requests with code 11.
     */
    static void requestStoragePermission(HomeActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            activity.openPictureChooser();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new StorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    /**
     * The storage counterpart of the Alt camera path, running openImagePicker when held and using
     * code 12 otherwise.
     */
    static void requestAltStoragePermission(HomeActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, ALT_STORAGE_PERMISSIONS)) {
            activity.openImagePicker();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, ALT_STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new AltStorageCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, ALT_STORAGE_PERMISSIONS, ALT_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Each case mirrors one request method. Codes other than 9 to 12 reach default and do nothing,
     * so a result only has an effect when the activity passes in the code it received unchanged.
     */
    static void onPermissionResult(
            HomeActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // When the target SDK is below M and the permission check fails, the result is
                // reported as a denial without reading grantResults.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCamera();
                } else {
                    // After a refusal, a false rationale answer means the user asked not to be
                    // prompted again, so the activity is sent onCameraNeverAskAgain instead of
                    // onCameraDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case ALT_CAMERA_REQUEST_CODE:
                // Same pre-M rule as code 9: below M the held state decides a denial, and
                // grantResults is not consulted.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, ALT_CAMERA_PERMISSIONS)) {
                    activity.onCameraDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // This case differs from code 9 only in its granted action; both denial
                    // callbacks are shared with the main camera path.
                    activity.takePhoto();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, ALT_CAMERA_PERMISSIONS)) {
                        activity.onCameraNeverAskAgain();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            case STORAGE_REQUEST_CODE:
                // Storage result under code 11: openPictureChooser on a grant, and
                // onStorageNeverAskAgain or onStorageDenied depending on the rationale check after
                // a refusal.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openPictureChooser();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                        activity.onStorageNeverAskAgain();
                    } else {
                        activity.onStorageDenied();
                    }
                }
                break;
            // Same storage logic as code 11, except that a grant runs openImagePicker.
            case ALT_STORAGE_REQUEST_CODE:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, ALT_STORAGE_PERMISSIONS)) {
                    activity.onStorageDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openImagePicker();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, ALT_STORAGE_PERMISSIONS)) {
                        activity.onStorageNeverAskAgain();
                    } else {
                        activity.onStorageDenied();
                    }
                }
                break;
            // Any other request code is left without effect.
            default:
                break;
        }
    }

    /**
     * Handed to showStorageRationale by requestAltStoragePermission. proceed asks the system with
     * code 12, and cancel reports a denial.
     */
    private static final class AltStorageCallback implements PermissionRequest {

        /**
         * The weak link keeps a pending rationale from holding the activity in memory.
         */
        private final WeakReference<HomeActivity> activityRef;

        private AltStorageCallback(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // get yields null once the activity has been collected, and both methods then return
            // without doing anything.
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Reusing code 12 sends the answer to the ALT_STORAGE case, which opens the image
            // picker on a grant.
            ActivityCompat.requestPermissions(activity, ALT_STORAGE_PERMISSIONS,
                    ALT_STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Declining the rationale is reported as a plain denial, never as never-ask-again.
            activity.onStorageDenied();
        }
    }

    /**
     * The rationale callback for the main storage path; its request uses code 11, so a later grant
     * opens the picture chooser.
     */
    private static final class StorageCallback implements PermissionRequest {

        private final WeakReference<HomeActivity> activityRef;

        private StorageCallback(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 11 routes the answer back to the STORAGE case of onPermissionResult.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onStorageDenied();
        }
    }

    /**
     * The rationale callback for the Alt camera path; it mirrors AltStorageCallback with the
     * camera permission and code 10.
     */
    private static final class AltCameraCallback implements PermissionRequest {

        private final WeakReference<HomeActivity> activityRef;

        private AltCameraCallback(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 10 makes a later grant run takePhoto rather than openCamera.
            ActivityCompat.requestPermissions(activity, ALT_CAMERA_PERMISSIONS,
                    ALT_CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onCameraDenied();
        }
    }

    /**
     * The rationale callback for the main camera path, built by requestCameraPermission.
     */
    private static final class CameraCallback implements PermissionRequest {

        private final WeakReference<HomeActivity> activityRef;

        private CameraCallback(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 9 brings the answer to the CAMERA case, which runs openCamera on a grant.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The same denial callback as the Alt path, so the activity cannot tell which entry
            // point was declined.
            activity.onCameraDenied();
        }
    }
}
