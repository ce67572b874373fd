/*
 * Requests the phone-state permission for UserRegisterActivity and runs execute2 once it is held.
 * requestPhoneStatePermission acts at once, shows a rationale with a weakly held callback, or asks
 * the system under code 23. onPermissionResult must be given the activity's permission result with
 * that code; it runs execute2 on a grant and otherwise calls onPhoneStateDenied or
 * onPhoneStateNeverAskAgain. proceed on the callback repeats the request with code 23, so that
 * answer takes the same path.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Runtime permission requests and result handling for UserRegisterActivity.
final class UserRegisterPermissions {

    /**
     * The only code handled here; onPermissionResult ignores any other.
     */
    private static final int PHONE_STATE_REQUEST_CODE = 23;

    private static final String[] PHONE_STATE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Not instantiable, since only the static methods are used.
     */
    private UserRegisterPermissions() {
    }

    /**
     * Runs execute2 at once if the first check passes and shows the rationale if the
     * second does. Otherwise it requests with code 23.
     */
    static void requestPhoneStatePermission(UserRegisterActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, PHONE_STATE_PERMISSIONS)) {
            activity.execute2();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
            activity.showPhoneStateRationale(new PhoneStateCallback(activity));
        } else
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS,
                    PHONE_STATE_REQUEST_CODE);
    }

    /**
     * The activity must pass the code it received; codes other than 23 reach default and do
     * nothing.
     */
    static void onPermissionResult(
            UserRegisterActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PHONE_STATE_REQUEST_CODE:
                // Below target SDK M, a permission that is not held is treated as denied and
                // grantResults is not read.
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions((Context) activity, PHONE_STATE_PERMISSIONS)) {
                    activity.onPhoneStateDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.execute2();
                } else {
                    // After a refusal, a false rationale answer means the user asked not to be
                    // prompted again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
                        activity.onPhoneStateNeverAskAgain();
                    } else {
                        activity.onPhoneStateDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to showPhoneStateRationale; proceed requests with code 23 and cancel reports
     * onPhoneStateDenied.
     */
    private static final class PhoneStateCallback implements PermissionRequest {

        private final WeakReference<UserRegisterActivity> activityRef;

        private PhoneStateCallback(UserRegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // If the activity has been collected, get returns null and nothing happens.
            UserRegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Code 23 brings the answer back to the PHONE_STATE case of onPermissionResult.
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS,
                    PHONE_STATE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserRegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onPhoneStateDenied();
        }
    }
}
