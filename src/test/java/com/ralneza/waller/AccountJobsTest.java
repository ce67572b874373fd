/*
 * Runs the account screens under Robolectric against the backend that the TestBackend rule
 * provides. Each test seeds or inspects the server's JSON tables (users, tokens, codes), drives a
 * real activity by typing into its fields and clicking its views, then waits with
 * TestBackend.settle for the asynchronous outcome. Only after that wait does it assert on
 * preferences, toasts, started intents and server rows. Helpers that call the HTTP API directly
 * set up state the test does not exercise, such as an existing account or a bound phone.
 */
package com.ralneza.waller;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneza.waller.activity.UserBindActivity;
import com.ralneza.waller.activity.UserCenterActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.activity.UserModifyPwdActivity;
import com.ralneza.waller.activity.UserRegisterActivity;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.view.UserInfoInputDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start & account jobs: log in, social log in, register, bind phone, reset password, profile, avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own
     * TestBackend.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Posts the JSON body to backend.base plus the path and parses the reply; a reply that is not
     * a JSON object throws and fails the test.
     */
    private JSONObject call(String path, String body) throws Exception {
        return new JSONObject(HttpClient.postJson(backend.base + path, body));
    }

    /**
     * Scans the users table and returns the first row whose field, read as a string, equals value;
     * it returns null when no row matches or none has the field.
     */
    private JsonObject user(String field, String value) {
        for (Map.Entry<String, com.google.gson.JsonElement> e : backend.server.table("users").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            if (u.has(field) && value.equals(u.get(field).getAsString())) return u;
        }
        return null;
    }

    /** A registered account logged in the way UserLoginActivity leaves the preferences. */
    private void loggedIn(String name, String password) throws Exception {
        // Registers and logs in through the API rather than the UI, then writes the token, uid,
        // login flag and nick into the preferences, which the UserCenter tests read.
        call("userserver/registersimple", "{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}");
        JSONObject login = call("userserver/loginsimple", "{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}");
        AppPreferences.setUserToken(backend.app, login.getString("token"));
        AppPreferences.setUserId(backend.app, login.getString("uid"));
        AppPreferences.setLoginState(backend.app, true);
        AppPreferences.setUserNick(backend.app, name);
    }

    private String smsCode(String phone) throws Exception {
        // The code is stored asynchronously after the request, so this waits until the codes table
        // has an entry for the phone before reading its code field.
        TestBackend.settle(() -> backend.server.table("codes").has(phone));
        return backend.server.table("codes").getAsJsonObject(phone).get("code").getAsString();
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only fills in the form and clicks; it does not wait, so each caller settles on the result it
     * expects.
     */
    private UserLoginActivity login(String name, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.login_user_name_input, name);
        type(login, R.id.login_user_password_input, password);
        login.findViewById(R.id.login_done).performClick();
        return login;
    }

    /**
     * A successful login finishes the activity with RESULT_OK and the nick, and stores the uid, a
     * token the server knows, and the remembered account name.
     */
    @Test
    public void loginWithPasswordStoresSessionAndReturnsNick() throws Exception {
        call("userserver/registersimple", "{\"username\":\"amy\",\"password\":\"pw1\"}");
        UserLoginActivity login = login("amy", "pw1");
        TestBackend.settle(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("amy", shadowOf(login).getResultIntent().getStringExtra("nick"));
        assertTrue(AppPreferences.getLoginState(login));
        assertEquals(user("username", "amy").get("uid").getAsString(), AppPreferences.getUserId(login));
        assertTrue(backend.server.table("tokens").has(AppPreferences.getUserToken(login)));
        assertEquals("amy", AppPreferences.getRememberAccount(login));
    }

    /**
     * The toast shows the server's error text as sent, and the activity stays open.
     */
    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() throws Exception {
        call("userserver/registersimple", "{\"username\":\"ben\",\"password\":\"right\"}");
        UserLoginActivity login = login("ben", "wrong");
        TestBackend.settle(() -> ShadowToast.getLatestToast() != null);

        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AppPreferences.getLoginState(login));
    }

    @Test
    public void qqLoginRegistersSocialAccountAndLogsIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // No credentials are typed; the social login creates a users row whose type is 0 and whose
        // openid is not empty, and the nick returned in the result must match that row.
        login.findViewById(R.id.login_qq).performClick();
        TestBackend.settle(login::isFinishing);

        JsonObject qq = user("uid", AppPreferences.getUserId(login));
        assertEquals(0, qq.get("type").getAsInt());
        assertFalse(qq.get("openid").getAsString().isEmpty());
        assertEquals(qq.get("nick").getAsString(), shadowOf(login).getResultIntent().getStringExtra("nick"));
        assertTrue(AppPreferences.getLoginState(login));
    }

    /**
     * Waits for the register screen to finish, then returns the intent it started next, which
     * carries the credentials on to phone binding.
     */
    private Intent register(String name, String password) throws Exception {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(reg, R.id.register_user_name_input, name);
        type(reg, R.id.register_create_password_input, password);
        type(reg, R.id.register_confirm_password_input, password);
        reg.findViewById(R.id.register_done).performClick();
        TestBackend.settle(reg::isFinishing);
        return shadowOf(reg).getNextStartedActivity();
    }

    @Test
    public void registerCreatesAccountAndOpensPhoneBinding() throws Exception {
        Intent bind = register("carl", "secret1");

        assertEquals(UserBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("carl", bind.getStringExtra("username"));
        assertEquals("secret1", bind.getStringExtra("password"));
        // The default of -1 makes a missing isfrom extra fail the test instead of reading as 0.
        assertEquals(0, bind.getIntExtra("isfrom", -1));
        assertEquals("secret1", user("username", "carl").get("password").getAsString());
    }

    @Test
    public void mismatchedConfirmationRegistersNothing() {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(reg, R.id.register_user_name_input, "dora");
        type(reg, R.id.register_create_password_input, "secret1");
        type(reg, R.id.register_confirm_password_input, "secret2");
        // Asserted without settling: the mismatch is caught before any request, and no dora row
        // may exist.
        reg.findViewById(R.id.register_done).performClick();

        assertEquals(reg.getString(R.string.user_system_password_dif), ShadowToast.getTextOfLatestToast());
        assertTrue(user("username", "dora") == null);
    }

    /**
     * Finds the DialogFragment by its tag and clicks a view inside its dialog; the fragment must
     * already be shown.
     */
    private static void clickInDialog(Activity a, String tag, int id) {
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        f.getDialog().findViewById(id).performClick();
    }

    @Test
    public void bindPhoneWithSmsCodeFinishesRegistrationAndLogsIn() throws Exception {
        // Built from the intent that registration started, so the bind screen receives the
        // username, password and isfrom extras.
        UserBindActivity bind = Robolectric.buildActivity(UserBindActivity.class, register("eve", "secret1")).setup().get();
        type(bind, R.id.bind_phone_input, "13800000001");
        bind.findViewById(R.id.bind_get_authcode).performClick();
        type(bind, R.id.bind_authcode_input, smsCode("13800000001"));
        bind.findViewById(R.id.bind_done).performClick();
        // Binding succeeds only once the registerSuccessDialog fragment appears, and by then the
        // users row holds the phone.
        TestBackend.settle(() -> bind.getFragmentManager().findFragmentByTag("registerSuccessDialog") != null);
        assertEquals("13800000001", user("username", "eve").get("phone").getAsString());

        // success dialog → avatar dialog → "cancel" skips the avatar and logs in
        clickInDialog(bind, "registerSuccessDialog", R.id.register_success_button);
        TestBackend.settle(() -> bind.getFragmentManager().findFragmentByTag("createUserIconDialog") != null);
        // Cancelling the avatar dialog skips the upload but still finishes the login, storing the
        // uid and the phone.
        clickInDialog(bind, "createUserIconDialog", R.id.user_icon_cancel);
        TestBackend.settle(bind::isFinishing);
        assertTrue(AppPreferences.getLoginState(bind));
        assertEquals(user("username", "eve").get("uid").getAsString(), AppPreferences.getUserId(bind));
        assertEquals("13800000001", AppPreferences.getUserPhone(bind));
    }

    @Test
    public void wrongSmsCodeIsRefusedAndPhoneStaysUnbound() throws Exception {
        UserBindActivity bind = Robolectric.buildActivity(UserBindActivity.class, register("fay", "secret1")).setup().get();
        type(bind, R.id.bind_phone_input, "13800000002");
        bind.findViewById(R.id.bind_get_authcode).performClick();
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(bind, R.id.bind_authcode_input, smsCode("13800000002").equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.bind_done).performClick();
        TestBackend.settle(() -> ShadowToast.getLatestToast() != null);

        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // Passes when the row has no phone field or has an empty one.
        assertFalse(user("username", "fay").has("phone") && !user("username", "fay").get("phone").getAsString().isEmpty());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        loggedIn("gus", "old1");
        // Binds a phone to gus through the API first, because a reset code is only sent for a
        // bound phone.
        call("userserver/sendyzm", "{\"phone\":\"13800000003\",\"type\":3}");
        call("userserver/bindphone", "{\"token\":\"" + AppPreferences.getUserToken(backend.app)
                + "\",\"phone\":\"13800000003\",\"yzm\":\"" + smsCode("13800000003") + "\"}");

        // The empty password is never submitted as a real attempt that matters here; the call only
        // gives a login screen with the name filled in, whose forget-password button starts the
        // reset screen.
        UserLoginActivity login = login("gus", "");
        login.findViewById(R.id.login_forget_pwd).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        UserModifyPwdActivity reset = Robolectric.buildActivity(UserModifyPwdActivity.class, forgot).setup().get();
        type(reset, R.id.modify_pwd_phone_input, "13800000003");
        reset.findViewById(R.id.modify_pwd_get_authcode_btn).performClick();
        type(reset, R.id.modify_pwd_authcode_input, smsCode("13800000003"));
        type(reset, R.id.modify_pwd_create_input, "new2");
        type(reset, R.id.modify_pwd_confirm_input, "new2");
        reset.findViewById(R.id.modify_pwd_commit).performClick();
        TestBackend.settle(reset::isFinishing);

        assertEquals(reset.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        // The reset screen finishes with the success toast, and the server row holds the new
        // password.
        assertEquals("new2", user("username", "gus").get("password").getAsString());
    }

    @Test
    public void resetCodeForUnboundPhoneIsRefused() throws Exception {
        // login_username is the extra the reset screen receives when opened from login; here it
        // names no account.
        UserModifyPwdActivity reset = Robolectric.buildActivity(UserModifyPwdActivity.class,
                new Intent().putExtra("login_username", "nobody")).setup().get();
        type(reset, R.id.modify_pwd_phone_input, "13800000009");
        reset.findViewById(R.id.modify_pwd_get_authcode_btn).performClick();
        TestBackend.settle(() -> ShadowToast.getLatestToast() != null);

        assertEquals("phone not bound to any account", ShadowToast.getTextOfLatestToast());
        // The refusal must come before any code is stored for the unbound phone.
        assertFalse(backend.server.table("codes").has("13800000009"));
    }

    private UserCenterActivity userCenter() {
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    @Test
    public void editNicknameIsSavedOnServerAndShown() throws Exception {
        loggedIn("hal", "pw");
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.user_center_username_layout).performClick();
        UserInfoInputDialog dialog = (UserInfoInputDialog) ShadowDialog.getLatestDialog();
        // Typed straight into the dialog's inputView field; the saved nick comes back as "Hal
        // [9000]", with the angle brackets turned into square ones.
        dialog.inputView.setText("Hal <9000>");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        JsonObject hal = user("username", "hal");
        // Waits only for the prefix, so a wrong conversion fails the exact assertion below instead
        // of timing out.
        TestBackend.settle(() -> hal.get("nick").getAsString().startsWith("Hal"));

        assertEquals("Hal [9000]", hal.get("nick").getAsString());
        // The preference and the displayed name are updated after the server row, so they get
        // their own wait.
        TestBackend.settle(() -> "Hal [9000]".equals(AppPreferences.getUserNick(center)));
        assertEquals("Hal [9000]",
                ((TextView) center.findViewById(R.id.user_center_username_display)).getText().toString());
    }

    @Test
    public void genderChosenInPickerIsSavedAndShown() throws Exception {
        loggedIn("kim", "pw");
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.user_center_sex_layout).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Choosing female and confirming must store sex 1 both on the server and in the
        // preferences.
        picker.findViewById(R.id.gender_female).performClick();
        picker.findViewById(R.id.gender_confirm).performClick();
        TextView sex = (TextView) center.findViewById(R.id.user_center_sex_display);
        TestBackend.settle(() -> sex.getText().toString().equals(center.getString(R.string.user_center_sex_woman)));

        assertEquals(1, user("username", "kim").get("sex").getAsInt());
        assertEquals(1, AppPreferences.getUserSex(center));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; it returns null when
     * none is found.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void regionPickedFromBundledCityListIsSaved() throws Exception {
        loggedIn("lee", "pw");
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.user_center_region_layout).performClick();
        // Waits past the ProgressDialog shown while the city list loads, until the picker dialog
        // is the latest one.
        TestBackend.settle(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirms the picker without changing it, so the first entries are saved: province 北京市
        // and region 东城区.
        withText(root, center.getString(android.R.string.ok)).performClick();
        JsonObject lee = user("username", "lee");
        TestBackend.settle(() -> lee.has("region"));

        assertEquals("北京市", lee.get("province").getAsString());
        assertEquals("东城区", lee.get("region").getAsString());
        // The preference and the display hold the names joined with no separator, the province
        // name appearing twice for this pick.
        TestBackend.settle(() -> "北京市北京市东城区".equals(AppPreferences.getUserRegion(center)));
        assertEquals("北京市北京市东城区",
                ((TextView) center.findViewById(R.id.user_center_region_display)).getText().toString());
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        loggedIn("ida", "pw");
        // a camera and a crop app on the device
        File icon = new File(MagicFingerResources.USER_ICON_DIR, "usericon");
        // Registers a fake app for both the capture intent and the crop intent, so the activity
        // can resolve and start them.
        for (Intent app : new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(icon), "image/*")}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "camera.app";
            info.activityInfo.name = "camera.app.Main";
            shadowOf(backend.app.getPackageManager()).addResolveInfoForIntent(app, info);
        }
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.user_center_userimage_layout).performClick();
        TestBackend.settle(() -> center.getFragmentManager().findFragmentByTag("createUserIconDialog") != null);
        clickInDialog(center, "createUserIconDialog", R.id.user_icon_from_camera);

        Intent capture = shadowOf(center).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries no data; the activity goes on to start the crop.
        shadowOf(center).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(center).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a small file where the crop output is expected, so the upload that follows the
        // crop result has content to send.
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The avatar URL preference stays empty until the upload reply arrives.
        TestBackend.settle(() -> !AppPreferences.getAvatarUrl(center).isEmpty());

        String avatar = user("username", "ida").get("avatar").getAsString();
        // The stored avatar URL points at the test backend, and the same URL is kept in the
        // preferences.
        assertTrue(avatar.startsWith(backend.base));
        assertEquals(avatar, AppPreferences.getAvatarUrl(center));
    }

    @Test
    public void logoutFallsBackToVisitorAccount() throws Exception {
        loggedIn("jon", "pw");
        // Kept so the test can check that logging out replaces this token and removes it on the
        // server.
        String token = AppPreferences.getUserToken(backend.app);
        UserCenterActivity center = userCenter();
        Button button = (Button) center.findViewById(R.id.user_center_button);
        button.performClick();
        // Logout first clears the token and then stores a new visitor token, so the wait needs a
        // token that is both non-empty and different.
        TestBackend.settle(() -> !AppPreferences.getUserToken(center).isEmpty()
                && !token.equals(AppPreferences.getUserToken(center)));

        assertFalse(backend.server.table("tokens").has(token));
        String visitor = AppPreferences.getUserToken(center);
        assertNotEquals(token, visitor);
        assertTrue(backend.server.table("tokens").has(visitor));
        // The visitor session is not counted as a login: the uid is empty and the button shows the
        // enter label again.
        assertFalse(AppPreferences.getLoginState(center));
        assertEquals("", AppPreferences.getUserId(center));
        assertEquals(center.getString(R.string.user_system_enter_btn), button.getText().toString());
    }
}
