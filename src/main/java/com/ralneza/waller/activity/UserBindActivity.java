/*
 * Runs the phone-binding step that follows registration, or binding alone, and can continue into
 * choosing an avatar and logging in. Each network call runs on the shared MagicApplication
 * executor and reports back to messageHandler3 with one of the MSG_ codes, where arg1 0 means
 * success and otherwise obj carries text to show. In the register flow a successful bind or a
 * refusal opens RegisterSuccessDialog. From there the user can pick a photo by camera or gallery,
 * which is cropped and uploaded, or log in directly. Login then fetches the profile, stores it in
 * AppPreferences and finishes. Binding alone stores the phone, shows a toast and finishes.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.network.AvatarUploadRequest;
import com.ralneza.waller.network.BindPhoneRequest;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.SmsCodeRequest;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.ImageUtils;
import com.ralneza.waller.utils.InputValidator;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.ActionCallback;
import com.ralneza.waller.view.CreateUserIconDialog;
import com.ralneza.waller.view.RegisterSuccessDialog;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations below mark each method's role for UserBindPermissions: the method
 * that needs the permission, the rationale handler, and the denied and never-ask-again handlers.
 */
@RuntimePermissions
public class UserBindActivity extends BaseAppCompatActivity implements View.OnClickListener,
        CreateUserIconDialog.UserIconListener, RegisterSuccessDialog.OnRegisterSuccessListener, ActionCallback {

    /**
     * Each code is handed to a request object together with messageHandler3, and the handler
     * switches on it to decide the next step.
     */
    private static final int MSG_BIND_PHONE = 1;
    private static final int MSG_REQUEST_AUTHCODE = 2;
    private static final int MSG_REGISTER = 3;
    private static final int MSG_UPLOAD_ICON = 4;
    private static final int MSG_LOAD_USER_INFO = 5;

    private EditText phoneInput;
    private EditText authCodeInput;
    private Button getAuthCodeButton;
    private Button refuseButton;
    private Button doneButton;
    private Button singleDoneButton;

    private String userName;
    private String password;
    private int fromSource; //0 from register; 1 bind only
    /**
     * Replaced by the worker thread in loadUserInfo and read on the main thread when
     * MSG_LOAD_USER_INFO arrives.
     */
    private OnlineUserInfo userInfo = new OnlineUserInfo(); //当前用户信息
    /**
     * Set just before the bind request is queued, so the phone field can change while the request
     * is in flight.
     */
    private String bindingPhone;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initViews() {
        // The username and password are kept only for the later password login in
        // submitRegistration.
        userName = this.getIntent().getStringExtra("username");
        password = this.getIntent().getStringExtra("password");
        // If the extra is missing, the value defaults to 0, which selects the register flow.
        fromSource = this.getIntent().getIntExtra("isfrom", 0);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.user_system_bind_confirm));

        phoneInput = (EditText) findViewById(R.id.bind_phone_input);
        authCodeInput = (EditText) findViewById(R.id.bind_authcode_input);
        getAuthCodeButton = (Button) findViewById(R.id.bind_get_authcode);
        refuseButton = (Button) findViewById(R.id.bind_refuse);
        doneButton = (Button) findViewById(R.id.bind_done);
        LinearLayout layout = (LinearLayout) findViewById(R.id.bind_button_layout);
        singleDoneButton = (Button) findViewById(R.id.bind_single_done);

        // In bind-only mode the single done button replaces the refuse/done row. INVISIBLE keeps
        // the row's layout space, unlike GONE.
        if (fromSource == 1) {
            singleDoneButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        getAuthCodeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        singleDoneButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_get_authcode:
                final String phone = phoneInput.getText().toString();
                // With no network the method returns here, so the button label below is left
                // unchanged.
                if (!NetworkUtils.isAnyNetworkConnected(UserBindActivity.this)) {
                    showToast(R.string.network_not_available);
                    return;
                }

                // The SMS request is queued only when validateTelNumber accepts the number; its
                // result comes back as MSG_REQUEST_AUTHCODE.
                if (InputValidator.validateTelNumber(UserBindActivity.this, phone)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new SmsCodeRequest(UserBindActivity.this, messageHandler3, MSG_REQUEST_AUTHCODE).
                                    requestSmsCode(UserBindActivity.this, "", phone, 3);
                        }
                    });
                }
                // This runs whether or not the number passed validation, so a rejected number
                // still switches the label to its re-get text.
                getAuthCodeButton.setText(R.string.user_system_reget_authcode);
                break;

            case R.id.bind_refuse:
                // Refusing skips binding and opens the same dialog a successful bind opens in the
                // register flow.
                RegisterSuccessDialog registerSuccessDialog = new RegisterSuccessDialog();
                registerSuccessDialog.show(getFragmentManager(), "registerSuccessDialog");
                break;

            case R.id.bind_done:
            // Both done buttons take the same path; fromSource decides what happens after success.
            case R.id.bind_single_done:
                final String phone2 = phoneInput.getText().toString();
                String authCode = authCodeInput.getText().toString();
                // Only emptiness is checked here; the phone's format is not validated on this
                // path.
                if (validateInput(phone2, authCode)) {
                    bindPhone(phone2, authCode);
                }
                break;

            default:
                break;
        }

    }

    private void bindPhone(final String phone, final String authCode) {
        // The bind request is sent with a null token.
        final String bindToken = null;
        if (NetworkUtils.isAnyNetworkConnected(UserBindActivity.this)) {
            bindingPhone = phone;
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new BindPhoneRequest(UserBindActivity.this, messageHandler3, MSG_BIND_PHONE).
                            bindPhone(UserBindActivity.this, phone, bindToken, authCode);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Returns true only when both fields are non-empty. The phone is checked first, so only one
     * toast appears: for "" and "1234" the empty-number message is shown.
     */
    private boolean validateInput(String telNumber, String authcode) {
        boolean result = false;

        if (null == telNumber || telNumber.isEmpty()) {
            showToast(R.string.user_system_telnumber_empty);
        } else if (null == authcode || authcode.isEmpty()){
            showToast(R.string.user_system_authcode_empty);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 处理裁剪、拍照和相册选择的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1002 is the crop result. Both the path and the File point at
        // USER_ICON_DIR/usericon. If that file does not exist after a successful crop, nothing
        // happens.
        if (requestCode == 1002) { // 裁剪
            if (resultCode == RESULT_OK) {
                String uploadIconPath = MagicFingerResources.USER_ICON_DIR + File.separator + "usericon";
                File file = new File(MagicFingerResources.USER_ICON_DIR, "usericon");
                if (file.exists()) {
                    if (NetworkUtils.isAnyNetworkConnected(this)) {
                        final String iconPath = uploadIconPath;
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Uploaded as "jpg"; a success reply (MSG_UPLOAD_ICON with arg1 0)
                                // goes on to submitRegistration.
                                new AvatarUploadRequest(UserBindActivity.this, messageHandler3, MSG_UPLOAD_ICON).
                                        uploadAvatar(iconPath, "jpg");
                            }
                        });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                }
            } else {
                showToast(R.string.crop_failed);
            }
        } else if (requestCode == 1000) { // 拍照
            if (resultCode == RESULT_OK) {
                // The camera result is not read from data. Instead the fixed usericon file is
                // handed to the cropper, whose result comes back under 1002.
                ImageUtils.cropImage(UserBindActivity.this, Uri.fromFile(new File(MagicFingerResources.USER_ICON_DIR, "usericon")),
                        0, 0, false, true, 2);
            }

        } else if (requestCode == 999) { // 相册
            // For a gallery pick, the returned content URI is resolved to a file path through the
            // MediaStore DATA column.
            if (resultCode == RESULT_OK && null != data) {
                Uri uri = data.getData();
                String[] pro = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
                String imagePath = null;
                // If the cursor is null, has no row, or lacks the column, imagePath stays null and
                // no crop starts. The finally block closes the cursor even if reading throws.
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(pro[0]);
                            if (columnIndex >= 0) {
                                imagePath = cursor.getString(columnIndex);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                    if (null != imagePath) {
                        ImageUtils.cropImage(UserBindActivity.this, Uri.parse("file://" + imagePath),
                                0, 0, false, true, 2);
                    }
                }
            }
        }
    }

    @Override
    public void execute2() {
        // Logs in with the credentials from the starting intent; the reply arrives as
        // MSG_REGISTER.
        submitRegistration();
    }

    @Override
    public void onShowIconDialog() {
        CreateUserIconDialog createUserIconDialog = new CreateUserIconDialog();
        createUserIconDialog.show(getFragmentManager(), "createUserIconDialog");
        // The listener is attached right after show, so the dialog's camera and gallery choices
        // reach this activity.
        createUserIconDialog.setIconListener(this);
    }

    /**
     * 用注册的账号和密码登录
     */
    private void submitRegistration() {
        // Reached both from execute2 and after a successful avatar upload.
        if (NetworkUtils.isAnyNetworkConnected(UserBindActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new LoginSimpleRequest(UserBindActivity.this, messageHandler3, MSG_REGISTER).
                            loginWithPassword(UserBindActivity.this, userName, password);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void loadUserInfo() {
        if (NetworkUtils.isAnyNetworkConnected(UserBindActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest request = new UserOnlineInfoRequest(UserBindActivity.this);
                    // fetchSelfInfo runs on the worker thread. Only a non-null result posts
                    // MSG_LOAD_USER_INFO, so a failed fetch sends nothing and leaves the activity
                    // open.
                    userInfo = request.fetchSelfInfo(UserBindActivity.this);
                    if (userInfo != null) {
                        messageHandler3.sendEmptyMessage(MSG_LOAD_USER_INFO);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Created on the main thread during construction, so every case runs there and may touch views
     * and dialogs.
     */
    public Handler messageHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Last step of the register chain: each profile field goes to AppPreferences, then
                // the activity closes.
                case MSG_LOAD_USER_INFO:
                    AppPreferences.setLoginSuccess(UserBindActivity.this, true);
                    AppPreferences.setAvatarUrl(UserBindActivity.this, userInfo.avatar);
                    AppPreferences.setUserNick(UserBindActivity.this, userInfo.nick);
                    AppPreferences.setUserPhone(UserBindActivity.this, userInfo.phone);
                    AppPreferences.setUserSex(UserBindActivity.this, userInfo.sex);
                    AppPreferences.setUserBirthday(UserBindActivity.this, userInfo.birth);
                    AppPreferences.saveUserInfo(UserBindActivity.this, userInfo);
                    AppPreferences.setUserSchool(UserBindActivity.this, userInfo.school);
                    AppPreferences.setUserOccupation(UserBindActivity.this, userInfo.occupation);
                    AppPreferences.setUserInterest(UserBindActivity.this, userInfo.hobby);
                    AppPreferences.setUserConstellation(UserBindActivity.this, userInfo.constellation);
                    AppPreferences.setUserSignature(UserBindActivity.this, userInfo.sign);

                    finish();
                    break;

                case MSG_BIND_PHONE:
                    // arg1 0 is success; any other value shows the server text from obj.
                    if (msg.arg1 == 0) {
                        // The stored number is the one that was sent with the bind request.
                        AppPreferences.setUserPhone(UserBindActivity.this, bindingPhone);
                        // fromSource 0 continues the register flow through the dialog; any other
                        // value closes after the toast.
                        if (fromSource == 0) {
                            RegisterSuccessDialog registerSuccessDialog = new RegisterSuccessDialog();
                            registerSuccessDialog.show(getFragmentManager(), "registerSuccessDialog");
                        } else {
                            Toast.makeText(UserBindActivity.this, R.string.user_system_bind_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        showToastText(msg.obj.toString());
                    }
                    break;

                case MSG_REQUEST_AUTHCODE:
                    // A successful code request is silent; only failures produce a toast.
                    if (msg.arg1 != 0) {
                        showToastText(msg.obj.toString());
                    }
                    break;

                case MSG_REGISTER:
                    // The credentials and avatar-refresh flags are saved first. finish comes only
                    // after the profile fetch succeeds, through MSG_LOAD_USER_INFO.
                    if (msg.arg1 == 0) {
                        AppPreferences.setLoginState(UserBindActivity.this, true);
                        AppPreferences.setRememberAccount(UserBindActivity.this, userName);
                        AppPreferences.setUserNick(UserBindActivity.this, userName);
                        AppPreferences.setRememberPassword(UserBindActivity.this, password);
                        AppPreferences.setActivityAvatar(UserBindActivity.this, true); //登录成功刷新活动页头像
                        AppPreferences.setFragmentAvatar(UserBindActivity.this, true); //登录成功刷新首页头像
                        loadUserInfo();
                    } else {
                        showToastText(msg.obj.toString());
                    }
                    break;

                case MSG_UPLOAD_ICON:
                    // The chain after cropping is upload, then login, then profile fetch, then
                    // finish; a failure at any step stops it with a toast.
                    if (msg.arg1 == 0) {
                        submitRegistration();
                    } else {
                        showToastText(msg.obj.toString());
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /******************************相机功能********************************/

    @Override
    public void onCameraSelected() {
        // UserBindPermissions calls takePhoto once the camera permission is available, or routes
        // to one of the handlers below.
        UserBindPermissions.requestCameraPermission(this);
    }

    @Override
    public void onGallerySelected() {
        UserBindPermissions.requestStoragePermission(this);
    }

    @NeedsPermission("android.permission.CAMERA")
    public void takePhoto() {
        // Captures into the same usericon name that the crop and upload steps read from
        // USER_ICON_DIR.
        ImageUtils.captureImage("usericon", UserBindActivity.this, 2);
    }

    @OnShowRationale("android.permission.CAMERA")
    public void showCameraRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied("android.permission.CAMERA")
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * ***********************存储功能*******************************
     */
    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void pickImageFromGallery() {
        // Opens the image picker on external MediaStore images; the pick comes back to
        // onActivityResult under 999.
        Intent intent_sdcard = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent_sdcard, 999);
    }

    @OnShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")
    public void showStorageRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onStorageDenied() {
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are passed on so UserBindPermissions can call the matching annotated
        // method.
        UserBindPermissions.onPermissionResult(this, requestCode, grantResults);
    }
}
