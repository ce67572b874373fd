/*
 * Lets the user change the account password with an SMS code. The code button checks for a network
 * and a valid phone number, then runs SmsCodeRequest on the shared application executor. The
 * commit button checks all fields with checkInputs, then the network, then runs
 * ModifyPasswordRequest the same way. Both requests report back through handler: msg.what is the
 * code given to the request, arg1 of 0 means success, and on failure obj carries the text shown to
 * the user.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.network.ModifyPasswordRequest;
import com.ralneza.waller.network.SmsCodeRequest;
import com.ralneza.waller.utils.InputValidator;
import com.ralneza.waller.utils.NetworkUtils;

/**
 * 修改密码
 */
public class UserModifyPwdActivity extends BaseAppCompatActivity implements View.OnClickListener  {

    /**
     * Each request gets one of these codes and sends it back as msg.what, so the two values must
     * stay distinct for handler to tell the replies apart.
     */
    private static final int MSG_AUTHCODE = 1;
    public static final int MSG_MODIFY_PWD = 2;
    private EditText phoneInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private EditText authcodeInput;
    private TextView emailRemind;
    private Button getAuthcodeButton;
    private Button commitButton;
    /**
     * Taken from the "login_username" intent extra. It stays null when the extra is absent and is
     * sent unchanged with the SMS code request.
     */
    private String loginUsername;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initViews() {
        loginUsername = getIntent().getStringExtra("login_username");
    }

    @Override
    protected void initData() {
        // initListeners sets listeners on these fields, so they must be looked up before it runs.
        initToolbar(getString(R.string.modify_pwd_get_authcode));
        phoneInput = (EditText) findViewById(R.id.modify_pwd_phone_input);
        newPwdInput = (EditText) findViewById(R.id.modify_pwd_create_input);
        confirmPwdInput = (EditText) findViewById(R.id.modify_pwd_confirm_input);
        authcodeInput = (EditText) findViewById(R.id.modify_pwd_authcode_input);
        emailRemind = (TextView) findViewById(R.id.modify_pwd_email_remind);
        getAuthcodeButton = (Button) findViewById(R.id.modify_pwd_get_authcode_btn);
        commitButton = (Button) findViewById(R.id.modify_pwd_commit);
    }

    @Override
    protected void initListeners() {
        emailRemind.setOnClickListener(this);
        getAuthcodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_pwd_get_authcode_btn:
                // This is final because the Runnable reads it later on an executor thread.
                final String phone = phoneInput.getText().toString();
                // The network is checked before the number, so with no connection the user sees
                // only the network toast and the number is not validated.
                if (NetworkUtils.isAnyNetworkConnected(UserModifyPwdActivity.this)) {
                    if (InputValidator.validateTelNumber(UserModifyPwdActivity.this, phone)) {// 验证手机
                        // The request runs off the UI thread. Its reply reaches handler as
                        // MSG_AUTHCODE.
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                SmsCodeRequest request = new SmsCodeRequest(UserModifyPwdActivity.this, handler, MSG_AUTHCODE);
                                request.requestSmsCode(UserModifyPwdActivity.this, loginUsername, phone, 1);
                            }
                        });
                        // The label changes as soon as the request is queued, not when the server
                        // answers.
                        getAuthcodeButton.setText(R.string.user_system_reget_authcode);
                    }
                } else {
                    showToast(R.string.network_not_available);
                }
                break;
            case R.id.modify_pwd_email_remind:
                startActivity(new Intent(UserModifyPwdActivity.this, UserEmailHelpActivity.class));
                break;
            case R.id.modify_pwd_commit:
                final String phoneNumber = phoneInput.getText().toString();
                final String authCode = authcodeInput.getText().toString();
                final String newPassword = newPwdInput.getText().toString();
                String confirmPassword = confirmPwdInput.getText().toString();
                // checkInputs shows its own toast when it fails, so nothing more is done here on
                // false.
                if (checkInputs(phoneNumber, authCode, newPassword, confirmPassword)) {
                    // Here the order is reversed: the fields are checked first and the network
                    // second.
                    if(NetworkUtils.isAnyNetworkConnected(UserModifyPwdActivity.this)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ModifyPasswordRequest request = new ModifyPasswordRequest(UserModifyPwdActivity.this, handler, MSG_MODIFY_PWD);
                                request.submitPasswordChange(UserModifyPwdActivity.this, phoneNumber, authCode, newPassword);
                            }
                        });
                    }  else {
                        showToast(R.string.network_not_available);
                    }
                }
                break;
        }
    }

    public Handler handler = new Handler() {
        // Created with no Looper argument, so it uses the looper of the thread that builds the
        // activity. The executor threads deliver their replies here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_AUTHCODE:
                    // For the code request only failures show anything. A reply with arg1 of 0
                    // does nothing on screen.
                    if (msg.arg1 != 0) {
                        showToastText(msg.obj.toString());
                    }
                    break;
                case MSG_MODIFY_PWD:
                    // On success the screen shows a toast and closes. On failure it stays open
                    // with the server text.
                    if (msg.arg1 == 0) {
                        showToast(R.string.modify_pwd_success);
                        finish();
                    } else {
                        showToastText(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast is shown.
     * For example, an empty phone field together with mismatched passwords gives only the
     * phone-empty toast. The phone format is not validated on this path, and the code is only
     * checked for being non-empty.
     */
    private boolean checkInputs(String phoneNumber, String authcode, String newPassword, String confirmPassword) {
        boolean result = false;
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            showToast(R.string.user_system_telnumber_empty);
        } else if (authcode == null || authcode.isEmpty()) {
            showToast(R.string.user_system_authcode_empty);
        } else if (newPassword == null || newPassword.isEmpty()) {
            showToast(R.string.user_system_password_empty);
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(R.string.modify_pwd_two_dif);
        } else {
            result = true;
        }
        return result;
    }

}
