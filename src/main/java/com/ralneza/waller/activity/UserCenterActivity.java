/*
 * Shows and edits the signed-in user's profile. When the screen is ready it draws every row from
 * values cached in AppPreferences. Tapping a row opens a text dialog or a picker, which changes
 * the shared userInfo object and submits the whole object on the application executor. The request
 * replies to messageHandler4, and the reply's message id and arg2 decide which views and
 * preference keys are refreshed. A new avatar goes from camera or gallery to cropping, then
 * upload, then a profile reload. Logout and both avatar sources first pass through runtime
 * permission checks routed through UserCenterPermissions.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.AddressPicker.Province;
import cn.qqtheme.framework.picker.ConstellationPicker;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.UserGender;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.AnonymousRegisterRequest;
import com.ralneza.waller.network.AvatarUploadRequest;
import com.ralneza.waller.network.LogoutRequest;
import com.ralneza.waller.network.ModifyUserInfoRequest;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.ImageUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BlurringView;
import com.ralneza.waller.view.CreateUserIconDialog;
import com.ralneza.waller.view.GenderPickerDialog;
import com.ralneza.waller.view.RoundedImageView;
import com.ralneza.waller.view.UserInfoInputDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class UserCenterActivity extends BaseAppCompatActivity implements View.OnClickListener, CreateUserIconDialog.UserIconListener {

	/**
	 * Values of Message.what. They are given to the request objects so that each reply reaches the
	 * matching case in messageHandler4. An id that has no case there falls through to default and
	 * does nothing.
	 */
	private static final int MSG_CLEAR_USER = 0x01;
	private static final int MSG_LOAD_USER = 0x02;
	private static final int MSG_UPDATE_FIELD = 0x03;
	private static final int MSG_SET_GENDER = 0x04;
	private static final int MSG_ICON_UPLOADED = 0x05;
	private static final int MSG_VISITOR_LOADED = 0x06;
	private TextView wechatText;
	private TextView qqText;

	private RelativeLayout usernameLayout;
	private RelativeLayout bindLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout regionLayout;
	private RelativeLayout schoolLayout;
	private RelativeLayout occupationLayout;
	private RelativeLayout interestLayout;
	private RelativeLayout constellationLayout;
	private RelativeLayout signatureLayout;
	private RelativeLayout zonenameLayout;
	private RelativeLayout wechatLayout;
	private RelativeLayout qqLayout;

	private Button logoutButton;
	private RelativeLayout userImageLayout;
	private RoundedImageView userImage;
	private ImageView editIcon;
	private ImageView promoteIcon;
	private BlurringView blurringView;
	private TextView usernameText;
	private TextView bindRemindText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView regionText;
	private TextView schoolText;
	private TextView occupationText;
	private TextView interestText;
	private TextView constellationText;
	private TextView signatureText;
	private TextView zonenameText;

	/**
	 * The working copy that every editor changes before submitting the whole object. loadUserInfo
	 * replaces it wholesale. Until a load succeeds, a submitted object holds only the edits made
	 * on this screen.
	 */
	private OnlineUserInfo userInfo = new OnlineUserInfo();
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, which
	 * is the main thread, and every case may touch views. For MSG_UPDATE_FIELD it expects arg2 to
	 * hold the edited row's layout id. In the gender and icon cases arg1 == 0 counts as success.
	 */
	public Handler messageHandler4 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Logout reply: clears the login flag and token and blanks every row. It swaps the
				// edit icon for the promote icon, relabels the button as enter, and then registers
				// a visitor account in the background.
				case MSG_CLEAR_USER:
					AppPreferences.setLoginState(UserCenterActivity.this, false);
					AppPreferences.setUserToken(UserCenterActivity.this, "");
					userImage.setImageResource(R.drawable.visitor);
					// The blurred backdrop is drawn from userImage, so it has to be invalidated
					// whenever the avatar image changes.
					blurringView.invalidate();
					usernameText.setText(R.string.user_system_default_username);
					bindRemindText.setText("");
					sexText.setText("");
					birthdayText.setText("");
					regionText.setText("");
					schoolText.setText("");
					occupationText.setText("");
					interestText.setText("");
					constellationText.setText("");
					signatureText.setText("");
					zonenameText.setText("");
					wechatText.setText("");
					qqText.setText("");
					logoutButton.setText(R.string.user_system_enter_btn);
					editIcon.setVisibility(View.GONE);
					promoteIcon.setVisibility(View.VISIBLE);
					fetchVisitorInfo();
					break;

				// A fresh server copy is now in userInfo. The avatar loads asynchronously, and
				// AvatarLoadListener redraws the blur when it finishes. Every field is written to
				// preferences before refreshProfileFields runs, because that method reads only
				// from preferences. Reordering these steps would show stale values.
				case MSG_LOAD_USER:
					editIcon.setVisibility(View.VISIBLE);
					promoteIcon.setVisibility(View.GONE);
					ImageLoaderManager.getInstance().displayResourceWithListener(userInfo.avatar, userImage,
							R.drawable.visitor, avatarListener);
					AppPreferences.setAvatarUrl(UserCenterActivity.this, userInfo.avatar);
					AppPreferences.setUserNick(UserCenterActivity.this, userInfo.nick);
					AppPreferences.setUserPhone(UserCenterActivity.this, userInfo.phone);
					AppPreferences.setUserSex(UserCenterActivity.this, userInfo.sex);
					AppPreferences.setUserBirthday(UserCenterActivity.this, userInfo.birth);
					AppPreferences.saveUserInfo(UserCenterActivity.this, userInfo);
					AppPreferences.setUserSchool(UserCenterActivity.this, userInfo.school);
					AppPreferences.setUserOccupation(UserCenterActivity.this, userInfo.occupation);
					AppPreferences.setUserInterest(UserCenterActivity.this, userInfo.hobby);
					AppPreferences.setUserConstellation(UserCenterActivity.this, userInfo.constellation);
					AppPreferences.setUserSignature(UserCenterActivity.this, userInfo.sign);
					AppPreferences.setUserZonename(UserCenterActivity.this, userInfo.magic_spacename);
					AppPreferences.setUserWechat(UserCenterActivity.this, userInfo.wx);
					AppPreferences.setUserQq(UserCenterActivity.this, userInfo.qq);
					refreshProfileFields();
					logoutButton.setText(R.string.user_system_logout);
					// Attaches the avatar click handler again. initListeners already sets the same
					// listener.
					userImageLayout.setOnClickListener(UserCenterActivity.this);
					break;

				// One row was saved. arg2 names the row's layout, and only that text view and its
				// preference key change. An empty value switches the view to the hint colour and
				// the not-set label. The signature row uses the default-signature text for that
				// case instead.
				case MSG_UPDATE_FIELD:
					switch (msg.arg2) {
						case R.id.user_center_username_layout:
							usernameText.setText(Html.fromHtml(userInfo.nick));
							AppPreferences.setUserNick(UserCenterActivity.this, userInfo.nick);
							AppPreferences.setFragmentNick(UserCenterActivity.this, true);
							break;
						case R.id.user_center_birthday_layout:
							birthdayText.setText(userInfo.birth);
							birthdayText.setTextColor(getResources().getColor(R.color.text_color_display));
							AppPreferences.setUserBirthday(UserCenterActivity.this, userInfo.birth);
							break;
						case R.id.user_center_region_layout:
							// Concatenated with no separator: province "A", city "B" and region
							// "C" display as "ABC". The three parts are persisted together through
							// saveUserInfo, not through a per-field setter.
							String regionLabel = userInfo.province + userInfo.city + userInfo.region;
							regionText.setText(regionLabel);
							regionText.setTextColor(getResources().getColor(R.color.text_color_display));
							AppPreferences.saveUserInfo(UserCenterActivity.this, userInfo);
							break;
						case R.id.user_center_school_layout:
							if (userInfo.school.isEmpty()) {
								schoolText.setTextColor(getResources().getColor(R.color.text_color_hint));
								schoolText.setText(R.string.user_center_no_setting);
							} else {
								schoolText.setTextColor(getResources().getColor(R.color.text_color_display));
								schoolText.setText(userInfo.school);
							}
							AppPreferences.setUserSchool(UserCenterActivity.this, userInfo.school);
							break;
						case R.id.user_center_occupation_layout:
							if (userInfo.occupation.isEmpty()) {
								occupationText.setTextColor(getResources().getColor(R.color.text_color_hint));
								occupationText.setText(R.string.user_center_no_setting);
							} else {
								occupationText.setTextColor(getResources().getColor(R.color.text_color_display));
								occupationText.setText(userInfo.occupation);
							}
							AppPreferences.setUserOccupation(UserCenterActivity.this, userInfo.occupation);
							break;
						case R.id.user_center_interest_layout:
							if (userInfo.hobby.isEmpty()) {
								interestText.setTextColor(getResources().getColor(R.color.text_color_hint));
								interestText.setText(R.string.user_center_no_setting);
							} else {
								interestText.setTextColor(getResources().getColor(R.color.text_color_display));
								interestText.setText(userInfo.hobby);
							}
							AppPreferences.setUserInterest(UserCenterActivity.this, userInfo.hobby);
							break;
						case R.id.user_center_constellation_layout:
							if (userInfo.constellation.isEmpty()) {
								constellationText.setTextColor(getResources().getColor(R.color.text_color_hint));
								constellationText.setText(R.string.user_center_no_setting);
							} else {
								constellationText.setTextColor(getResources().getColor(R.color.text_color_display));
								constellationText.setText(userInfo.constellation);
							}
							AppPreferences.setUserConstellation(UserCenterActivity.this, userInfo.constellation);
							break;
						case R.id.user_center_wechat_layout:
							if (userInfo.wx.isEmpty()) {
								wechatText.setTextColor(getResources().getColor(R.color.text_color_hint));
								wechatText.setText(R.string.user_center_no_setting);
							} else {
								wechatText.setTextColor(getResources().getColor(R.color.text_color_display));
								wechatText.setText(userInfo.wx);
							}
							AppPreferences.setUserWechat(UserCenterActivity.this, userInfo.wx);
							break;
						case R.id.user_center_qq_layout:
							if (userInfo.qq.isEmpty()) {
								qqText.setTextColor(getResources().getColor(R.color.text_color_hint));
								qqText.setText(R.string.user_center_no_setting);
							} else {
								qqText.setTextColor(getResources().getColor(R.color.text_color_display));
								qqText.setText(userInfo.qq);
							}
							AppPreferences.setUserQq(UserCenterActivity.this, userInfo.qq);
							break;
						case R.id.user_center_signature_layout:
							if (userInfo.sign.isEmpty()) {
								signatureText.setTextColor(getResources().getColor(R.color.text_color_hint));
								signatureText.setText(R.string.user_center_default_sign);
							} else {
								signatureText.setTextColor(getResources().getColor(R.color.text_color_display));
								signatureText.setText(userInfo.sign);
							}
							AppPreferences.setUserSignature(UserCenterActivity.this, userInfo.sign);
							break;
						case R.id.user_center_zonename_layout:
							if (userInfo.magic_spacename.isEmpty()) {
								zonenameText.setTextColor(getResources().getColor(R.color.text_color_hint));
								zonenameText.setText(R.string.user_center_no_setting);
							} else {
								zonenameText.setTextColor(getResources().getColor(R.color.text_color_display));
								zonenameText.setText(userInfo.magic_spacename);
							}
							AppPreferences.setUserZonename(UserCenterActivity.this, userInfo.magic_spacename);
							break;
					}
					break;

				// Only arg1 == 0 updates the label and the stored sex. Any other value leaves the
				// row and the preference unchanged and shows nothing.
				case MSG_SET_GENDER:
					if (msg.arg1 == 0) {

						String genderText = genderLabel(userInfo.sex);

						sexText.setText(genderText);
						sexText.setTextColor(getResources().getColor(R.color.text_color_display));
						AppPreferences.setUserSex(UserCenterActivity.this, userInfo.sex);
					}
					break;

				// On success the profile is fetched again to pick up the new avatar URL, and two
				// avatar flags are raised in preferences. On failure msg.obj must be non-null,
				// because its toString is shown as the toast.
				case MSG_ICON_UPLOADED:
					if (msg.arg1 == 0) {
						loadUserInfo();
						AppPreferences.setActivityAvatar(UserCenterActivity.this, true);
						AppPreferences.setFragmentAvatar(UserCenterActivity.this, true);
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
	 * One shared instance, passed to every avatar load so the blur is redrawn once the bitmap
	 * arrives.
	 */
	AvatarLoadListener avatarListener = new AvatarLoadListener();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_profile;
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Binds every view field used by the handler, the listeners and the refresh methods. Anything
	 * touching those fields must not run before this. The blur view is pointed at userImage, so it
	 * blurs the avatar.
	 */
	@Override
	protected void initData() {
		initToolbar(getString(R.string.home_action_bar_usercenter));

		userImageLayout = (RelativeLayout) findViewById(R.id.user_center_userimage_layout);
		userImage = (RoundedImageView) findViewById(R.id.user_center_userimage);
		editIcon = (ImageView) findViewById(R.id.user_center_userimage_modify);
		promoteIcon = (ImageView) findViewById(R.id.user_center_userimage_promote);

		usernameText = (TextView) findViewById(R.id.user_center_username_display);
		bindRemindText = (TextView) findViewById(R.id.user_center_bind_remind);
		sexText = (TextView) findViewById(R.id.user_center_sex_display);
		birthdayText = (TextView) findViewById(R.id.user_center_birthday_display);
		regionText = (TextView) findViewById(R.id.user_center_region_display);
		schoolText = (TextView) findViewById(R.id.user_center_school_display);
		occupationText = (TextView) findViewById(R.id.user_center_occupation_display);
		interestText = (TextView) findViewById(R.id.user_center_interest_display);
		constellationText = (TextView) findViewById(R.id.user_center_constellation_display);
		signatureText = (TextView) findViewById(R.id.user_center_signature_display);
		zonenameText = (TextView) findViewById(R.id.user_center_zonename_display);
		wechatText = (TextView) findViewById(R.id.user_center_wechat_display);
		qqText = (TextView) findViewById(R.id.user_center_qq_display);

		usernameLayout = (RelativeLayout) findViewById(R.id.user_center_username_layout);
		bindLayout = (RelativeLayout) findViewById(R.id.user_center_bind_layout);
		sexLayout = (RelativeLayout) findViewById(R.id.user_center_sex_layout);
		birthdayLayout = (RelativeLayout) findViewById(R.id.user_center_birthday_layout);
		regionLayout = (RelativeLayout) findViewById(R.id.user_center_region_layout);
		schoolLayout = (RelativeLayout) findViewById(R.id.user_center_school_layout);
		occupationLayout = (RelativeLayout) findViewById(R.id.user_center_occupation_layout);
		interestLayout = (RelativeLayout) findViewById(R.id.user_center_interest_layout);
		constellationLayout = (RelativeLayout) findViewById(R.id.user_center_constellation_layout);
		signatureLayout = (RelativeLayout) findViewById(R.id.user_center_signature_layout);
		zonenameLayout = (RelativeLayout) findViewById(R.id.user_center_zonename_layout);
		wechatLayout = (RelativeLayout) findViewById(R.id.user_center_wechat_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.user_center_qq_layout);
		logoutButton = (Button) findViewById(R.id.user_center_button);

		blurringView = (BlurringView) findViewById(R.id.blurringview);
		blurringView.setBlurredView(userImage);
	}

	@Override
	protected void initListeners() {
		// Every editable row, the avatar area and the bottom button route to onClick, which
		// decides by view id and login state.
		usernameLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		regionLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		occupationLayout.setOnClickListener(this);
		interestLayout.setOnClickListener(this);
		constellationLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		zonenameLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);

		userImageLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected void onViewsReady() {
		// Draws the cached profile from preferences with no network call. The logged-in look is
		// applied here whatever the stored login flag says.
		showLoggedInState();
	}

	/**
	 * 获取资料
	 *
	 */
	private void loadUserInfo() {
		// The fetch runs on the shared application executor, and a null result is dropped without
		// any message. On success a Runnable is posted first, so userInfo is swapped on the
		// handler's thread before MSG_LOAD_USER is queued behind it. That way the handler always
		// reads the new object.
		if (NetworkUtils.isAnyNetworkConnected(this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					UserOnlineInfoRequest request = new UserOnlineInfoRequest(UserCenterActivity.this);
					final OnlineUserInfo info = request.fetchSelfInfo(UserCenterActivity.this);
					if (info != null)
						messageHandler4.post(new Runnable() {
							@Override
							public void run() {
								userInfo = info;
								messageHandler4.sendEmptyMessage(MSG_LOAD_USER);
							}
						});
				}
			});
		}
		else {
			showToast(R.string.network_not_available);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result with the usericon file present starts an upload. If the file is missing,
		// nothing happens. Any non-OK result shows the crop-failed toast.
		if (requestCode == 1002) {
			if (resultCode == Activity.RESULT_OK) {
				// The path string and the File name the same location. The upload request takes
				// the string form, with "jpg" as the declared type.
				final String usericonPath = MagicFingerResources.USER_ICON_DIR + File.separator + "usericon";
				File file = new File(MagicFingerResources.USER_ICON_DIR, "usericon");
				if (file.exists()) {
					if (NetworkUtils.isAnyNetworkConnected(UserCenterActivity.this)) {
						MagicApplication.getInstance().executor.execute(new Runnable() {
							@Override
							public void run() {
								new AvatarUploadRequest(UserCenterActivity.this, messageHandler4,
										MSG_ICON_UPLOADED).uploadAvatar(usericonPath, "jpg");
							}
						});
					} else {
						showToast(R.string.network_not_available);
					}
				}
			} else {
				showToast(R.string.crop_failed);
			}
		} else {
			if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
				// After a camera capture, the image is read from the usericon file in
				// USER_ICON_DIR and sent to the cropper.
				Uri photoUri = Uri.fromFile(new File(MagicFingerResources.USER_ICON_DIR, "usericon"));
				ImageUtils.cropImage(UserCenterActivity.this, photoUri, 0, 0, false, true, 2);
			}
			else if (requestCode == 999 && resultCode == Activity.RESULT_OK && data != null) {
				// Turns the picked content Uri into a file path through MediaStore's DATA column.
				// The cursor is closed in finally even if reading throws. A null cursor, an empty
				// result, a missing column or a null path all skip cropping.
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					String picturePath = null;
					try {
						int column = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && column >= 0)
							picturePath = cursor.getString(column);
					} finally {
						cursor.close();
					}
					if (picturePath != null) {
						Uri photoUri = Uri.parse("file://" + picturePath);
						ImageUtils.cropImage(UserCenterActivity.this, photoUri, 0, 0, false, true, 2);
					}
				}
			}
			else if(requestCode == 998 && resultCode == Activity.RESULT_OK) {
				// Returning from the login screen with OK fetches the profile. Its MSG_LOAD_USER
				// reply then switches the screen to the logged-in look.
				loadUserInfo();
			}
		}
	}

	/**
	 * Shows the edit icon, hides the promote icon and loads the avatar URL cached in preferences,
	 * not the one in userInfo. It then redraws the rows and labels the button as logout.
	 */
	private void showLoggedInState() {

		editIcon.setVisibility(View.VISIBLE);
		promoteIcon.setVisibility(View.GONE);
		ImageLoaderManager.getInstance().displayResourceWithListener(AppPreferences.getAvatarUrl(this), userImage,
				R.drawable.visitor, avatarListener);

		refreshProfileFields();
		logoutButton.setText(R.string.user_system_logout);
	}

	/**
	 * 渲染页面的字段
	 *
	 */
	private void refreshProfileFields() {

		// Every row follows the same rule. An empty stored value shows a placeholder in the hint
		// colour; otherwise the value is shown in the display colour. Values come only from
		// AppPreferences, so callers must persist a change before calling this.
		usernameText.setText(Html.fromHtml(AppPreferences.getUserNick(this)));

		String bindText = AppPreferences.getUserPhone(this);
		if (bindText.isEmpty() || bindText.length() == 0) {
			bindRemindText.setText(R.string.user_center_no_setting);
			bindRemindText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			bindRemindText.setText(bindText);
			bindRemindText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		// genderLabel never returns an empty string, because unknown codes map to the not-set
		// label. The equals check below is what greys that case: a code matching none of MALE,
		// FEMALE or SECRET gives the not-set text in the hint colour.
		String sexLabel = genderLabel(AppPreferences.getUserSex(this));
		if (sexLabel.isEmpty() || sexLabel.length() == 0) {
			sexText.setText(R.string.user_center_no_setting);
			sexText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			sexText.setText(sexLabel);
			sexText.setTextColor(getResources().getColor(R.color.text_color_display));
			if (sexLabel.equals(getString(R.string.user_center_no_setting)))
				sexText.setTextColor(getResources().getColor(R.color.text_color_hint));
		}

		String birthStr = AppPreferences.getUserBirthday(this);
		if (birthStr.isEmpty() || birthStr.length() == 0) {
			birthdayText.setText(R.string.user_center_no_setting);
			birthdayText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			birthdayText.setText(birthStr);
			birthdayText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String regionStr = AppPreferences.getUserRegion(this);
		if (regionStr.isEmpty() || regionStr.length() == 0) {
			regionText.setText(R.string.user_center_no_setting);
			regionText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			regionText.setText(regionStr);
			regionText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String schoolStr = AppPreferences.getUserSchool(this);
		if (schoolStr.isEmpty() || schoolStr.length() == 0) {
			schoolText.setText(R.string.user_center_no_setting);
			schoolText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			schoolText.setText(schoolStr);
			schoolText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String occuationStr = AppPreferences.getUserOccupation(this);
		if (occuationStr.isEmpty() || occuationStr.length() == 0) {
			occupationText.setText(R.string.user_center_no_setting);
			occupationText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			occupationText.setText(occuationStr);
			occupationText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String interestStr = AppPreferences.getUserInterest(this);
		if (interestStr.isEmpty() || interestStr.length() == 0) {
			interestText.setText(R.string.user_center_no_setting);
			interestText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			interestText.setText(interestStr);
			interestText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String constellationStr = AppPreferences.getUserConstellation(this);
		if (constellationStr.isEmpty() || constellationStr.length() == 0) {
			constellationText.setText(R.string.user_center_no_setting);
			constellationText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			constellationText.setText(constellationStr);
			constellationText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String wechatStr = AppPreferences.getUserWechat(this);
		if (wechatStr.isEmpty() || wechatStr.length() == 0) {
			wechatText.setText(R.string.user_center_no_setting);
			wechatText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			wechatText.setText(wechatStr);
			wechatText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String qqStr = AppPreferences.getUserQq(this);
		if (qqStr.isEmpty() || qqStr.length() == 0) {
			qqText.setText(R.string.user_center_no_setting);
			qqText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			qqText.setText(qqStr);
			qqText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String signatureStr = AppPreferences.getUserSignature(this);
		if (signatureStr.isEmpty() || signatureStr.length() == 0) {
			// The placeholder here is the generic not-set text. The MSG_UPDATE_FIELD path shows
			// the default-signature text for an empty signature.
			signatureText.setText(R.string.user_center_no_setting);
			signatureText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			signatureText.setText(signatureStr);
			signatureText.setTextColor(getResources().getColor(R.color.text_color_display));
		}

		String zonenameStr = AppPreferences.getUserZonename(this);
		if (zonenameStr.isEmpty() || zonenameStr.length() == 0) {
			// An empty zone name shows the zone label as its placeholder, whereas the
			// MSG_UPDATE_FIELD path uses the not-set text.
			zonenameText.setText(R.string.user_center_mzone);
			zonenameText.setTextColor(getResources().getColor(R.color.text_color_hint));
		} else {
			zonenameText.setText(zonenameStr);
			zonenameText.setTextColor(getResources().getColor(R.color.text_color_display));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A one-shot preference flag. When it is set, the logged-in look is applied and the avatar
		// click is reattached. The flag is then cleared, so later resumes skip this block.
		if(AppPreferences.getLoginSuccess(this)){
			showLoggedInState();
			userImageLayout.setOnClickListener(this);
			AppPreferences.setLoginSuccess(this, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Logged in: rows open their editors, the avatar opens the source chooser and the button
		// logs out. Logged out: every tap shows the not-logged-in toast, and only the button does
		// anything further, opening the login screen.
		if (AppPreferences.getLoginState(this)) {
			switch (v.getId()) {
				case R.id.user_center_userimage_layout:
					CreateUserIconDialog dialog =  new CreateUserIconDialog();
					// The listener is set after show(). The dialog reports the user's choice
					// through onCameraSelected or onGallerySelected.
					dialog.show(getFragmentManager(), "createUserIconDialog");
					dialog.setIconListener(this);
					break;
				case R.id.user_center_username_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_bind_layout:
					openBindAccount();
					break;
				case R.id.user_center_sex_layout:
					showGenderDialog(v.getId());
					break;
				case R.id.user_center_birthday_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_region_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_school_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_occupation_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_interest_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_constellation_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_wechat_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_qq_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_signature_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_zonename_layout:
					showEditDialog(v.getId());
					break;
				case R.id.user_center_button:
					if (AppPreferences.getLoginState(this)) {
						logout();
					}
					else {
						openLogin();
					}
					break;
				default:
					break;
			}
		} else {
			showToast(R.string.user_system_not_login);

			switch (v.getId()) {
				case R.id.user_center_button:
					if (AppPreferences.getLoginState(this)) {
						logout();
					}
					else {
						openLogin();
					}
					break;
				default:
					break;
			}
		}
	}


	/** 弹出对话框编辑用户信息 */
	private void showEditDialog(final int layoutId) {
		// Text rows share one input dialog with a row-specific hint. Birthday, region and
		// constellation return early into their own pickers, so the dialog built here is never
		// shown for them.
		final UserInfoInputDialog dialog = new UserInfoInputDialog(this);
		switch (layoutId) {
			case R.id.user_center_username_layout:
				dialog.setHint(R.string.user_center_dialog_name_hint);
				break;
			case R.id.user_center_birthday_layout:
				execute2();
				return;
			case R.id.user_center_region_layout: {
				new CityLoadTask(this).execute(AppPreferences.getUserProvince(this),
						AppPreferences.getUserCity(this), AppPreferences.getUserCounty(this));
			}
				return;
			case R.id.user_center_school_layout:
				dialog.setHint(R.string.user_center_dialog_school_hint);
				break;
			case R.id.user_center_occupation_layout:
				dialog.setHint(R.string.user_center_dialog_occupation_hint);
				break;
			case R.id.user_center_interest_layout:
				dialog.setHint(R.string.user_center_dialog_interest_hint);
				break;
			case R.id.user_center_constellation_layout:
				showConstellationPicker();
				return;
			case R.id.user_center_wechat_layout:
				dialog.setHint(R.string.user_center_dialog_wechat_hint);
				break;
			case R.id.user_center_qq_layout:
				dialog.setHint(R.string.user_center_dialog_qq_hint);
				break;
			case R.id.user_center_signature_layout:
				dialog.setHint(R.string.user_center_dialog_sign_hint);

				// Only the signature is prefilled with its stored value; the other text rows open
				// with an empty input.
				dialog.setInput(AppPreferences.getUserSignature(this));
				break;
			case R.id.user_center_zonename_layout:
				dialog.setHint(R.string.user_center_dialog_zonename_hint);
				break;
			default:
				break;
		}
		dialog.setConfirmButton(getResources().getString(R.string.dialog_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the nick rejects empty input. The other text fields accept an empty string,
				// which MSG_UPDATE_FIELD then shows as not set.
				String stringField = dialog.getInput();
				switch (layoutId) {
					case R.id.user_center_username_layout:
						if (stringField.isEmpty()) {
							Toast.makeText(UserCenterActivity.this, R.string.user_center_nick_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						// the nick is shown through Html.fromHtml, so angle brackets are swapped out
						userInfo.nick = stringField.replace("<", "[").replace(">", "]");
						break;
					case R.id.user_center_school_layout:
						userInfo.school = stringField;
						break;
					case R.id.user_center_occupation_layout:
						userInfo.occupation = stringField;
						break;
					case R.id.user_center_interest_layout:
						userInfo.hobby = stringField;
						break;
					case R.id.user_center_wechat_layout:
						userInfo.wx = stringField;
						break;
					case R.id.user_center_qq_layout:
						userInfo.qq = stringField;
						break;
					case R.id.user_center_signature_layout:
						userInfo.sign = stringField;
						break;
					case R.id.user_center_zonename_layout:
						userInfo.magic_spacename = stringField;
						break;
				}
				// The dialog closes as soon as the request is queued. The row itself changes only
				// when the server reply reaches MSG_UPDATE_FIELD with this layout id.
				saveUserInfo(userInfo, layoutId, MSG_UPDATE_FIELD);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(getResources().getString(R.string.dialog_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showGenderDialog(final int layoutId) {
		// Opens with the stored sex code preselected. A negative selection means nothing was
		// chosen, so nothing is submitted and the dialog just closes.
		final GenderPickerDialog dialog = new GenderPickerDialog(this, AppPreferences.getUserSex(this));
		dialog.setConfirmButton(getResources().getString(R.string.dialog_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int genderType = dialog.getSelectedGender();
				if (genderType >= 0) {
					userInfo.sex = dialog.getSelectedGender();
					saveUserInfo(userInfo, layoutId, MSG_SET_GENDER);
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(getResources().getString(R.string.dialog_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private String genderLabel(int index) {
		// Compares the code against the three UserGender values in order. Any other code yields
		// the not-set label, so the result is never empty.
		String genderText = UserGender.MALE.getValue() == index ? getString(R.string.user_center_sex_man)
				: UserGender.FEMALE.getValue() == index ? getString(R.string.user_center_sex_woman)
				: UserGender.SECRET.getValue() == index ? getString(R.string.user_center_secret)
				: getString(R.string.user_center_no_setting);
		return genderText;
	}

	private void openBindAccount() {
		Intent intent = new Intent(this, UserBindActivity.class);
		intent.putExtra("isfrom", 1);
		startActivity(intent);
	}

	private void openLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		// Started for result with code 998, so a successful login triggers a profile reload in
		// onActivityResult.
		startActivityForResult(intent, 998);
	}

	private void logout() {
		// Logout first requests READ_PHONE_STATE. The logout request itself runs in registerDevice
		// once the permission is granted, and refusing the permission finishes this activity.
		UserCenterPermissions.requestPhoneStatePermission(UserCenterActivity.this);
	}

	/**
	 * 提交数据，修改资料
	 */
	private void saveUserInfo(final OnlineUserInfo info, final int fieldType, final int messageWhat) {
		// Submits the whole object, not only the changed field. fieldType and messageWhat go to
		// the request so that its reply reaches the handler with the edited row's layout id. With
		// no network it only shows a toast, and the change already made to userInfo stays unsent.
		if (NetworkUtils.isAnyNetworkConnected(this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					new ModifyUserInfoRequest(UserCenterActivity.this, messageHandler4, fieldType, messageWhat)
							.submitUserInfo(UserCenterActivity.this, info);
				}
			});
		}
		else {
			showToast(R.string.network_not_available);
		}
	}

	/**
	 * 获取访客账号
	 *
	 */
	private void fetchVisitorInfo() {
		// Registers a visitor account on the executor; the request replies with
		// MSG_VISITOR_LOADED.
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				new AnonymousRegisterRequest(UserCenterActivity.this, messageHandler4, MSG_VISITOR_LOADED)
						.register(UserCenterActivity.this);
			}
		});
	}

	public void execute2() {
		// Splits the stored birthday on '-' and overwrites the defaults in order: year, then
		// month, then day. For example, a stored "2001-3" takes year 2001 and month 3 and keeps
		// the default day 10. Extra parts beyond three are ignored.
		int year = 1990;
		int month = 10;
		int day = 10;
		String birthday = AppPreferences.getUserBirthday(this);
		if (!TextUtils.isEmpty(birthday)) {
			String[] filed = birthday.split("-");
			if (filed != null) {
				for (int i = 0; i < filed.length; i++) {
					if (i == 0) {
						year = Integer.valueOf(filed[i]);
					}
					else if (1 == i) {
						month = Integer.valueOf(filed[1]);
					}
					else if (2 == i) {
						day = Integer.valueOf(filed[2]);
					}
				}
			}
		}
		DatePicker picker = new DatePicker(this);
		int textColor = getResources().getColor(R.color.theme_assist_normal_color);
		picker.setCancelTextColor(textColor);
		picker.setSubmitTextColor(textColor);
		picker.setCancelTextSize(16);
		picker.setSubmitTextSize(16);
		picker.setTextColor(textColor, Color.LTGRAY);
		picker.setTextSize(16);
		picker.setRange(1890, 2016);//年份范围
		picker.setSelectedItem(year, month, day);
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// Rebuilt as year-month-day from the picker's strings, the same dash layout that
				// the parsing above reads back.
				userInfo.birth = year + "-" + month + "-" + day;
				saveUserInfo(userInfo, R.id.user_center_birthday_layout, MSG_UPDATE_FIELD);
			}
		});
		picker.show();
	}

	public void showConstellationPicker() {
		// Preselects the stored constellation. The picked option replaces userInfo.constellation,
		// and the whole object is submitted under the constellation row id.
		ConstellationPicker picker = new ConstellationPicker(this);
		int textColor = getResources().getColor(R.color.theme_assist_normal_color);
		picker.setCancelTextColor(textColor);
		picker.setSubmitTextColor(textColor);
		picker.setCancelTextSize(16);
		picker.setSubmitTextSize(16);
		picker.setTextColor(textColor, Color.LTGRAY);
		picker.setTextSize(16);
		picker.setSelectedItem(AppPreferences.getUserConstellation(this));
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(String option) {
				userInfo.constellation = option;
				saveUserInfo(userInfo, R.id.user_center_constellation_layout, MSG_UPDATE_FIELD);
			}
		});
		picker.show();
	}

	/**
	 * Methods annotated for PermissionsDispatcher must stay non-private, because
	 * UserCenterPermissions calls them. MSG_CLEAR_USER is the message id handed
	 * to the logout request.
	 */
	@NeedsPermission(value = Manifest.permission.READ_PHONE_STATE)
	public void registerDevice() {
		// Runs once READ_PHONE_STATE is granted. With no network it only shows a toast, and the
		// login state stays as it was.
		if (NetworkUtils.isAnyNetworkConnected(this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					new LogoutRequest(UserCenterActivity.this, messageHandler4, MSG_CLEAR_USER)
							.logout(UserCenterActivity.this);
				}
			});
		}
		else {
			showToast(R.string.network_not_available);
		}
	}

	@OnShowRationale(value = Manifest.permission.READ_PHONE_STATE)
	public void showPhoneStateRationale(final PermissionRequest request) {
		// Passes the pending request and the explanation text to showPermissionDialog.
		showPermissionDialog(R.string.permission_phonestate_rationale, request);
	}

	@OnPermissionDenied(value = Manifest.permission.READ_PHONE_STATE)
	public void onPhoneStateDenied() {
		// Refusing the phone-state permission closes the whole screen, while camera and storage
		// refusals only show a toast.
		Toast.makeText(this, R.string.permission_phonestate_denied, Toast.LENGTH_SHORT).show();
		finish();
	}

	@OnNeverAskAgain(value = Manifest.permission.READ_PHONE_STATE)
	public void onPhoneStateNeverAskAgain() {
		Toast.makeText(this, R.string.permission_phonestate_never_askagain, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onCameraSelected() {
		UserCenterPermissions.requestCameraPermission(this);
	}

	@Override
	public void onGallerySelected() {
		UserCenterPermissions.requestStoragePermission(this);
	}

	@NeedsPermission(Manifest.permission.CAMERA)
	public void takePhoto() {
		// Captures under the usericon name, which the crop and upload steps in onActivityResult
		// later read from USER_ICON_DIR.
		ImageUtils.captureImage("usericon", this, 2);
	}

	@OnShowRationale(Manifest.permission.CAMERA)
	public void showCameraRationale(final PermissionRequest request) {
		showPermissionDialog(R.string.permission_camera_rationale, request);
	}

	@OnPermissionDenied(Manifest.permission.CAMERA)
	public void onCameraDenied() {
		Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
	}

	@OnNeverAskAgain(Manifest.permission.CAMERA)
	public void onCameraNeverAskAgain() {
		Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
	}

	@NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public void pickFromGallery() {
		// The pick returns with request code 999, which onActivityResult resolves through
		// MediaStore.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 999);
	}

	@OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public void showStorageRationale(final PermissionRequest request) {
		showPermissionDialog(R.string.permission_storage_rationale, request);
	}

	@OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public void onStorageDenied() {
		Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
	}

	@OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public void onStorageNeverAskAgain() {
		Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results must be forwarded so that the annotated granted, denied and never-ask methods
		// get called.
		UserCenterPermissions.onPermissionResult(UserCenterActivity.this, requestCode,
				grantResults);
	}

	/**
	 * 加载地区城市
	 */
	public class CityLoadTask extends AsyncTask<String, Void, ArrayList<Province>> {
		private ProgressDialog progressDialog;
		private Activity activity;
		/**
		 * Preselection for the picker. Any part not passed to the task stays an empty string.
		 */
		private String selectedProvince = "", selectedCity = "", selectedRegion = "";

		public CityLoadTask(Activity activity) {
			this.activity = activity;
			// The progress dialog appears when the task is constructed, before execute, and
			// showCityPicker dismisses it on the main thread.
			progressDialog = ProgressDialog.show(activity, null, activity.getResources()
					.getString(R.string.hint_loading), true, true);
		}

		@Override
		protected ArrayList<Province> doInBackground(String... params) {
			return loadCities(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Province> provinces) {
			showCityPicker(provinces);
		}

		/**
		 * Takes up to three strings in province, city, region order. Two arguments set province
		 * and city and leave region empty; zero or more than three set nothing. It then parses
		 * city.json from assets with Gson into Province objects. Any read or parse error is
		 * printed and yields an empty list.
		 */
		protected ArrayList<Province> loadCities(String... selectedItem) {
			if (selectedItem != null) {
				switch (selectedItem.length) {
					case 1:
						selectedProvince = selectedItem[0];
						break;
					case 2:
						selectedProvince = selectedItem[0];
						selectedCity = selectedItem[1];
						break;
					case 3:
						selectedProvince = selectedItem[0];
						selectedCity = selectedItem[1];
						selectedRegion = selectedItem[2];
						break;
				}
			}
			ArrayList<Province> data = new ArrayList<>();
			try {
				String json = DisplayUtils.readAssetText(activity, "city.json");
				data.addAll((ArrayList<Province>) new Gson()
						.fromJson(json, new TypeToken<List<Province>>() {
						}.getType())
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		protected void showCityPicker(ArrayList<Province> result) {
			progressDialog.dismiss();
			// An empty list, as left by a failed load, shows the loading-failed toast instead of
			// the picker.
			if (result.size() > 0) {
				AddressPicker picker = new AddressPicker(activity, result);
				int textColor = getResources().getColor(R.color.theme_assist_normal_color);
				picker.setCancelTextColor(textColor);
				picker.setSubmitTextColor(textColor);
				picker.setCancelTextSize(16);
				picker.setSubmitTextSize(16);
				picker.setTextColor(textColor, Color.LTGRAY);
				picker.setTextSize(16);
				picker.setSelectedItem(selectedProvince, selectedCity, selectedRegion);
				picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
					@Override
					public void onAddressPicked(String province, String city, String region) {
						// All three parts replace userInfo's values before the whole object is
						// submitted under the region row id.
						userInfo.province = province;
						userInfo.city = city;
						userInfo.region = region;
						saveUserInfo(userInfo, R.id.user_center_region_layout, MSG_UPDATE_FIELD);
					}
				});
				picker.show();
			} else {
				showToast(R.string.hint_loading_failed);
			}
		}
	}

	/**
	 * Invalidates the blur when an avatar bitmap finishes loading, since the blur is drawn from
	 * userImage.
	 */
	private class AvatarLoadListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			super.onLoadingComplete(s, view, bitmap);
			blurringView.invalidate();
		}
	}
}
