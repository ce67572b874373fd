/*
 * Shows a profile of another user, identified by the "other_uid" extra. onViewsReady hides the
 * phone row and starts loadUserInfo, which fetches an OnlineUserInfo on the application executor
 * and signals userInfoHandler when one arrives. On the main thread the handler loads the avatar
 * into a rounded image view and fills the text fields from userInfo. The blur view is bound to the
 * avatar view, and the loading listener invalidates it once the avatar bitmap is in place, so the
 * blurred copy is redrawn.
 */
package com.ralneza.waller.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.UserGender;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BlurringView;
import com.ralneza.waller.view.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class OtherUserProfileActivity extends BaseAppCompatActivity  implements View.OnClickListener{

    /**
     * 获取到用户信息后的Handler消息
     */
    private static final int MSG_USER_INFO_LOADED = 0x01;
    /**
     * 用户头像
     */
    private RoundedImageView avatarView;
    /**
     * 模糊视图
     */
    private BlurringView blurView;
    /**
     * 昵称
     */
    private TextView nickView;
    /**
     * 手机号
     */
    private TextView phoneView;
    /**
     * 性别
     */
    private TextView sexView;
    /**
     * 生日
     */
    private TextView birthView;
    /**
     * 地区
     */
    private TextView regionView;
    /***
     * 学校
     */
    private TextView schoolView;
    /**
     * 职业
     */
    private TextView occupationView;
    /**
     * 兴趣
     */
    private TextView interestView;
    /**
     * 星座
     */
    private TextView constellationView;
    /**
     * 签名
     */
    private TextView signatureView;
    /**
     * 空间名称
     */
    private TextView zoneNameView;
    /**
     * 微信号
     */
    private TextView wechatView;
    /**
     * QQ号
     */
    private TextView qqView;
    /**
     * 手机号布局（其他人不可见隐藏）
     */
    private RelativeLayout phoneLayout;
    /**
     * 其他人的UId
     */
    private String otherUid;
    /**
     * 用户信息
     */
    private OnlineUserInfo userInfo = new OnlineUserInfo();

    /**
     * Runs on the main thread, so view updates from the fetched userInfo happen here rather than
     * on the executor thread.
     */
    public Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_USER_INFO_LOADED:
                    // The avatar load gets imageListener, so the blur view is redrawn only after
                    // the bitmap is set. The visitor drawable is the placeholder.
                    ImageLoaderManager.getInstance().displayResourceWithListener(userInfo.avatar, avatarView,
                            R.drawable.visitor, imageListener);
                    showUserInfo();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otheruser_profile;
    }

    @Override
    protected void initViews() {
        otherUid = getIntent().getStringExtra("other_uid");
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.home_action_bar_usercenter));

        avatarView = (RoundedImageView) findViewById(R.id.otheruser_userimage);
        nickView = (TextView) findViewById(R.id.otheruser_username_display);
        phoneView = (TextView) findViewById(R.id.otheruser_phone_display);
        sexView = (TextView) findViewById(R.id.otheruser_sex_display);
        birthView = (TextView) findViewById(R.id.otheruser_birthday_display);
        regionView = (TextView) findViewById(R.id.otheruser_region_display);
        schoolView = (TextView) findViewById(R.id.otheruser_school_display);
        occupationView = (TextView) findViewById(R.id.otheruser_occupation_display);
        interestView = (TextView) findViewById(R.id.otheruser_interest_display);
        constellationView = (TextView) findViewById(R.id.otheruser_constellation_display);
        signatureView = (TextView) findViewById(R.id.otheruser_signature_display);
        zoneNameView = (TextView) findViewById(R.id.otheruser_zonename_display);
        wechatView = (TextView) findViewById(R.id.otheruser_wechat_display);
        qqView = (TextView) findViewById(R.id.otheruser_qq_display);
        phoneLayout = (RelativeLayout) findViewById(R.id.otheruser_phone_layout);

        blurView = (BlurringView) findViewById(R.id.otheruser_blurringview);
        // The blur view draws a blurred copy of avatarView and must be invalidated after the
        // avatar changes, which InvalidateOnLoadListener does.
        blurView.setBlurredView(avatarView);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        loadUserInfo();
        // The phone row is hidden for every profile shown here, so phoneView is filled but never
        // visible.
        phoneLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 请求用户信息
     */
    private void loadUserInfo(){
        if (NetworkUtils.isAnyNetworkConnected(OtherUserProfileActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest userInfoRequest = new UserOnlineInfoRequest(OtherUserProfileActivity.this);
                    // userInfo is reassigned on the worker thread. When the result is null no
                    // message is sent, so the views keep their layout defaults and no error is
                    // shown.
                    userInfo = userInfoRequest.fetchInfoByUid(OtherUserProfileActivity.this, otherUid);
                    if (userInfo != null) {
                        userInfoHandler.sendEmptyMessage(MSG_USER_INFO_LOADED);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }

    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // Runs only after MSG_USER_INFO_LOADED, which is sent only for a non-null userInfo.
        nickView.setText(Html.fromHtml(userInfo.nick));
        phoneView.setText(userInfo.phone);
        sexView.setText(genderLabel(userInfo.sex));
        birthView.setText(userInfo.birth);
        // Null parts become empty strings before they are joined: province "A", city null and
        // region "C" give "AC", with no separator.
        String address = (userInfo.province != null ? userInfo.province : "")
                + (userInfo.city != null ? userInfo.city : "")
                + (userInfo.region != null ? userInfo.region : "");
        regionView.setText(address);
        schoolView.setText(userInfo.school);
        occupationView.setText(userInfo.occupation);
        interestView.setText(userInfo.hobby);
        constellationView.setText(userInfo.constellation);
        signatureView.setText(userInfo.sign);
        zoneNameView.setText(userInfo.magic_spacename);
        wechatView.setText(userInfo.wx);
        qqView.setText(userInfo.qq);
    }

    /**
     * 根据gender数字，得到国际化对应的性别字符串
     * @param gender 性别枚举值
     */
    private String genderLabel(int gender) {
        // Compares against the numeric values of the gender enum. Any value other than male,
        // female or secret maps to the not-set label.
        if (UserGender.MALE.getValue() == gender) {
            return getString(R.string.user_center_sex_man);
        } else if (UserGender.FEMALE.getValue() == gender) {
            return getString(R.string.user_center_sex_woman);
        } else if (UserGender.SECRET.getValue() == gender) {
            return getString(R.string.user_center_secret);
        } else {
            return getString(R.string.user_center_no_setting);
        }
    }

    /**
     * 头像加载监听器，作用是头像加载完成后，通知模糊视图刷新
     */
    InvalidateOnLoadListener imageListener = new InvalidateOnLoadListener();

    /**
     * Extends the library's listener so only completion is handled; super is still called before
     * the redraw.
     */
    private class InvalidateOnLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            blurView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }

    }
}
