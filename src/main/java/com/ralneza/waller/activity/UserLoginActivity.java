/*
 * Login screen offering password login and QQ, Weibo and WeChat sign-in, with network steps run on
 * the application executor and outcomes delivered as messages to the handler. Password login goes
 * straight to a login request. Social sign-in first authorizes through UMShareAPI, reads the
 * platform profile, registers that account with the server and logs in only if registration
 * returns 0. After either successful login the handler stores the login state and fetches the
 * user's own profile. Once that profile arrives, it is saved to preferences and the screen
 * finishes with RESULT_OK carrying nick and avatar.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.UserAccountType;
import com.ralneza.waller.bean.UserGender;
import com.ralneza.waller.bean.UserSocialAccountInfo;
import com.ralneza.waller.network.LoginRequest;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.RegisterRequest;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BackgroundExecutor;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserLoginActivity extends BaseAppCompatActivity implements View.OnClickListener{
    /**
     * MSG_LOGIN_RESULT and MSG_SOCIAL_LOGIN_RESULT are handed to the two login requests.
     * MSG_SOCIAL_LOGIN follows either kind of login once fetchUserInfo has the profile.
     */
    private final static int MSG_LOGIN_RESULT = 1;
    private final static int MSG_SOCIAL_LOGIN = 2;
    private final static int MSG_SOCIAL_LOGIN_RESULT = 3;

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetPwdView;
    private Button loginButton;
    private TextView registerView;

    private ImageView weiboIcon;
    private ImageView wechatIcon;
    private ImageView qqIcon;

    /**
     * Written on the executor thread by fetchUserInfo. MSG_SOCIAL_LOGIN is sent only after it is
     * non-null, so the handler reads its fields without a check.
     */
    private OnlineUserInfo userInfo;
    /**
     * Assigned in onViewsReady, and used by startOauth and onActivityResult.
     */
    UMShareAPI shareApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.user_system_login_register));
        usernameInput = (EditText) findViewById(R.id.login_user_name_input);
        passwordInput = (EditText) findViewById(R.id.login_user_password_input);
        forgetPwdView = (TextView) findViewById(R.id.login_forget_pwd);
        loginButton = (Button) findViewById(R.id.login_done);
        registerView = (TextView) findViewById(R.id.login_register);

        weiboIcon = (ImageView) findViewById(R.id.login_weibo);
        wechatIcon = (ImageView) findViewById(R.id.login_wechat);
        qqIcon = (ImageView) findViewById(R.id.login_qq);
    }

    @Override
    protected void initListeners() {
        // The two input fields have no case in onClick, so clicks on them fall to default and do
        // nothing.
        usernameInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);

        weiboIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // Pre-fills the fields with the account and password saved after the last successful
        // password login.
        this.usernameInput.setText(AppPreferences.getRememberAccount(UserLoginActivity.this));
        this.passwordInput.setText(AppPreferences.getRememberPassword(UserLoginActivity.this));

        this.registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shareApi = UMShareAPI.get(this);
    }

    /**
     * Created with the activity, so messages run on the main thread. It is passed to both login
     * requests along with the code each one should use.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ((msg.what)) {
                case MSG_LOGIN_RESULT:
                case MSG_SOCIAL_LOGIN_RESULT:
                    if (msg.arg1 == 0) { // Login success
                        AppPreferences.setLoginState(UserLoginActivity.this, true); // set login state
                        // Only a password login saves the typed account and password, since a
                        // social login has none. The fields are read when the result arrives, not
                        // when the request was sent.
                        if (msg.what == MSG_LOGIN_RESULT) {
                            AppPreferences.setRememberAccount(UserLoginActivity.this,
                                    (usernameInput.getText()).toString());
                            AppPreferences.setRememberPassword(UserLoginActivity.this,
                                    (passwordInput.getText()).toString());
                        }

                        AppPreferences.setActivityAvatar(UserLoginActivity.this, true);
                        AppPreferences.setFragmentAvatar(UserLoginActivity.this, true);
                        // fetchUserInfo only starts an executor task, so this handler carries on,
                        // and the screen closes later under MSG_SOCIAL_LOGIN.
                        fetchUserInfo();
                        // With push enabled, the Umeng registration id is passed with this
                        // activity to BackgroundExecutor.runInBackground.
                        if (AppPreferences.getPushState(UserLoginActivity.this)) {
                            String deviceToken = UmengRegistrar.getRegistrationId(UserLoginActivity.this);
                            BackgroundExecutor.runInBackground(UserLoginActivity.this, deviceToken);
                        }
                    }
                    else { //Login fail
                        // On failure msg.obj must be non-null, because its text becomes the toast.
                        Toast.makeText(UserLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_SOCIAL_LOGIN:
                    // Copies each profile field into its own preference and also saves the whole
                    // object. It then returns nick and avatar to the caller through setResult
                    // before finishing.
                    AppPreferences.setAvatarUrl(UserLoginActivity.this, userInfo.avatar);
                    AppPreferences.setUserNick(UserLoginActivity.this, userInfo.nick);
                    AppPreferences.setUserPhone(UserLoginActivity.this, userInfo.phone);
                    AppPreferences.setUserSex(UserLoginActivity.this, userInfo.sex);
                    AppPreferences.setUserBirthday(UserLoginActivity.this, userInfo.birth);
                    AppPreferences.saveUserInfo(UserLoginActivity.this, userInfo);
                    AppPreferences.setUserSchool(UserLoginActivity.this, userInfo.school);
                    AppPreferences.setUserOccupation(UserLoginActivity.this, userInfo.occupation);
                    AppPreferences.setUserInterest(UserLoginActivity.this, userInfo.hobby);
                    AppPreferences.setUserConstellation(UserLoginActivity.this, userInfo.constellation);
                    AppPreferences.setUserSignature(UserLoginActivity.this, userInfo.sign);
                    AppPreferences.setUserWechat(UserLoginActivity.this, userInfo.wx);
                    AppPreferences.setUserQq(UserLoginActivity.this, userInfo.qq);
                    AppPreferences.setUserZonename(UserLoginActivity.this, userInfo.magic_spacename);

                    Intent intent = new Intent();
                    intent.putExtra("nick", userInfo.nick);
                    intent.putExtra("avatar", userInfo.avatar);
                    setResult(RESULT_OK, intent);
                    UserLoginActivity.this.finish(); // finish() call the onDestroy()
                default:
                    break;
            }
        }
    };

    /**
     * If the fetch returns null no message is sent, so the screen stays open with the login state
     * already saved.
     */
    private void fetchUserInfo() {
        // First check is Network connected? If not toast a message
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest request = new UserOnlineInfoRequest(UserLoginActivity.this);
                    userInfo = request.fetchSelfInfo(UserLoginActivity.this);
                    if (userInfo != null) {
                        handler.sendEmptyMessage(MSG_SOCIAL_LOGIN);
                    }
                }
            });
        } else { // No network connection
            // Without a network only a toast appears, and the login state set by the handler
            // remains.
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forget_pwd:
                // Opens the password screen with the typed username as "login_username", and this
                // screen stays open beneath it.
                Intent emailIntent = new Intent(this, UserModifyPwdActivity.class);
                emailIntent.putExtra("login_username", usernameInput.getText().toString());
                startActivity(emailIntent);

                break;
            case R.id.login_register:
                Intent intent = new Intent(this, UserRegisterActivity.class);
                startActivity(intent);
                // Registration replaces this screen: it finishes right after the register screen
                // starts.
                this.finish();
                break;
            case R.id.login_done:
                final String username = (usernameInput.getText()).toString();
                final String password = (passwordInput.getText()).toString();
                // Both fields are checked before the network check, so an empty field never
                // reaches the executor. Whitespace-only input counts as non-empty.
                if(username.isEmpty() || username.length() == 0){
                    showToast(R.string.user_system_useraccount_empty);
                }
                else if(password.isEmpty() || password.length() == 0){
                    showToast(R.string.user_system_password_empty);
                }
                else if (NetworkUtils.isAnyNetworkConnected(this)) {
                    // The request runs off the main thread, using the final copies of username and
                    // password taken before the task was queued.
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new LoginSimpleRequest(UserLoginActivity.this, handler, MSG_LOGIN_RESULT).loginWithPassword(
                                    UserLoginActivity.this, username, password);
                        }
                    });
                }
                else { // No network connection
                    showToast(R.string.network_not_available);
                }
                break;

            case R.id.login_weibo:
                startOauth(SHARE_MEDIA.SINA);
                break;
            case R.id.login_wechat:
                startOauth(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                startOauth(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

    /**
     * Registration and login run in one executor task, so login starts only after register returns
     * 0. Any other value is only logged, and the user sees no message.
     */
    private void registerSocialAccount(final UserSocialAccountInfo accountInfo) {
        if(NetworkUtils.isAnyNetworkConnected(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    RegisterRequest regSocialRequest = new RegisterRequest(
                            UserLoginActivity.this, accountInfo);
                    int reslut = regSocialRequest.register(
                            UserLoginActivity.this);
                    if(reslut == 0){
                        //登录请求
                        new LoginRequest(UserLoginActivity.this, handler,
                                MSG_SOCIAL_LOGIN_RESULT, accountInfo).login(UserLoginActivity.this);
                    }
                    else{
                        DebugLog.logError("regSocialRequest.postUserRegister may have error");
                    }
                }
            });
        }
        else {
            showToast(R.string.network_not_available);
        }
    }

    private void startOauth(SHARE_MEDIA shareMedia) {
        // Starts platform authorization, whose outcome arrives at shareAuthListener.
        // onActivityResult forwards activity results to shareApi.
        shareApi.doOauthVerify(UserLoginActivity.this, shareMedia, shareAuthListener);
    }

    /**
     * First stage of social sign-in. Success asks the platform for the user's profile, delivered
     * to socialInfoAuthListener, while error and cancel only show a toast.
     */
    private UMAuthListener shareAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i,
                               Map<String, String> map) {
            Toast.makeText(getApplicationContext(),
                    R.string.user_system_social_authorize_success,
                    Toast.LENGTH_SHORT).show();
            shareApi.getPlatformInfo(UserLoginActivity.this, share_media, socialInfoAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(),
                    R.string.user_system_social_authorize_fail,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(),
                    R.string.user_system_social_authorize_cancel,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Second stage. The profile map is routed by platform to the matching loginWith method, and
     * any other platform is ignored.
     */
    private UMAuthListener socialInfoAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i,
                               Map<String, String> map) {

            switch (share_media){
                case QQ:
                    loginWithQq(map);
                    break;
                case SINA:
                    loginWithWeibo(map);
                    break;
                case WEIXIN:
                    loginWithWechat(map);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(),
                    R.string.user_system_social_user_info_fail,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(),
                    R.string.user_system_social_user_info_cancel,
                    Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when both shareApi and data are non-null.
        if(shareApi != null && data != null)
            shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QQ maps openid, screen_name and profile_image_url and sends an empty union id. Any exception
     * while building or submitting is printed, and sign-in stops without a message.
     */
    private void loginWithQq(Map<String, String> socialUserInfo) {
        UserSocialAccountInfo socialInfo = new UserSocialAccountInfo();
        try {
            socialInfo.accountType = UserAccountType.TYPE_QQ;
            socialInfo.openid = socialUserInfo.get("openid");
            socialInfo.unionid = "";
            socialInfo.nickname = socialUserInfo.get("screen_name");
            socialInfo.avatar = socialUserInfo.get("profile_image_url");
            socialInfo.gender = UserGender.findByValue(socialUserInfo.get("gender"));
            registerSocialAccount(socialInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Weibo's uid serves as the openid, and its gender goes through findByValueReverse instead of
     * findByValue.
     */
    private void loginWithWeibo(Map<String, String> socialUserInfo) {
        UserSocialAccountInfo socialInfo = new UserSocialAccountInfo();
        try {
            socialInfo.accountType = UserAccountType.TYPE_SINA_WEIBO;
            socialInfo.openid = socialUserInfo.get("uid");
            socialInfo.unionid = "";
            socialInfo.nickname = socialUserInfo.get("screen_name");
            socialInfo.avatar = socialUserInfo.get("profile_image_url");
            socialInfo.gender = UserGender.findByValueReverse(socialUserInfo.get("gender"));
            registerSocialAccount(socialInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * WeChat is the one platform here that supplies a union id. Its keys are nickname, headimgurl
     * and sex rather than the names the other two use.
     */
    private void loginWithWechat(Map<String, String> socialUserInfo) {
        UserSocialAccountInfo socialInfo = new UserSocialAccountInfo();
        try {
            socialInfo.accountType = UserAccountType.TYPE_WEIXIN;
            socialInfo.openid = socialUserInfo.get("openid");
            socialInfo.unionid = socialUserInfo.get("unionid");
            socialInfo.nickname = socialUserInfo.get("nickname");
            socialInfo.avatar = socialUserInfo.get("headimgurl");
            socialInfo.gender = UserGender.findByValue(socialUserInfo.get("sex"));
            registerSocialAccount(socialInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
