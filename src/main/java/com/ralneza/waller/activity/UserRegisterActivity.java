/*
 * Registers a new account, but only while READ_PHONE_STATE is held. onClick validates the
 * username, password and confirmation and checks for a network. It then stores the values in
 * pendingUsername and pendingPassword and asks UserRegisterPermissions to obtain the permission.
 * Once the permission is granted, execute2 sends SimpleRegisterRequest on the application
 * executor. handler reads the pending values again after a successful reply and passes them to
 * UserBindActivity. Permission results must be forwarded in onRequestPermissionsResult, or neither
 * execute2 nor the denial callbacks run.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.network.SimpleRegisterRequest;
import com.ralneza.waller.utils.InputValidator;
import com.ralneza.waller.utils.NetworkUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 注册
 */
@RuntimePermissions
public class UserRegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * SimpleRegisterRequest sends this back as msg.what, and handler matches on it.
     */
    private static final int MSG_REGISTER = 1;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPwdInput;
    private Button registerButton;
    /**
     * These are set only after validation and the network check pass. A second tap overwrites
     * them, so execute2 and handler always see the last values submitted.
     */
    private String pendingUsername;
    private String pendingPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.register_activity_title));
        // initListeners needs registerButton, so the lookups must happen before it runs.
        usernameInput = (EditText) findViewById(R.id.register_user_name_input);
        passwordInput = (EditText) findViewById(R.id.register_create_password_input);
        confirmPwdInput = (EditText) findViewById(R.id.register_confirm_password_input);
        registerButton = (Button) findViewById(R.id.register_done);

    }
    @Override
    protected void initListeners() {
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_done:
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmPwdInput.getText().toString();
                // validateInputs shows its own message on failure.
                if (validateInputs(username, password, confirmPassword)) {
                    if (NetworkUtils.isAnyNetworkConnected(this)) {
                        pendingUsername = username;
                        pendingPassword = password;
                        // Registration is started through UserRegisterPermissions rather
                        // than by calling execute2 directly; execute2 carries the READ_PHONE_STATE
                        // annotation.
                        UserRegisterPermissions.requestPhoneStatePermission(UserRegisterActivity.this);
                    } else {
                        showToast(R.string.network_not_available);
                    }
                }
                break;
        }
    }

    /**
     * The permission library calls this after the permission is granted. The permission check is
     * done by that library, not by this method.
     */
    @NeedsPermission("android.permission.READ_PHONE_STATE")
    public void execute2() {
        // The values validated in onClick are captured here, so later edits to the fields are not sent.
        final String username = pendingUsername;
        final String password = pendingPassword;
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The request runs off the UI thread and reports back through handler with
                // MSG_REGISTER.
                SimpleRegisterRequest request = new SimpleRegisterRequest(UserRegisterActivity.this, handler, MSG_REGISTER);
                request.registerSimple(UserRegisterActivity.this, username, password);
            }
        });
    }

    @OnShowRationale("android.permission.READ_PHONE_STATE")
    public void showPhoneStateRationale(PermissionRequest callback) {
        showPermissionDialog(R.string.permission_phonestate_rationale, callback);
    }

    @OnPermissionDenied("android.permission.READ_PHONE_STATE")
    public void onPhoneStateDenied() {
        Toast.makeText(this, R.string.permission_phonestate_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.READ_PHONE_STATE")
    public void onPhoneStateNeverAskAgain() {
        Toast.makeText(this, R.string.permission_phonestate_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // forward the result to the permission dispatcher
        UserRegisterPermissions.onPermissionResult(UserRegisterActivity.this, requestCode, grantResults);
    }

    /**
     * The username validator runs first. Because of &&, the password is not validated when the
     * username fails. Each validator shows its own message. The mismatch toast appears only when
     * both validators pass.
     */
    private boolean validateInputs(String username, String password, String confirmPassword) {
        boolean result = false;
        // validatePassword has already passed when equals is called, so password is treated as
        // non-null there.
        if(InputValidator.validateUsername(this, username) && InputValidator.validatePassword(this, password)){
            if(!password.equals(confirmPassword)){
                showToast(R.string.user_system_password_dif);
            } else {
                result = true;
            }
        }
        return result;
    }

    // Create handler to handle incoming messages when network thread complete its work.
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_REGISTER:
                    // On success, the screen is replaced by UserBindActivity and this activity
                    // finishes, so Back does not return to the form.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(UserRegisterActivity.this, UserBindActivity.class);
                        // The registered credentials are passed to UserBindActivity with isfrom 0.
                        intent.putExtra("username", pendingUsername);
                        intent.putExtra("password", pendingPassword);
                        intent.putExtra("isfrom", 0);
                        startActivity(intent);
                        finish();
                    } else {
                        // On failure the form stays filled in and shows the server text from obj.
                        showToastText(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
