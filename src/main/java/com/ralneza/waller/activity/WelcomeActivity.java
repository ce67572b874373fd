package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The launcher. It asks for the phone state first; once that is granted, a first run of this
 * version goes to the guide and a later one straight to the home screen.
 */
@RuntimePermissions
public class WelcomeActivity extends BaseAppCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onViewsReady() {
        WelcomePermissions.requestPhoneStatePermission(this);
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateGranted() {
        // The guide stores the version code when it is left, so it shows once per version.
        boolean guideSeen = AppUtils.getVersionCode(this).equals(AppPreferences.getHasExhi(this));
        startActivity(new Intent(this, guideSeen ? HomeActivity.class : GuideViewActivity.class));
        finish();
    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void showPhoneStateRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_phonestate_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateDenied() {
        Toast.makeText(this, R.string.permission_phonestate_denied, Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateNeverAskAgain() {
        Toast.makeText(this, R.string.permission_phonestate_never_askagain, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomePermissions.onPermissionResult(this, requestCode, grantResults);
    }
}
