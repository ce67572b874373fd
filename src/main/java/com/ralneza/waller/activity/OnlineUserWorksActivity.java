/*
 * Shows one user's online zone: a header with avatar, nickname, signature and counters, a
 * two-column grid of that user's works that loads more as the list end is reached, and a toolbar
 * action that either shares the zone or, in publish mode, passes picked works to PublishActivity.
 * Every network call here (profile, works pages, follow toggles, zone name and effect updates)
 * runs on the application's executor and reports back through one Handler, whose handleMessage
 * applies results to views on the UI thread. Worker tasks and that handler share userInfo,
 * wallpapers, hasMore and page. Whether the profile belongs to the logged-in user (isSelf) decides
 * the controls: the owner can rename the zone, change its background and touch effect, and record
 * new works, while a visitor can follow or unfollow and sees the owner's effect. initViews must
 * run before initData, and initData before initListeners, because later steps read uid, isSelf and
 * views assigned earlier.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.database.EffectResDao2;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.network.ModifyUserInfoRequest;
import com.ralneza.waller.network.UserInfoRequest;
import com.ralneza.waller.request.wallpaper.FollowerShareClient;
import com.ralneza.waller.social.ShareDialogFragment;
import com.ralneza.waller.social.ShareInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BlurringView;
import com.ralneza.waller.view.FingerEffectDialogFragment;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;
import com.ralneza.waller.view.RoundedImageView;
import com.ralneza.waller.view.UserInfoInputDialog;
import com.myshare.finger.view.FingerEffectHelper;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation lets PermissionsDispatcher route the camera request made in
 * openCamera to the annotated callbacks further down. The listener interfaces bring adapter
 * selection and list-change events and finger-effect dialog events into this activity.
 */
@RuntimePermissions
public class OnlineUserWorksActivity extends BaseAppCompatActivity implements View.OnClickListener,
        WallpaperListAdapter.OnListChangeListener, WallpaperListAdapter.OnImageSelectListener,
        FingerEffectDialogFragment.FingerEffectListener {

    private static final String TAG = OnlineUserWorksActivity.class.getSimpleName();

    /**
     * Upper bound shown in the counter label that updatePublishCount builds for publish mode.
     */
    private static final int MAX_SELECT_COUNT = 9;// 可选图片最大数量
    /**
     * Message ids handled by handler. Worker tasks and the request objects that receive this
     * handler post them; arg1 carries a result code or an item position depending on the id.
     */
    private static final int MSG_HIDE_LOADING = 0;
    private static final int MSG_SHOW_WORKS = 1;
    private static final int MSG_SHOW_EMPTY = 2;
    private static final int MSG_UPDATE_USER = 3;
    private static final int MSG_FOLLOW_ADDED = 4;
    private static final int MSG_SPACE_NAME = 5;
    private static final int MSG_LOAD_MORE_START = 6;
    private static final int MSG_FOLLOW_REMOVED = 8;
    /**
     * Given to ModifyUserInfoRequest by saveSpaceEffect; handleMessage has no case for it, so such
     * a message falls through to the default branch.
     */
    private static final int MSG_SPACE_EFFECT = 9;

    /**
     * Request code for ZoneBgActivity, matched in onActivityResult.
     */
    private static final int REQUEST_ZONE_BG = 16;

    public static final int PAGE_SIZE = 7;

    /**
     * Extra key under which the selected work paths go to PublishActivity.
     */
    public static final String SELECT_RESULT_KEY = "select_result";
    /**
     * Prefix of the shared zone page; shareUserZone appends a user id to it.
     */
    private static final String AUTHOR_URL = "http://share.example/authorize/magicAuthor.html?uid=";

    /**
     * Profile identity read from the launch extras in initViews; attachUserToWorks stamps uid,
     * nick and avatar onto every fetched work, and shareUserZone builds its text and image from
     * nick and avatar.
     */
    private String uid;
    private String nick;
    private String avatar;
    private String sign;

    /**
     * Works shown in the grid. loadWorks replaces this list with the first page on a worker
     * thread, and MSG_SHOW_WORKS appends later pages on the UI thread; its size also decides the
     * page number in loadMoreWorks.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();

    /**
     * The server's more flag from the latest page; it gates loadMoreWorks and turns on auto load
     * in refreshAdapter.
     */
    private boolean hasMore;
    private OnlineWallpaperResult wallpaperResult;
    /**
     * Grid cell size filled by computeImageSize and passed to the adapter when refreshAdapter
     * builds it.
     */
    private Point imageSize = new Point();
    /**
     * Written on a worker thread in loadMoreWorks from the current list size before each fetch.
     */
    private int page = 0;

    private WallpaperListAdapter adapter;

    // 是否为上传作品传入
    private boolean forPublish = false;
    /**
     * Parallel lists of picked work paths and ids in publish mode; onImageSelected and
     * onImageDeselected keep them in step, and the toolbar action passes both to PublishActivity.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private ArrayList<String> selectedIds = new ArrayList<>();

    private ImageView zoneBgImage;
    private BlurringView blurringView;
    private RoundedImageView avatarImage;
    private EditText titleEditText;
    private ImageView editImageView;

    /**
     * True when the profile uid equals the stored user id; set in initViews and read by the
     * listener setup, the handler and refreshAdapter.
     */
    private boolean isSelf;
    /**
     * Name typed in the rename dialog, held until MSG_SPACE_NAME stores it in preferences and
     * shows it in the title.
     */
    private String pendingSpaceName;
    // 用户个人信息
    private OnlineUserInfo userInfo;
    /**
     * Created each time the owner taps the effect button; onCloseClicked dismisses the most recent
     * one.
     */
    private FingerEffectDialogFragment fingerDialog;
    /**
     * Set when a visitor's zone applies the owner's effect in MSG_UPDATE_USER; onResume then
     * reapplies effectPath instead of the stored selection.
     */
    private boolean effectApplied = false;
    private String effectPath;

    private TextView nameText;
    private TextView signText;
    private TextView followButton;
    private TextView workCountText;
    private TextView likeCountText;
    private TextView downloadCountText;
    private TextView fansCountText;
    private RelativeLayout fansLayout;
    private LoadMoreRecyclerView worksList;
    private RelativeLayout waitLayout;
    // 上传作品按钮
    private FloatingActionButton publishFab;

    // 右上角选择完成按钮
    private TextView publishOptionText;
    //Handler for MSGs
    private Handler handler = new Handler() {
        // Built without an explicit Looper, the Handler binds to the thread that creates the
        // activity, so every case below runs on the UI thread and may touch views, while worker
        // threads only post messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FOLLOW_ADDED:
                    // arg1 of 0 marks success. Flipping isfollower here makes the next tap on the
                    // button take the unfollow branch in onClick.
                    if (msg.arg1 == 0) {// add follow success
                        followButton.setText(R.string.comment_user_followed);
                        userInfo.isfollower = "true";
                    } else {// add follow error
                        // On failure msg.obj carries the error text and the label and isfollower
                        // stay as they were.
                        DebugLog.logError(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;
                case MSG_FOLLOW_REMOVED:
                    if (msg.arg1 == 0) {// remove follow success
                        followButton.setText(R.string.comment_follow_add);
                        userInfo.isfollower = "false";
                    } else {// remove follow error
                        DebugLog.logError(TAG + " ******** remove follow result msg is :" + msg.obj.toString());
                    }
                    break;
                // Posted by loadWorks after the first page, whether the fetch succeeded or not;
                // refreshAdapter(false) builds the adapter on the first call and only refreshes it
                // later.
                case MSG_HIDE_LOADING:
                    waitLayout.setVisibility(View.GONE);
                    refreshAdapter(false);
                    break;
                case MSG_SHOW_WORKS:
                    // msg.obj is the list that loadMoreWorks built with attachUserToWorks; it is
                    // appended before the footer is removed and the list notified.
                    wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                    refreshAdapter(true);
                    worksList.notifyDataChanged();
                    break;
                // Posted when loadMoreWorks runs with hasMore false: the footer goes and auto load
                // is switched off, so reaching the list end no longer starts requests.
                case MSG_SHOW_EMPTY:
                    worksList.removeLoadMoreItem();
                    worksList.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                case MSG_LOAD_MORE_START:
                    // arg1 is the position of the item to refresh.
                    worksList.notifyItemChangedAt(msg.arg1);
                    break;
                case 7:
                    // arg1 is the position of the item to remove.
                    worksList.removeItemAt(msg.arg1);
                    break;
                case MSG_UPDATE_USER:
                    // The signature comes from the launch extras rather than from userInfo; a
                    // missing extra already falls back to the default text in initViews, and an
                    // empty one falls back here.
                    if (sign == null || sign.isEmpty()) {
                        signText.setText(getString(R.string.user_center_default_sign));
                    } else {
                        signText.setText(sign);
                    }
                    // Counters are shown as plain numbers from the fetched profile.
                    workCountText.setText(String.valueOf(userInfo.sharecount));

                    downloadCountText.setText(String.valueOf(userInfo.downloadcount));

                    likeCountText.setText(String.valueOf(userInfo.praisecount));

                    fansCountText.setText(String.valueOf(userInfo.fanscount));

                    if (isSelf) {// 用户自己
                        if (userInfo.isfollower.equals("true")) {
                            followButton.setText(R.string.comment_user_followed);
                        }

                        // For the owner, the background and zone name saved on this device take
                        // priority over the server values; the server name is used only when no
                        // local name exists.
                        String zoneUrl = AppPreferences.getZonebgImage(OnlineUserWorksActivity.this);
                        String nameTitle = AppPreferences.getUserZonename(OnlineUserWorksActivity.this);

                        // if exists local zone image, using this.
                        if (!zoneUrl.isEmpty()) {
                            zoneBgImage.setVisibility(View.VISIBLE);
                            ImageLoaderManager.getInstance().displayResource(
                                    zoneUrl, zoneBgImage, R.drawable.banner_default);
                        }
                        if (!nameTitle.isEmpty()) {// user has saved zone name
                            titleEditText.setText(nameTitle);
                        } else {
                            titleEditText.setText(userInfo.magic_spacename);
                        }
                    } else {
                        // For a visitor, the owner's effect is looked up by name in EffectResDao2
                        // and then in EffectResDao3. It is applied only when one of them yields a
                        // non-empty local path, and never for an empty name or the one literal
                        // excluded here.
                        String effectName = userInfo.magic_spaceeffect;
                        // 显示下载特效
                        if (effectName != null && !effectName.isEmpty()
                                && !effectName.equals("885626")) {
                            effectPath = EffectResDao2.getInstance(OnlineUserWorksActivity.this)
                                    .getLocalPath(effectName);
                            if(effectPath != null && !effectPath.isEmpty()) {
                                FingerEffectHelper.setSelectedEffect(OnlineUserWorksActivity.this, effectPath);
                                resetParticles();
                                effectApplied = true;
                            } else {
                                effectPath = EffectResDao3.getInstance(OnlineUserWorksActivity.this)
                                        .getLocalPath(effectName);
                                if(effectPath != null && !effectPath.isEmpty()) {
                                    FingerEffectHelper.setSelectedEffect(OnlineUserWorksActivity.this, effectPath);
                                    resetParticles();
                                    effectApplied = true;
                                }
                            }
                        }
                        // Without a server background the image view is hidden rather than showing
                        // the placeholder.
                        if (userInfo.magic_spaceimage == null
                                || userInfo.magic_spaceimage.isEmpty()) {
                            zoneBgImage.setVisibility(View.GONE);
                        } else {
                            zoneBgImage.setVisibility(View.VISIBLE);
                            ImageLoaderManager.getInstance().displayResource(
                                    userInfo.magic_spaceimage, zoneBgImage, R.drawable.banner_default);
                        }

                        titleEditText.setText(userInfo.magic_spacename);
                    }
                    break;
                case MSG_SPACE_NAME:
                    // Handles the id given to ModifyUserInfoRequest in saveSpaceName; storing the
                    // name locally lets the rename dialog skip a repeat of it and lets
                    // MSG_UPDATE_USER prefer it.
                    AppPreferences.setUserZonename(OnlineUserWorksActivity.this, pendingSpaceName);
                    titleEditText.setText(pendingSpaceName);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_others_works;
    }

    @Override
    protected void initViews() {
        // Expects extras with at least uid. sign falls back to the default text only when the key
        // is missing, and for_publish is read only when present, so forPublish stays false
        // otherwise.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        nick = bundle.getString("nick");
        avatar = bundle.getString("avatar");
        sign = bundle.getString("sign", getString(R.string.user_center_default_sign));
        if (getIntent().hasExtra("for_publish")) {
            forPublish = getIntent().getBooleanExtra("for_publish", true);
        }
        // compare uid with current user.
        isSelf = uid.equals(AppPreferences.getUserId(this));
    }

    @Override
    protected void initData() {
        // The toolbar title starts from the locally saved zone name. initToolbar also assigns
        // titleEditText and editImageView, which initListeners and onViewsReady use.
        String zonename = AppPreferences.getUserZonename(this);
        initToolbar(zonename);

        avatarImage = (RoundedImageView) findViewById(R.id.others_userimage);
        nameText = (TextView) findViewById(R.id.others_username);
        signText = (TextView) findViewById(R.id.others_user_sign);
        followButton = (TextView) findViewById(R.id.others_follow_add);
        workCountText = (TextView) findViewById(R.id.others_work_count);
        downloadCountText = (TextView) findViewById(R.id.others_downloads_count);
        likeCountText = (TextView) findViewById(R.id.others_likes_count);
        fansCountText = (TextView) findViewById(R.id.others_fans_count);
        fansLayout = (RelativeLayout) findViewById(R.id.others_user_fans);
        zoneBgImage = (ImageView) findViewById(R.id.others_user_zonebg);
        worksList = (LoadMoreRecyclerView) findViewById(R.id.others_works_list);
        waitLayout = (RelativeLayout) findViewById(R.id.others_works_wait);
        publishFab = (FloatingActionButton) findViewById(R.id.others_works_fab);
        blurringView = (BlurringView) findViewById(R.id.blurringview);
        // avatarImage is handed to blurringView as the view it works from.
        blurringView.setBlurredView(avatarImage);
    }

    @Override
    protected void initListeners() {
        // Relies on initData having found every view and on initViews having set isSelf. Only the
        // owner gets clicks on the zone background and blur layer, which open ZoneBgActivity.
        avatarImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        publishFab.setOnClickListener(this);
        if (isSelf) {
            zoneBgImage.setOnClickListener(this);
            blurringView.setOnClickListener(this);
        }

        worksList.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadMoreWorks runs 200 ms after the list asks for more; the fetch itself is then
                // queued on the executor.
                worksList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreWorks();
                    }
                }, 200);
            }
        });

        // editImageView exists only after initToolbar; its click opens the rename dialog, and
        // onViewsReady hides it for visitors.
        editImageView.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // show user's icon if available
        ImageLoaderManager.getInstance().displayResource(avatar, avatarImage, R.drawable.visitor);
        // nick is parsed as HTML, so markup inside it renders instead of showing as text.
        nameText.setText(Html.fromHtml(nick));

        // load user info
        loadUserInfo();
        // Runs before loadWorks so imageSize is filled before refreshAdapter hands it to the
        // adapter.
        computeImageSize();

        worksList.setHasFixedSize(true);
        worksList.setLayoutManager(new GridLayoutManager(this, 2));
        worksList.addItemDecoration(new GridSpacingItemDecoration(2, 2, false));

        // On the owner's zone the follow button becomes the touch-effect button: same view with a
        // new icon and label, and onClick repeats this uid test to open FingerEffectDialogFragment
        // instead of following.
        if (uid.equals(AppPreferences.getUserId(this))) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.zone_touch_effect);
            if (null != drawable) {
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its intrinsic minimum first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            followButton.setCompoundDrawables(drawable, null, null, null);
            followButton.setText(R.string.user_center_effect);
        }

        // The wait layout stays up until MSG_HIDE_LOADING arrives, or loadWorks hides it at once
        // when offline.
        waitLayout.setVisibility(View.VISIBLE);
        loadWorks();

        if (isSelf) {
            editImageView.setVisibility(View.VISIBLE);
        } else {
            editImageView.setVisibility(View.GONE);
            publishFab.setVisibility(View.GONE);
        }
        FingerEffectHelper.setActive(this, true);
    }


    @Override
    protected void initToolbar(String title) {
        // With no saved zone name the title shows the default zone label; without a toolbar in the
        // layout the title is left untouched.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleEditText = (EditText) findViewById(R.id.toolbar_title);
        editImageView = (ImageView) findViewById(R.id.toolbar_edit_image);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.actionbar_return);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("");
            }
            // use toolbar textview setting title
            if (title.isEmpty()) {
                titleEditText.setText(getString(R.string.user_center_mzone));
            } else {
                titleEditText.setText(title);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from ZoneBgActivity, which onClick only starts once userInfo is loaded; the
        // returned URL updates userInfo in memory and the visible background.
        if (requestCode == REQUEST_ZONE_BG && resultCode == RESULT_OK) {
            if (null != data) {
                userInfo.magic_spaceimage = data.getStringExtra("zonebg_url");
                if (!zoneBgImage.isShown()) {
                    zoneBgImage.setVisibility(View.VISIBLE);
                }
                ImageLoaderManager.getInstance().displayResource(
                        userInfo.magic_spaceimage, zoneBgImage, R.drawable.banner_default);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: Delegate the permission handling to generated method
        OnlineUserWorksPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Keeps the title from taking focus and being typed into directly; renaming goes through
        // the dialog opened by the edit icon.
        titleEditText.setFocusable(false);
        FingerEffectHelper.setActive(this, true);
        // A visitor's zone reapplies the owner's effect path found in MSG_UPDATE_USER; otherwise
        // the effect FingerEffectHelper already reports is set again.
        if (effectApplied) {
            FingerEffectHelper.setSelectedEffect(this, effectPath);
        } else {
            FingerEffectHelper.setSelectedEffect(this, FingerEffectHelper.getSelectedEffect(this));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The effect FingerEffectHelper reports is set again before the effect is switched off
        // while the activity is not in front.
        FingerEffectHelper.setSelectedEffect(this, FingerEffectHelper.getSelectedEffect(this));
        FingerEffectHelper.setActive(this, false);
        super.onPause();
    }

    /**
     * Submits the new zone name on the executor, giving ModifyUserInfoRequest the handler, the
     * title view id and MSG_SPACE_NAME; the name is stored locally only when that message arrives.
     * Offline it only shows a toast.
     */
    private void saveSpaceName(final OnlineUserInfo uInfo) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ModifyUserInfoRequest request = new ModifyUserInfoRequest(
                            OnlineUserWorksActivity.this, handler,
                            R.id.toolbar_title, MSG_SPACE_NAME);
                    request.submitUserInfo(OnlineUserWorksActivity.this, uInfo);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void computeImageSize() {
        // Cell width is half of the screen width minus three 5 dp gaps. With a 1080 px wide screen
        // where 5 dp is 15 px: (1080 - 45) / 2 = 517 in integer division.
        Point point = DisplayUtils.getScreenSize(MagicApplication.getInstance());
        int w = (point.x - DisplayUtils.dpToPx(getResources(), 5) * 3) / 2;
        imageSize.x = w;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height scales the width by the display's height-to-width ratio and subtracts 112 px. For
        // a 1080 x 1920 display and width 517: 1920 * 517 / 1080 = 919.1, minus 112 gives 807.
        imageSize.y = (int) (displayMetrics.heightPixels * w * 1.0F / displayMetrics.widthPixels - 112);
    }

    private void loadMoreWorks() {
        // Offline, the footer is removed so the list stops showing a loading row.
        if (!NetworkUtils.isAnyNetworkConnected(this)) {
            worksList.removeLoadMoreItem();
            showToast(R.string.network_not_available);
            return;
        }
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != wallpapers) {
                    int loadedPosition = wallpapers.size();
                    // The page index is the number of loaded works divided by 12 in integer
                    // division; for example, 24 loaded works give page 2.
                    page = loadedPosition / 12;
                } else {
                    page = 0;
                }
                // With hasMore false no request is made and MSG_SHOW_EMPTY closes the list end.
                if (hasMore) {
                    FollowerShareClient wallpaperRequest = new FollowerShareClient(OnlineUserWorksActivity.this);
                    wallpaperResult = wallpaperRequest.fetchWallpapers(uid, page);
                    // hasMore is updated from every non-null result, even when the page holds no
                    // works; a null result is only logged and posts nothing.
                    if (null != wallpaperResult) {
                        ArrayList<OnlineWallpaperInfo> loadMoreWallpapers = attachUserToWorks(wallpaperResult.wallpaper);
                        hasMore = wallpaperResult.more;
                        // Only a non-empty page is posted. MSG_SHOW_WORKS appends it and
                        // removes the footer.
                        if (null != loadMoreWallpapers && loadMoreWallpapers.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_SHOW_WORKS, loadMoreWallpapers));
                        }
                    } else {
                        DebugLog.logError(TAG + "online user works pull request result is null!");
                    }
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                }
            }
        });
    }

    /**
     * Fetches the profile with the stored token on a worker thread and assigns userInfo there.
     * MSG_UPDATE_USER is posted only for a non-null result, so the follow and background clicks,
     * which check userInfo, do nothing until then.
     */
    private void loadUserInfo() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserInfoRequest request = new UserInfoRequest(OnlineUserWorksActivity.this);
                    String token = AppPreferences.getUserToken(OnlineUserWorksActivity.this);
                    userInfo = request.fetchUserInfo(token, uid);
                    if (null != userInfo) {
                        handler.sendEmptyMessage(MSG_UPDATE_USER);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void loadWorks() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Always requests the first page; later pages come from loadMoreWorks, which
                    // derives its own page number from the list size.
                    int page = 0;
                    FollowerShareClient wallpaperRequest = new FollowerShareClient(OnlineUserWorksActivity.this);
                    wallpaperResult = wallpaperRequest.fetchWallpapers(uid, page);
                    if (wallpaperResult != null) {
                        // The whole list is replaced, each work stamped with the profile's uid,
                        // nick and avatar.
                        wallpapers = attachUserToWorks(wallpaperResult.wallpaper);
                        hasMore = wallpaperResult.more;
                        // MSG_HIDE_LOADING is posted on success and on failure alike, so the wait
                        // layout always goes away.
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    } else {
                        DebugLog.logError(TAG + "online user works request result is null!");
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }
                }
            });
        } else {
            // Offline, nothing is queued and the wait layout is hidden right away.
            waitLayout.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_toolbar_main, menu);
        MenuItem menuItem = menu.findItem(R.id.right_top_menu);
        menuItem.setActionView(R.layout.toolbar_menu_view);
        View view = menuItem.getActionView();
        if (view != null) {
            // Publish mode turns the menu action into a done button with a selection counter;
            // otherwise it becomes a share icon.
            if (forPublish) {
                publishOptionText = (TextView) view.findViewById(R.id.toolbar_option);
                publishOptionText.setCompoundDrawables(null, null, null, null);
                // publishOptionText must be assigned before updatePublishCount runs; the selection
                // callbacks call it again later.
                updatePublishCount(selectedNames);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing picked the tap does nothing; otherwise paths, ids and
                        // publish_type 1 go to PublishActivity.
                        if (null != selectedNames && selectedNames.size() > 0) {
                            Intent intent = new Intent(OnlineUserWorksActivity.this, PublishActivity.class);
                            intent.putStringArrayListExtra(SELECT_RESULT_KEY, selectedNames);
                            intent.putStringArrayListExtra("shareid_list", selectedIds);
                            intent.putExtra("publish_type", 1);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                TextView option = (TextView) view.findViewById(R.id.toolbar_option);
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.actionbar_share_ico);
                if (null != drawable) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                option.setCompoundDrawables(null, null, drawable, null);
                // The text is cleared so only the share icon on the right shows.
                option.setText("");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is tracked first, then reported through LogReporter before the
                        // share dialog opens; offline it only shows a toast.
                        trackClick("WallpaperSavePageEvents", "Share");
                        if (NetworkUtils.isAnyNetworkConnected(OnlineUserWorksActivity.this)) {
                            LogReporter.getInstance(OnlineUserWorksActivity.this).report(
                                    OnlineUserWorksActivity.this, 10);
                            shareUserZone("UserZoneShareEvents");
                        } else {
                            Toast.makeText(OnlineUserWorksActivity.this,
                                    R.string.network_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Defaults to sharing the logged-in user's own zone page; for someone else's zone the title is
     * built around their nick and the link uses their uid. The description is whatever signature
     * the header currently shows.
     */
    private void shareUserZone(String s) {
        String title = getString(R.string.share_userzone_title);
        String url = AUTHOR_URL + AppPreferences.getUserId(this);
        String desc = signText.getText().toString();
        if (!uid.equals(AppPreferences.getUserId(this))) {
            title = getString(R.string.share_otherzone_title_part1)
                    + nick + getString(R.string.share_otherzone_title_part2);
            url = AUTHOR_URL + uid;
        }
        ShareInfo share = new ShareInfo();
        share.title = title;
        share.text = title;
        share.description = desc;
        share.url = url;
        share.image = avatar;
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(share, false, false, true, s);
        dialog.show(getFragmentManager(), "sharedialogfragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.others_user_zonebg:
            case R.id.blurringview:
                // Opening the background picker needs the loaded profile, because its current
                // image URL is passed along.
                if (null != userInfo) {
                    Intent i = new Intent(this, ZoneBgActivity.class);
                    i.putExtra("zonebg_url", userInfo.magic_spaceimage);
                    startActivityForResult(i, REQUEST_ZONE_BG);
                }
                break;
            case R.id.others_userimage:
                Intent intent = new Intent(this, OtherUserProfileActivity.class);
                intent.putExtra("other_uid", uid);
                startActivity(intent);
                break;
            case R.id.others_follow_add:
                // On the owner's zone this button opens the touch-effect dialog instead of
                // following.
                if (uid.equals(AppPreferences.getUserId(this))) {
                    fingerDialog = FingerEffectDialogFragment.newInstance();
                    fingerDialog.setListener(this);
                    fingerDialog.show(getFragmentManager(), "fingerdialogfragment");
                } else {
                    // Logged-out users are sent to UserLoginActivity; logged-in users need the
                    // profile loaded before any follow request starts.
                    if (AppPreferences.getLoginState(this)) {
                        if (null == userInfo) {
                            break;
                        }
                        if (NetworkUtils.isAnyNetworkConnected(this)) {
                            // isfollower is compared as the string "true" to choose between
                            // unfollow and follow; the handler updates it after a successful call.
                            if (userInfo.isfollower.equals("true")) {  // already followed
                                MagicApplication.getInstance().executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FollowRequest followRequest = new FollowRequest(
                                                OnlineUserWorksActivity.this, false,
                                                handler, MSG_FOLLOW_REMOVED);
                                        followRequest.follow(uid);
                                    }
                                });
                            } else { // add follow
                                MagicApplication.getInstance().executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FollowRequest followRequest = new FollowRequest(
                                                OnlineUserWorksActivity.this, true,
                                                handler, MSG_FOLLOW_ADDED);
                                        followRequest.follow(uid);
                                    }
                                });
                            }
                        } else {
                            showToast(R.string.network_not_available);
                        }
                    } else {
                        // prompt for login.
                        Intent loginIntent = new Intent(this, UserLoginActivity.class);
                        startActivity(loginIntent);
                    }
                }
                break;
            case R.id.others_user_fans:
                Intent i = new Intent(this, OnlineUserListActivity.class);
                i.putExtra("friend_option", getString(R.string.others_fans));
                i.putExtra("friend_type", 3);
                i.putExtra("friend_uid", uid);
                startActivity(i);
                break;
            case R.id.toolbar_edit_image:
                // The rename dialog rejects empty input with a toast.
                final UserInfoInputDialog inputDialog = new UserInfoInputDialog(this);
                inputDialog.setHint(R.string.user_center_dialog_zonename_hint);
                inputDialog.setConfirmButton(getResources().getString(R.string.dialog_yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!inputDialog.getInput().isEmpty()) {
                                    pendingSpaceName = inputDialog.getInput();
                                    // A name equal to the locally saved one is not sent; the
                                    // dialog closes in every branch.
                                    if (!pendingSpaceName.equals(AppPreferences.getUserZonename(
                                            OnlineUserWorksActivity.this))) {
                                        OnlineUserInfo uInfo = new OnlineUserInfo();
                                        uInfo.magic_spacename = pendingSpaceName;
                                        saveSpaceName(uInfo);
                                    }
                                } else {
                                    Toast.makeText(OnlineUserWorksActivity.this, "空间名称不能为空！",
                                            Toast.LENGTH_SHORT).show();
                                }
                                inputDialog.dismiss();
                            }
                        });
                inputDialog.setCancelButton(getResources().getString(R.string.dialog_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputDialog.dismiss();
                            }
                        });
                inputDialog.show();
                break;
            case R.id.others_works_fab:
                // Goes through the camera permission request; showCamera runs only once permission
                // is granted.
                openCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Called once camera permission is granted; opens CameraRecorderActivity with from set to 0.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void showCamera() {
        Intent recordIntent = new Intent(this, CameraRecorderActivity.class);
        recordIntent.putExtra("from", 0);
        startActivity(recordIntent);
    }

    /**
     * Passes the pending permission request to showPermissionDialog along with the rationale text.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_camera_rationale, request);
    }

    /**
     * A plain denial only shows a toast; the camera is not opened.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the user has chosen never to be asked again, only a toast is shown.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the effect dialog is dismissed, FingerEffectHelper's default effect is sent as the zone
     * effect and the particles are reset.
     */
    @Override
    public void onDismissed() {
        OnlineUserInfo uInfo = new OnlineUserInfo();
        uInfo.magic_spaceeffect = FingerEffectHelper.getDefaultEffect(this);
        saveSpaceEffect(uInfo);
        resetParticles();
    }

    /**
     * fingerDialog is set whenever onClick shows the dialog, so it exists when the dialog calls
     * back.
     */
    @Override
    public void onCloseClicked() {
        fingerDialog.dismiss();
    }

    // save space effect
    private void saveSpaceEffect(final OnlineUserInfo uInfo) {
        // Same flow as saveSpaceName, but with no view id (-1) and MSG_SPACE_EFFECT, which
        // handleMessage ignores. Offline it only shows a toast.
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ModifyUserInfoRequest request = new ModifyUserInfoRequest(
                            OnlineUserWorksActivity.this, handler, -1, MSG_SPACE_EFFECT);
                    request.submitUserInfo(OnlineUserWorksActivity.this, uInfo);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * changed true follows an appended page and only removes the footer. changed false builds the
     * adapter on the first call, and on later calls swaps in the current list and notifies.
     */
    private void refreshAdapter(boolean changed) {
        if (changed) {
            worksList.removeLoadMoreItem();
        } else {
            if (null == adapter) {
                // The owner's grid takes the handler and either a select listener (publish mode)
                // or a list-change listener; a visitor's grid gets neither.
                if (isSelf) {
                    if (forPublish) {
                        adapter = new WallpaperListAdapter(OnlineUserWorksActivity.this, handler,
                                wallpapers, imageSize, 4, forPublish, false);
                        adapter.setSelectListener(this);
                    } else {
                        adapter = new WallpaperListAdapter(OnlineUserWorksActivity.this, handler,
                                wallpapers, imageSize, 4, false);
                        adapter.setListChangeListener(this);
                    }
                } else {// use other's works
                    adapter = new WallpaperListAdapter(OnlineUserWorksActivity.this, wallpapers,
                            imageSize, 5, false);
                }

                worksList.setAdapter(adapter);
                worksList.setAutoLoadMoreEnable(hasMore); // set should auto load more, if move to last and hasMore is true
            } else {
                // A later MSG_HIDE_LOADING passes the list that loadWorks replaced, because the
                // adapter was built with the earlier one.
                adapter.setWallpapers(wallpapers);
                worksList.notifyDataChanged();
            }
        }
    }

    private ArrayList<OnlineWallpaperInfo> attachUserToWorks(ArrayList<OnlineWallpaperInfo> works) {
        // Mutates each given work and returns a new list; a null input gives an empty list, so the
        // result is never null.
        ArrayList<OnlineWallpaperInfo> mWorks = new ArrayList<>();
        if (null != works) {
            for (OnlineWallpaperInfo w : works) {
                // set w's uid/nick/avatar
                w.setUid(uid);
                w.setNick(nick);
                w.setAvatar(avatar);
                mWorks.add(w);
            }
        }
        return mWorks;
    }

    public void openCamera() {
        // The request goes through OnlineUserWorksPermissions, which leads to showCamera or one of
        // the denial callbacks.
        OnlineUserWorksPermissions.requestCameraPermission(this);
    }

    public void updatePublishCount(ArrayList<String> list) {
        // Needs publishOptionText, which is assigned only in publish mode. The count shown is the
        // list size, e.g. 3 picked gives 3 beside MAX_SELECT_COUNT; with none it shows 0 and the
        // action is disabled, and the text set in the else branch is replaced by the formatted
        // label.
        int length = 0;
        if (null != list && list.size() > 0) {
            length = list.size();
            publishOptionText.setEnabled(true);
        } else {
            publishOptionText.setText(R.string.mis_action_done);
            publishOptionText.setEnabled(false);
        }
        publishOptionText.setText(getString(R.string.mis_action_button_string,
                getString(R.string.mis_action_done), length, MAX_SELECT_COUNT));
    }

    @Override
    public void onImageSelected(String path, String id) {
        // Paths are deduplicated, and the id is added only alongside a new path, so both lists
        // keep the same order and length.
        if (!selectedNames.contains(path)) {
            selectedNames.add(path);
            selectedIds.add(id);
        }
        updatePublishCount(selectedNames);
    }

    @Override
    public void onImageDeselected(String path, String id) {
        // Removes the first matching path and the first matching id, keeping the lists parallel
        // while ids stay unique.
        if (selectedNames.contains(path)) {
            selectedNames.remove(path);
            selectedIds.remove(id);
        }
        updatePublishCount(selectedNames);
    }

    @Override
    public void onListChanged() {
        // The owner's adapter reports changes to its items here so the list redraws.
        worksList.notifyDataChanged();
    }
}
