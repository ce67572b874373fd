/*
 * Shows the user's profile header (avatar with a blurred copy, nickname, work and download counts)
 * and a menu whose rows open other activities or a web page. onResume redraws the header from
 * AppPreferences according to the login state, consumes one-shot nickname and avatar flags set
 * elsewhere, and updates the new-content badges. When the user is logged in, counts are fetched on
 * the application executor and delivered through messageHandler. The same handler is given to
 * HomeActivity in onAttach. Camera and gallery choices from the avatar dialog are passed out
 * through an AvatarActionListener, which the host sets with setUserIconListener.
 */
package com.ralneza.waller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.LockerStyleActivity;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.activity.SettingsActivity;
import com.ralneza.waller.activity.UserCenterActivity;
import com.ralneza.waller.activity.UserFavoriteActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.activity.WallpaperLibActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.network.UserInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BlurringView;
import com.ralneza.waller.view.CreateUserIconDialog;
import com.ralneza.waller.view.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HomeMeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * MSG_UPDATE_COUNTS carries an OnlineUserInfo in msg.obj; MSG_LOAD_AVATAR carries nothing and
     * reloads the avatar from the stored URL.
     */
    private static final int MSG_UPDATE_COUNTS = 1;
    private static final int MSG_LOAD_AVATAR = 2;
    private RoundedImageView avatarView;
    private ImageView modifyIconView;
    private TextView usernameView;
    private TextView workCountView;
    private TextView downloadCountView;
    private ImageView promoteIconView;

    /**
     * Blurred copy of avatarView. It must be invalidated after the avatar changes, which
     * avatarLoadListener does.
     */
    private BlurringView blurringView;

    private RelativeLayout userCenterLayout;
    private RelativeLayout workLayout;
    private RelativeLayout wallpaperLibLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout stickerShopLayout;
    private RelativeLayout gameLobbyLayout;
    private RelativeLayout lockStyleLayout;
    private RelativeLayout settingLayout;

    /**
     * Badges for new content. updateNewFlags drives three of them from AppPreferences; the sticker
     * badge is only hidden on click.
     */
    private Button newWorkFlag;
    private Button newWplibFlag;
    private Button newFavoriteFlag;
    private Button newStickerFlag;

    /**
     * Opened with ACTION_VIEW, so whatever app on the device handles the URL shows it.
     */
    private static final String GAME_LOBBY_URL = "http://h5tu.com/h5tu/case.html?type=2";

    /**
     * Receives the avatar dialog's camera and gallery choices. It must be set before a logged-in
     * user taps the avatar, because the dialog callbacks call it without a null check.
     */
    private AvatarActionListener iconListener;
    /**
     * Latest server user info, set only in the MSG_UPDATE_COUNTS case; null until a fetch
     * succeeds.
     */
    private OnlineUserInfo userInfo;

    /**
     * Bound to the thread that constructs the fragment. This fragment's worker posts to it, and it
     * is also handed to HomeActivity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // userInfo is set here from the non-null result that loadUserInfo's worker sends
                // with this code.
                case MSG_UPDATE_COUNTS:
                    userInfo = (OnlineUserInfo) msg.obj;
                    workCountView.setText(String.valueOf(userInfo.sharecount));
                    downloadCountView.setText(String.valueOf(userInfo.downloadcount));
                    break;
                // No code in this class sends this code; the handler reaches HomeActivity in
                // onAttach. On completion, the load refreshes the blur through avatarLoadListener.
                case MSG_LOAD_AVATAR:
                    ImageLoaderManager.getInstance().displayResourceWithListener(AppPreferences.getAvatarUrl(activity),
                            avatarView, R.drawable.visitor, avatarLoadListener);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The host must be a HomeActivity, or the cast throws ClassCastException. Registering here
        // gives the activity the handler before any view exists.
        super.onAttach(activity);
        ((HomeActivity)getActivity()).setSyncHandler(messageHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first, because setClickListeners and the blur setup use the bound
        // fields.
        View view = inflater.inflate(R.layout.fragment_home_me, null);
        bindViews(view);
        setClickListeners();
        initExtras();
        return view;
    }

    private void bindViews(View parentView) {
        avatarView = (RoundedImageView) parentView.findViewById(R.id.home_me_userimage);
        modifyIconView = (ImageView)parentView.findViewById(R.id.home_me_userimage_modify);
        usernameView = (TextView) parentView.findViewById(R.id.home_me_username);
        workCountView = (TextView) parentView.findViewById(R.id.home_me_work_count);
        downloadCountView = (TextView) parentView.findViewById(R.id.home_me_download_count);
        promoteIconView = (ImageView)parentView.findViewById(R.id.home_me_userimage_promote);

        userCenterLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_usercenter);
        workLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_work);
        wallpaperLibLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_wplib);
        incomeLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_income);
        favoriteLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_favorite);
        stickerShopLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_stickershop);
        gameLobbyLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_gamelobby);
        lockStyleLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_lockstyle);
        settingLayout = (RelativeLayout)parentView.findViewById(R.id.home_me_layout_setting);

        newWorkFlag = (Button)parentView.findViewById(R.id.home_me_newwork_flag);
        newWplibFlag = (Button)parentView.findViewById(R.id.home_me_newwplib_flag);
        newFavoriteFlag = (Button)parentView.findViewById(R.id.home_me_newfavorite_flag);
        newStickerFlag = (Button) parentView.findViewById(R.id.home_me_newsticker_flag);

        blurringView = (BlurringView)parentView.findViewById(R.id.blurringview);
        // The blur view draws from avatarView, so the avatar view must already be bound.
        blurringView.setBlurredView(avatarView);
    }

    private void setClickListeners() {
        avatarView.setOnClickListener(this);
        promoteIconView.setOnClickListener(this);
        userCenterLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        wallpaperLibLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        stickerShopLayout.setOnClickListener(this);
        gameLobbyLayout.setOnClickListener(this);
        lockStyleLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        if (AppPreferences.getLoginState(activity)) {
            avatarView.setOnClickListener(this);
        }
    }

    private void initExtras() {
    }

    /**
     * Shows or hides each badge from its stored flag. onResume calls this, so a flag cleared by a
     * click shows as cleared when the user returns.
     */
    private void updateNewFlags() {
        if (AppPreferences.getNewWorks(activity)) {
            newWorkFlag.setVisibility(View.VISIBLE);
        } else {
            newWorkFlag.setVisibility(View.GONE);
        }

        if (AppPreferences.getNewWplib(activity)) {
            newWplibFlag.setVisibility(View.VISIBLE);
        } else {
            newWplibFlag.setVisibility(View.GONE);
        }

        if (AppPreferences.getNewFavorite(activity)) {
            newFavoriteFlag.setVisibility(View.VISIBLE);
        } else {
            newFavoriteFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state is reread on every resume, so logging in or out in another activity
        // shows here when the user comes back.
        boolean login = AppPreferences.getLoginState(activity);
        updateLoginState(login);

        // 收到更新消息
        if (AppPreferences.getFragmentNick(activity)) {
            usernameView.setText(Html.fromHtml(AppPreferences.getUserNick(activity)));
            AppPreferences.setFragmentNick(activity, false);
        }

        if (AppPreferences.getFragmentAvatar(activity)) {
            ImageLoaderManager.getInstance().displayResourceWithListener(AppPreferences.getAvatarUrl(activity),
                    avatarView, R.drawable.visitor, avatarLoadListener);
            AppPreferences.setFragmentAvatar(activity, false);
        }

        updateNewFlags();
    }

    /**
     * Logged in: shows the stored avatar and nickname, shows the local work count at once from
     * LocalWallpaperDao, then starts loadUserInfo. Its result replaces the work count with the
     * server's share count and sets the download count. Logged out: shows the visitor image and
     * placeholder texts and makes no request.
     */
    private void updateLoginState(boolean loginState) {
        if (loginState) {
            promoteIconView.setVisibility(View.GONE);
            modifyIconView.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayResourceWithListener(AppPreferences.getAvatarUrl(activity),
                    avatarView, R.drawable.visitor, avatarLoadListener);
            usernameView.setText(Html.fromHtml(AppPreferences.getUserNick(activity)));
            int localCount = LocalWallpaperDao.getInstance(activity).countByUser(AppPreferences.getUserId(activity));
            workCountView.setText(String.valueOf(localCount));
            loadUserInfo();
        } else {
            promoteIconView.setVisibility(View.VISIBLE);
            modifyIconView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.visitor);
            usernameView.setText(R.string.user_system_default_username);
            workCountView.setText(R.string.home_discovery_unknown);
            downloadCountView.setText(R.string.home_discovery_unknown);
        }
    }

    /**
     * Runs the user info request on the executor with the stored token. A null result is dropped,
     * which leaves the local count on screen; when offline only a toast is shown.
     */
    private void loadUserInfo() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserInfoRequest userInfoReq = new UserInfoRequest(activity);
                    OnlineUserInfo info = userInfoReq.fetchUserInfo(AppPreferences.getUserToken(activity), "");
                    if (info != null) {
                        messageHandler.obtainMessage(MSG_UPDATE_COUNTS, info).sendToTarget();
                    }
                }
            });
        } else {
            showResToast(R.string.network_not_available);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case reads the login state at click time, not a cached value.
        switch (view.getId()) {
            // 点击头像
            case R.id.home_me_userimage:
                // Logged in: a dialog offers camera or gallery and forwards the choice to
                // iconListener. Otherwise the login activity is started for a result with request
                // code 998, the same code the promote icon uses.
                if (AppPreferences.getLoginState(activity)) {
                    CreateUserIconDialog createIconDialog = new CreateUserIconDialog();
                    createIconDialog.show(activity.getFragmentManager(), "createUserIconDialog");
                    createIconDialog.setIconListener(new CreateUserIconDialog.UserIconListener() {
                        @Override
                        public void onCameraSelected() {
                            iconListener.onCameraChosen();
                        }

                        @Override
                        public void onGallerySelected() {
                            iconListener.onGalleryChosen();
                        }
                    });
                } else {
                    Intent loginIntent = new Intent(activity, UserLoginActivity.class);
                    startActivityForResult(loginIntent, 998);
                }
                break;
            // 点击对勾头像
            case R.id.home_me_userimage_promote:
                Intent loginIntent = new Intent(activity, UserLoginActivity.class);
                startActivityForResult(loginIntent, 998);
                break;
            // ==================== 底部菜单列表
            case R.id.home_me_layout_usercenter:
                // Menu rows that need an account send a logged-out user to login with plain
                // startActivity, unlike the avatar, which waits for a result.
                if (AppPreferences.getLoginState(activity)) {
                    Intent homeIntent = new Intent(activity, UserCenterActivity.class);
                    startActivity(homeIntent);
                } else {
                    Intent loginIntent2 = new Intent(activity, UserLoginActivity.class);
                    startActivity(loginIntent2);
                }
                break;
            case R.id.home_me_layout_work: {
                // The badge preference is cleared before the login check, so it is cleared even
                // when the user is sent to login.
                AppPreferences.setNewWorks(activity, false);
                if (AppPreferences.getLoginState(activity)) {
                    Intent remoteWorkIntent = new Intent(activity, OnlineUserWorksActivity.class);
                    Bundle argBundle = new Bundle();
                    // The user's id, nickname, avatar URL and signature are passed as string
                    // extras under these keys.
                    argBundle.putString("uid", AppPreferences.getUserId(activity));
                    argBundle.putString("nick", AppPreferences.getUserNick(activity));
                    argBundle.putString("avatar", AppPreferences.getAvatarUrl(activity));
                    argBundle.putString("sign", AppPreferences.getUserSignature(activity));
                    remoteWorkIntent.putExtras(argBundle);
                    startActivity(remoteWorkIntent);
                } else {
                    Intent loginIntent3 = new Intent(activity, UserLoginActivity.class);
                    startActivity(loginIntent3);
                }
                break;
            }
            case R.id.home_me_layout_wplib: {
                AppPreferences.setNewWplib(activity, false);
                Intent wpLibIntent = new Intent(activity, WallpaperLibActivity.class);
                wpLibIntent.putExtra("isfrom", 0);
                startActivity(wpLibIntent);
                break;
            }
            case R.id.home_me_layout_favorite: {
                AppPreferences.setNewFavorite(activity, false);
                Intent favIntent = new Intent(activity, UserFavoriteActivity.class);
                favIntent.putExtra("online_wp_type", 3);
                startActivity(favIntent);
                break;
            }
            case R.id.home_me_layout_stickershop: {
                // The sticker badge has no stored flag here and is only hidden in the view, so
                // updateNewFlags never shows it again.
                newStickerFlag.setVisibility(View.GONE);
                Intent stickerIntent = new Intent();
                stickerIntent.putExtra("come_from", 10);
                stickerIntent.setClass(activity, ResShopCenterActivity.class);
                startActivity(stickerIntent);
                break;
            }
            case R.id.home_me_layout_gamelobby: {
                Uri url = Uri.parse(GAME_LOBBY_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, url));
                break;
            }
            case R.id.home_me_layout_lockstyle:
                Intent lsIntent = new Intent(activity, LockerStyleActivity.class);
                startActivity(lsIntent);
                break;
            case R.id.home_me_layout_setting:
                Intent settingIntent = new Intent(activity, SettingsActivity.class);
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener. Only the avatar dialog callbacks in onClick use it.
     */
    public void setUserIconListener(AvatarActionListener iconListener) {
        this.iconListener = iconListener;
    }

    /**
     * One listener instance is shared by every avatar load, whether from onResume,
     * updateLoginState or MSG_LOAD_AVATAR.
     */
    AvatarLoadListener avatarLoadListener = new AvatarLoadListener();
    private class AvatarLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The blur is drawn from avatarView, so it is redrawn once the new bitmap is in place.
            blurringView.invalidate();
        }
    }

    /**
     * Implemented by the host to act on the avatar dialog's choice; this fragment only forwards
     * the two callbacks.
     */
    public interface AvatarActionListener {
        void onCameraChosen();
        void onGalleryChosen();
    }
}
