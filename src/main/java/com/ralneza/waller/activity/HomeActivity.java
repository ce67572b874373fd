/*
 * Runs the app's home screen: a toolbar, four bottom tabs whose fragments are created once and
 * then hidden or shown, a floating add button, an ad view and an update flow. Two background
 * threads and a broadcast receiver fetch notifications, favorites, comments and praises from the
 * network and hand the results to messageHandler. On its thread those results are written to the
 * local DAOs, the discovery badge is shown, and the single registered StateChangeListener is told.
 * Fragments read the resulting flags and counts through the public getters. Update checks go
 * through UpdateDownloader, whose callbacks drive a progress notification, an MD5 check and
 * installation, while avatar edits come back through onActivityResult as crop and upload steps.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.mini.AdView;
import com.ralneza.waller.R;
import com.ralneza.waller.database.CommentDao;
import com.ralneza.waller.database.FavoriteDao;
import com.ralneza.waller.database.NotificationDao;
import com.ralneza.waller.database.SettingDao;
import com.ralneza.waller.database.XfAdDao;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.AppUpdateInfo;
import com.ralneza.waller.bean.MomentCommentInfo;
import com.ralneza.waller.bean.NotificationInfo;
import com.ralneza.waller.bean.NotificationInfoResult;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.SettingFavoriteInfo;
import com.ralneza.waller.bean.SettingFavoriteInfoResult;
import com.ralneza.waller.fragment.HomeDiscoveryFragment;
import com.ralneza.waller.fragment.HomeFeedsFragment;
import com.ralneza.waller.fragment.HomeMeFragment;
import com.ralneza.waller.fragment.HomePopularFragment;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.update.UpdateDownloader;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.net.MomentCommentRequest;
import com.ralneza.waller.net.MomentPraiseRequest;
import com.ralneza.waller.net.NotificationRequest;
import com.ralneza.waller.net.SettingFavoriteRequest;
import com.ralneza.waller.net.UpdateChecker;
import com.ralneza.waller.network.AvatarUploadRequest;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.BackgroundExecutor;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.ImageUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.Md5Utils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BackDialog;
import com.ralneza.waller.view.FollowWeixinDialog;
import com.ralneza.waller.view.RoundedImageView;
import com.melnykov.fab.FloatingActionButton;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions.dispatcher annotations here and on the methods below mark which methods need
 * CAMERA or WRITE_EXTERNAL_STORAGE and which handle rationale, denial and never-ask-again; this
 * class itself only calls HomePermissions to request a permission and to pass the results on.
 */
@RuntimePermissions
public class HomeActivity extends BaseAppCompatActivity implements OnClickListener,
        HomeMeFragment.AvatarActionListener {
    private static final String TAG = HomeActivity.class.getSimpleName();

    private static final int MSG_AVATAR = 1;// 下载用户头像
    /**
     * Sent to syncHandler, not to messageHandler, once MSG_AVATAR has stored and shown the new
     * avatar URL.
     */
    private static final int MSG_PROFILE_READY = 2;// 用户头像下载完成
    private static final int MSG_UPLOAD_RESULT = 3;// 上传结果

    /**
     * A single id for the update download notification, so each progress call replaces the same
     * entry and downloadCompleted can cancel it.
     */
    private static final int NOTIFY_ID_DOWNLOAD = 0x20;
    /**
     * Codes handled by messageHandler: the two favorites codes carry their list in obj and the
     * first item's id in arg1, MSG_NOTIFICATION carries its list in obj, and MSG_COMMENT carries
     * nothing and reads the momentComments and replyComments fields instead.
     */
    private static final int MSG_SETTING_FAVORITE = 0x30;
    private static final int MSG_FAVORITE = 0x40;
    private static final int MSG_NOTIFICATION = 0x50;
    private static final int MSG_COMMENT = 0x100;

    /**
     * These toolbar views belong to this HomeActivity instance. Each call to onCreateOptionsMenu
     * overwrites them with the views of the latest menu.
     */
    private TextView shopEntry;
    private Button newResFlag;
    private TextView searchEntry;

    private NotificationManager notificationManager;//下载通知
    private Notification downloadNotification;//下载通知
    private UpdateDownloader updateManager;//安装包更新
    /**
     * Read by the refresh thread on every pass, so a change to this static value affects the next
     * sleep of any running refresh thread.
     */
    private static int REFRESH_INTERVAL = 50;// 刷新间隔时间

    private OnlineUserInfo userInfo;// 用户信息
    protected Toolbar toolbar;
    private RoundedImageView avatarView;
    private TextView titleView;
    private AdView adView;
    private RelativeLayout feedsLayout;// 今日必拍
    private RelativeLayout popularLayout;// 流行
    private RelativeLayout discoveryLayout;// 发现
    private RelativeLayout meLayout;// 我
    private RelativeLayout officialLayout;
    private ImageView feedsIcon;// 今日必拍
    private ImageView popularIcon;// 流行
    private ImageView discoveryIcon;// 发现
    private ImageView meIcon;// 我
    private TextView feedsLabel;// 今日必拍
    private TextView popularLabel;// 流行
    private TextView discoveryLabel;// 发现
    private TextView meLabel;// 我
    private FloatingActionButton addFab;
    private Fragment feedsFragment;// 作品墙
    private Fragment popularFragment;// 热点
    private Fragment discoveryFragment;// 发现
    private Fragment meFragment; // 我的
    private Fragment currentFragment;
    private com.umeng.fb.a_2 feedbackAgent;// 反馈对象

    /**
     * Volatile because loadNotifications writes it on a worker thread while the poll thread reads
     * it before each sleep.
     */
    private volatile long pollIntervalSeconds = 30;// 刷新轮询间隔, 由接口返回
    private Thread refreshThread;// 评论刷新
    private Thread pollThread;// 通知刷新
    private boolean settingChanged = false;// 是否有人设置"我设置"自己为最喜欢
    private boolean favoriteChanged = false;// 是否有人设置"我"为最喜欢
    /**
     * Seeded from preferences in onViewsReady before any thread starts, written by the
     * MSG_NOTIFICATION case and read by loadNotifications on a worker thread, which is why it is
     * volatile.
     */
    private volatile int notificationMaxId;// 发现->通知 读取的最大id
    private NotiFicationBroadcastReceiver notificationReceiver;
    private TextView notificationBadge;
    private ArrayList<NotificationInfo> notifications;
    /**
     * Assigned by loadSettingFavorites on a worker thread; the handler uses the list attached to
     * the message, not this field.
     */
    ArrayList<SettingFavoriteInfo> settingFavorites;
    private int newNotificationCount = 0; // 发现->通知 未读消息
    /**
     * Written by the refresh thread and read later by the MSG_COMMENT case, because that message
     * carries no list of its own.
     */
    private ArrayList<MomentCommentInfo> momentComments;
    private ArrayList<MomentCommentInfo> replyComments;
    private int newCommunicationCount = 0; // 发现->通信 未读消息
    /**
     * At most one listener; every callback on it is made from messageHandler, and each call site
     * checks for null first.
     */
    private StateChangeListener stateListener = null;
    ArrayList<SettingFavoriteInfo> favorites;
    /**
     * Supplied from outside through setSyncHandler; MSG_AVATAR sends MSG_PROFILE_READY to it.
     */
    private Handler syncHandler;// 个人信息更新后接收通知
    /**
     * When a check finds no update, a toast is shown only if this is true, and the flag is cleared
     * after that toast.
     */
    private boolean updateRequested = false;
    /**
     * Set just before a download starts so downloadCompleted can compare the file against this
     * info's MD5 before installing.
     */
    private AppUpdateInfo pendingUpdateInfo;// 正在下载的安装包信息

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case below runs there; worker threads only post messages to it and touch views or DAOs
     * through it.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_AVATAR:// 个人信息更新
                    // userInfo was filled by loadUserInfo on an executor thread before it sent
                    // this message; the URL is stored first and then read back from preferences
                    // for display, with the visitor drawable as fallback.
                    AppPreferences.setAvatarUrl(HomeActivity.this, userInfo.avatar);
                    ImageLoaderManager.getInstance().displayResource(
                            AppPreferences.getAvatarUrl(HomeActivity.this), avatarView,
                            R.drawable.visitor);

                    syncHandler.sendEmptyMessage(MSG_PROFILE_READY);
                    break;
                case MSG_UPLOAD_RESULT:
                    // arg1 of 0 means the upload succeeded and the profile is reloaded, which in
                    // turn sends MSG_AVATAR; any other value shows the text in obj as a toast.
                    if (msg.arg1 == 0) {
                        loadUserInfo();// 加载个人信息
                    } else {
                        Toast.makeText(HomeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Worker threads post a message carrying the list they loaded. Storage and UI
                // work for them happens only here, on the thread that owns messageHandler.
                case MSG_SETTING_FAVORITE:
                    int msgId = msg.arg1;
                    ArrayList<SettingFavoriteInfo> settingFavorites = (ArrayList<SettingFavoriteInfo>) msg.obj;
                    // A count of 0 means the marker id from arg1 is not stored yet, so this batch
                    // is treated as new.
                    int count = SettingDao.getInstance(HomeActivity.this).findByMsgId(msgId);
                    if (count == 0) {
                        if (!notificationBadge.isShown()) {
                            notificationBadge.setVisibility(View.VISIBLE);
                        }
                        if (stateListener != null) {
                            stateListener.whoSettingChange();
                        }
                        // Each message carries only the id of the first favorite in the list as a
                        // marker. If that id is already stored (count != 0), the whole batch
                        // counts as seen and nothing is inserted, even when later entries are new.
                        // The list read here is the one the worker attached to this message.
                        for (SettingFavoriteInfo info : settingFavorites) {
                            SettingDao.getInstance(HomeActivity.this).insert(info);
                        }
                        settingChanged = true;
                    }
                    break;

                case MSG_FAVORITE:
                    int msgIdf = msg.arg1;
                    ArrayList<SettingFavoriteInfo> favorites = (ArrayList<SettingFavoriteInfo>) msg.obj;
                    int countf = FavoriteDao.getInstance(HomeActivity.this).findByMsgId(msgIdf);
                    if (countf == 0) {
                        if (!notificationBadge.isShown()) {
                            notificationBadge.setVisibility(View.VISIBLE);
                        }
                        if (stateListener != null) {
                            stateListener.whoFavoriteChange();
                        }
                        for (SettingFavoriteInfo info : favorites) {
                            FavoriteDao.getInstance(HomeActivity.this).insert(info);
                        }
                        favoriteChanged = true;
                    }
                    break;

                case MSG_NOTIFICATION:
                    ArrayList<NotificationInfo> notifications = (ArrayList<NotificationInfo>) msg.obj;
                    // The worker posts even when the server returns an empty or null list, so that
                    // case is filtered out here and changes nothing.
                    if (notifications != null && !notifications.isEmpty()) {
                        for (NotificationInfo info : notifications) {
                            NotificationDao.getInstance(HomeActivity.this).insertNotification(info);
                        }

                        // 记录
                        notificationMaxId = getMaxNotificationId(notifications);
                        // The highest id in the batch, for example 15 for ids 12, 15 and 14, is
                        // kept in memory for the next request and saved so a new activity instance
                        // resumes from it.
                        AppPreferences.setNotificationMaxid(HomeActivity.this, notificationMaxId);

                        // The count covers every row the DAO counts, not just this batch, and it
                        // replaces newNotificationCount rather than being added to it.
                        int n = NotificationDao.getInstance(HomeActivity.this).countNotifications();
                        if (n != 0) {
                            if (!notificationBadge.isShown()) {
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                            newNotificationCount = n;
                            if (stateListener != null) {
                                stateListener.newNotificationChange();
                            }
                        }
                    }
                    break;

                case MSG_COMMENT:
                    // Both loaders post this same code, so one message processes whatever both
                    // fields hold at handling time; a list that is still set from an earlier pass
                    // is inserted again.
                    if (momentComments != null && momentComments.size() > 0) {
                        for (MomentCommentInfo info : momentComments) {
                            CommentDao.getInstance(HomeActivity.this).insertComment(info);
                        }
                        int cmtCount = CommentDao.getInstance(HomeActivity.this).countComments();
                        if (cmtCount != 0) {
                            if (!notificationBadge.isShown()) {
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                            newCommunicationCount = cmtCount;
                            if (stateListener != null) {
                                stateListener.newCommunicationInfo();
                            }
                        }
                    }
                    if (replyComments != null && replyComments.size() > 0) {
                        for (MomentCommentInfo info : replyComments) {
                            CommentDao.getInstance(HomeActivity.this).insertComment(info);
                        }
                        // Counted again after the second insert so newCommunicationCount reflects
                        // both lists; when only replies arrive this block alone sets it.
                        int cmtCount = CommentDao.getInstance(HomeActivity.this).countComments();
                        if (cmtCount != 0) {
                            if (!notificationBadge.isShown()) {
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                            newCommunicationCount = cmtCount;
                            if (stateListener != null) {
                                stateListener.newCommunicationInfo();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 更新下载安装
     */
    private UpdateDownloader.UpdateListener updateListener =
            new UpdateDownloader.UpdateListener() {

                // Relies on downloadNotification and notificationManager created in
                // downloadStarted; the bar's maximum is 100, so a progress of 42 fills it to 42
                // and shows "42%".
                @Override
                public void downloadProgressChanged(int progress) {
                    DebugLog.logError(" ********* UpdateCallback.downloadProgressChanged.progress=" + progress);
                    downloadNotification.contentView.setProgressBar(R.id.notification_progressBar, 100, progress, false);
                    downloadNotification.contentView.setTextViewText(R.id.progress_textView, progress + "%");
                    notificationManager.notify(NOTIFY_ID_DOWNLOAD, downloadNotification);
                }

                @Override
                public void downloadCompleted(Boolean success, CharSequence errorMessage) {
                    DebugLog.logError(" ********* UpdateCallback.downloadCompleted.sucess=" + success
                            + ", errorMsg=" + errorMessage);
                    File apk = new File(MagicFingerResources.DOWNLOAD_DIR + getPackageName() + ".apk");
                    // Installs only when all four hold: the download reports success,
                    // showUpdateDialog recorded pendingUpdateInfo, the file exists at DOWNLOAD_DIR
                    // plus the package name plus ".apk", and its MD5 matches the expected one.
                    if (success && pendingUpdateInfo != null && apk.exists()
                            && Md5Utils.checkMd5(pendingUpdateInfo.md5, apk)) {
                        AppUtils.installApk(HomeActivity.this, MagicFingerResources.DOWNLOAD_DIR
                                + getPackageName() + ".apk");
                    } else {
                        DebugLog.logError("Home downloadCompleted fail");
                    }
                    notificationManager.cancel(NOTIFY_ID_DOWNLOAD);//成功或者失败，都关闭通知条
                }

                @Override
                public void downloadStarted(AppUpdateInfo appUpdateInfo) {
                    DebugLog.logError(" ********* UpdateCallback.downloadStarted ------");
                    // The clock time is read once at start and shown as a fixed label on the
                    // notification; it is not updated during the download.
                    Calendar c = Calendar.getInstance();
                    int tempHour = c.get(Calendar.HOUR_OF_DAY);
                    int tempMimute = c.get(Calendar.MINUTE);
                    // The manager and notification are created here, so the progress and
                    // completion callbacks depend on this one having run first.
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    downloadNotification =
                            new Notification(R.drawable.ic_launcher,
                                    "正在下载" + getPackageName(), System.currentTimeMillis());
                    //点击通知 通知不消失
                    downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
                    // A custom RemoteViews layout holds the progress bar, title, percent text and
                    // time; later callbacks update these view ids and re-post the notification
                    // under the same id.
                    downloadNotification.contentView =
                            new RemoteViews(getPackageName(), R.layout.notification_item_progress);
                    downloadNotification.contentView.setProgressBar(R.id.notification_progressBar, 100, 0, false);
                    downloadNotification.contentView
                            .setTextViewText(R.id.notification_textView, "正在下载" + getPackageName());
                    downloadNotification.contentView.setTextViewText(R.id.progress_textView, "0%");
                    String hourStr = tempHour + "";
                    String minuteStr = tempMimute + "";
                    // Both parts are zero-padded to two digits, so 9:05 shows as "09:05" and 14:30
                    // stays "14:30".
                    if (tempHour < 10) {
                        hourStr = "0" + tempHour;
                    }
                    if (tempMimute < 10) {
                        minuteStr = "0" + tempMimute;
                    }
                    downloadNotification.contentView.setTextViewText(R.id.textView_time, hourStr + ":"
                            + minuteStr);
                    // Tapping the notification opens this activity again through a PendingIntent
                    // with request code 0 and no flags.
                    Intent notificationIntent = new Intent(HomeActivity.this, HomeActivity.class);
                    PendingIntent contentIntent =
                            PendingIntent.getActivity(HomeActivity.this, 0, notificationIntent, 0);
                    downloadNotification.contentIntent = contentIntent;

                    notificationManager.notify(NOTIFY_ID_DOWNLOAD, downloadNotification);
                }

                @Override
                public void downloadCanceled() {
                    DebugLog.logError(" ********* UpdateCallback.downloadCanceled ------");
                }

                @Override
                public void checkUpdateCompleted(AppUpdateInfo appUpdateInfo) {
                    DebugLog.logError(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo="
                            + appUpdateInfo);
                    // A null result means the check failed; it is only logged and no dialog or
                    // toast appears.
                    if (appUpdateInfo == null) {
                        DebugLog.logError(TAG + " ******** check update error! Please Check ~ ");
                        return;
                    } else {
                        DebugLog.logError(" ********* UpdateCallback.checkUpdateCompleted.AppUpdateInfo="
                                + appUpdateInfo.ret);
                        // A ret of 0 offers the update; any other value counts as already up to
                        // date.
                        if (appUpdateInfo.ret == 0) {
                            showUpdateDialog(appUpdateInfo);
                        } else if (updateRequested) {
                            showToast(R.string.update_latest_version);
                            updateRequested = false;
                        }
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // Looks up all bottom-tab views and the badge, and initToolbar sets avatarView, so this
        // must run before initListeners and onViewsReady use those fields.
        initToolbar(getString(R.string.home_home_title));
        feedsLayout = (RelativeLayout) findViewById(R.id.home_layout_feeds);
        popularLayout = (RelativeLayout) findViewById(R.id.home_layout_popular);
        discoveryLayout = (RelativeLayout) findViewById(R.id.home_layout_discovery);
        meLayout = (RelativeLayout) findViewById(R.id.home_layout_me);
        officialLayout = (RelativeLayout) findViewById(R.id.home_layout_official);

        feedsIcon = (ImageView) findViewById(R.id.option_feeds_image);
        popularIcon = (ImageView) findViewById(R.id.option_popular_image);
        discoveryIcon = (ImageView) findViewById(R.id.option_discovery_image);
        meIcon = (ImageView) findViewById(R.id.option_me_image);

        feedsLabel = (TextView) findViewById(R.id.option_feeds_text);
        popularLabel = (TextView) findViewById(R.id.option_popular_text);
        discoveryLabel = (TextView) findViewById(R.id.option_discovery_text);
        meLabel = (TextView) findViewById(R.id.option_me_text);

        // 消息提示
        notificationBadge = (TextView) findViewById(R.id.option_discovery_notification);

        addFab = (FloatingActionButton)findViewById(R.id.home_fab);

        // The position value and loadAd call go to the ad view; it also receives onResume,
        // onPause, onDestroy and every touch event later in this class.
        adView = (AdView) findViewById(R.id.interstitial_adview);
        // 广告位置
        adView.setAdPosition(32);
        adView.loadAd();

    }

    @Override
    protected void initListeners() {
        // All five tab layouts and the fab share this activity as their listener, and onClick
        // tells them apart by view id.
        feedsLayout.setOnClickListener(this);
        popularLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);

        addFab.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // Starts the update check before any UI setup; its result arrives later through
        // updateListener.
        initUpdate();

        // Removes every row in this DAO each time the home screen is set up.
        XfAdDao.getInstance(this).deleteAll();

        // 头像
        if (AppPreferences.getLoginState(this)) {
            ImageLoaderManager.getInstance().displayResource(
                    AppPreferences.getAvatarUrl(this), avatarView,
                    R.drawable.visitor);
        }

        // Order matters: selections are cleared, the fragments must exist before selectDefaultTab
        // switches to one, and notificationMaxId is read before the poll thread can use it.
        resetTabSelection();
        createFragments();
        selectDefaultTab();

        notificationMaxId = AppPreferences.getNotificationMaxid(this);

        // 只在登录状态和推送关闭时轮询拉取通知
        if (!AppPreferences.getPushState(this) && AppPreferences.getLoginState(this)
                && NetworkUtils.isNetworkAvailable(this)) {
            // Threads are created only here; onResume can later start one only if it was created
            // here.
            createPollThread();
            pollThread.start();
        }

        // 评论刷新
        if (AppPreferences.getLoginState(this) && NetworkUtils.isNetworkAvailable(this)) {
            createRefreshThread();
            refreshThread.start();
        }

        // Registered on every setup and unregistered in onDestroy, so each broadcast triggers a
        // refresh while the activity exists.
        registerNotificationReceiver();

        // 反馈
        initFeedback();

        // With push enabled, the push agent is turned on and its registration id is passed to
        // BackgroundExecutor; the poll thread above is skipped in that case.
        if (AppPreferences.getPushState(this)) {
            PushAgent.getInstance(this).enable();
            BackgroundExecutor.runInBackground(this, UmengRegistrar.getRegistrationId(this));
        }

        // Posted through messageHandler so the pulse starts on its thread 1.5 s after setup.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startFabPulse();
            }
        }, 1500L);

        // 检查更新
        checkAppUpdate();
    }

    private void startFabPulse() {
        // Eight evenly spaced keyframes over 6000 ms give about 857 ms each, so the button shrinks
        // to 0.9 in the first step, is back to full size at about 1714 ms, and rests for the
        // remaining 4286 ms before repeating forever.
        AnimatorSet scale = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(addFab, "scaleX", new float[]{1f, 0.9f, 1f, 1f, 1f, 1f, 1f, 1f});
        scaleX.setDuration(6000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(addFab, "scaleY", new float[]{1f, 0.9f, 1f, 1f, 1f, 1f, 1f, 1f});
        scaleY.setDuration(6000);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        // with() starts the X and Y animators together so the button scales evenly.
        scale.play(scaleX).with(scaleY);
        scale.start();
    }

    @Override
    protected void initToolbar(String title) {
        // The title is only applied when a toolbar exists in the layout; the action bar's own
        // title is blanked so only titleView shows text.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        avatarView = (RoundedImageView) findViewById(R.id.toolbar_icon);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                // 设置ActionBar title 为空,用自定义的TextView显示
                actionBar.setTitle("");
            }

            titleView.setText(title);
        }
        // Set outside the toolbar check, so avatarView must exist in the layout; its clicks reach
        // the toolbar_icon case in onClick.
        avatarView.setOnClickListener(this);
    }

    /**
     * 返回通知列表中最大的id
     */
    private int getMaxNotificationId(ArrayList<NotificationInfo> infos) {
        // The list must be non-empty because the first element seeds the result; callers pass only
        // non-empty lists. For ids 3, 9 and 7 the scan yields 9.
        int id = infos.get(0).getId();
        for (NotificationInfo notificationInfo : infos) {
            id = notificationInfo.getId() >= id ? notificationInfo.getId() : id;
        }

        return id;
    }

    /**
     * 如果是从作品设置跳来,则高亮显示"我"标签
     */
    private void selectDefaultTab() {
        // The show-Me-tab preference is consumed here by resetting it to false, so only the next
        // home setup after it is set opens on the Me tab. shopEntry stays null until the options
        // menu has been created, which is why it is null-checked here.
        if (AppPreferences.getHomeMe(this)) {
            meIcon.setSelected(true);
            meLabel.setSelected(true);
            if (shopEntry != null) {
                shopEntry.setVisibility(View.GONE);
            }
            avatarView.setVisibility(View.GONE);
            // 显示"我"页面
            switchFragment(null, meFragment);
            AppPreferences.setHomeMe(this, false);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            // "今日必拍"高亮显示
            feedsIcon.setSelected(true);
            feedsLabel.setSelected(true);
            // 显示作品墙页面
            switchFragment(null, feedsFragment);
        }
    }

    private void createPollThread() {
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until onDestroy interrupts the thread; an interrupt is logged and ends the
                // loop. The interval is re-read on every
                // pass, so a new value returned by loadNotifications takes effect on the next
                // sleep. The multiplication is done as a long, so 30 s gives 30000 ms.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(pollIntervalSeconds * 1000);
                    } catch (InterruptedException e) {
                        DebugLog.logError(e.getMessage());
                        return;
                    }

                    // Called on this poll thread; refreshRemoteData is synchronized, so a pass
                    // waits while a broadcast-triggered refresh on the executor is still running.
                    refreshRemoteData();
                }
            }
        });
    }

    private void createRefreshThread() {
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the poll thread, but with the fixed REFRESH_INTERVAL. 50
                // s gives an int product of 50000 ms. Both loaders run on every pass, and each
                // posts MSG_COMMENT only when its list is non-empty.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(REFRESH_INTERVAL * 1000);
                    } catch (InterruptedException e) {
                        DebugLog.logError(e.getMessage());
                        return;
                    }

                    // The two loads run one after the other on this thread, each replacing its
                    // field before posting.
                    loadMomentComments();// 评论
                    loadReplyComments();// 点赞
                }
            }
        });
    }

    private void registerNotificationReceiver() {
        // Listens for the custom action string only; the sender of that broadcast is outside this
        // class.
        notificationReceiver = new NotiFicationBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION_BROADCAST_ACTION");
        registerReceiver(notificationReceiver, filter);
    }

    public class NotiFicationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the network work is handed to the
            // application's executor instead.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    refreshRemoteData();
                }
            });
        }
    }

    /**
     * 刷新通知、设置了我的最爱、我的最爱
     */
    private synchronized void refreshRemoteData() {
        // When the network is down nothing is fetched and no message is posted.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadNotifications();// 通知
            loadSettingFavorites();// 设置了我的最爱 id
            loadFavorites();// 我的最爱 id
        }
    }

    /**
     * 评论刷新
     */
    private void loadMomentComments() {
        // Runs on the refresh thread; the list is kept in the field because MSG_COMMENT carries no
        // payload.
        momentComments = new MomentCommentRequest(this).getComments();
        if (momentComments != null && momentComments.size() > 0) {
            messageHandler.sendEmptyMessage(MSG_COMMENT);
        }
    }

    /**
     * 点赞刷新
     */
    private void loadReplyComments() {
        replyComments = new MomentPraiseRequest(this).getPraises();
        if (replyComments != null && replyComments.size() > 0) {
            messageHandler.sendEmptyMessage(MSG_COMMENT);
        }
    }

    /**
     * 推送消息
     */
    private void loadNotifications() {
        // The last stored max id is passed along with the request; a null result leaves the list,
        // the interval and the UI unchanged.
        NotificationInfoResult result = new NotificationRequest(this)
                .getNotifications(notificationMaxId);
        if (result != null) {
            notifications = result.info;
            // The server's time value becomes the poll interval, e.g. 60 makes the next
            // poll-thread sleep 60000 ms; 0 makes the next pass start without waiting.
            pollIntervalSeconds = result.time;
            // Posted even when the list is empty or null; the MSG_NOTIFICATION case filters that
            // out.
            messageHandler.obtainMessage(MSG_NOTIFICATION, notifications).sendToTarget();
        }
    }

    /**
     * 设置了我的最爱
     */
    private void loadSettingFavorites() {
        // This request and the one in loadFavorites differ only in the second constructor
        // argument, 0 here and 1 there; both pass 0 to getFavorites.
        SettingFavoriteInfoResult result = new SettingFavoriteRequest(this,
                0).getFavorites(0);
        if (result != null) {
            settingFavorites = result.info;
            if (settingFavorites != null && !settingFavorites.isEmpty()) {
                final Message msg = messageHandler
                        .obtainMessage(MSG_SETTING_FAVORITE, settingFavorites);
                // Only the first item's id travels in arg1; the handler uses it as the marker for
                // the whole batch.
                msg.arg1 = settingFavorites.get(0).id;
                messageHandler.sendMessage(msg);
            }
        } else {
            DebugLog.logError("WhoSettingFavoriteActivity request result is null");
        }
    }

    /**
     * 我的最爱
     */
    private void loadFavorites() {
        // Same flow as loadSettingFavorites but posts MSG_FAVORITE and stores into FavoriteDao on
        // the handler side.
        SettingFavoriteInfoResult result = new SettingFavoriteRequest(this,
                1).getFavorites(0);// 获取 我的最爱
        if (result != null) {
            favorites = result.info;
            if (favorites != null && !favorites.isEmpty()) {
                final Message msg = messageHandler.obtainMessage(MSG_FAVORITE, favorites);
                msg.arg1 = favorites.get(0).id;
                messageHandler.sendMessage(msg);
            }
        } else {
            DebugLog.logError("HomeActivity request result is null");
        }
    }

    /**
     * 友盟反馈
     */
    private void initFeedback() {
        // The three setup calls run on the calling thread; the last call runs on a new thread that
        // this class keeps no reference to.
        feedbackAgent = new com.umeng.fb.a_2(this);
        feedbackAgent.c();
        feedbackAgent.i();
        feedbackAgent.j();

        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.n();
            }
        }).start();
    }

    /**
     * 底部导航标签切换成未选择状态
     */
    private void resetTabSelection() {
        // Called before a tab is marked so exactly one icon and label end up selected.
        feedsIcon.setSelected(false);
        popularIcon.setSelected(false);
        discoveryIcon.setSelected(false);
        meIcon.setSelected(false);

        feedsLabel.setSelected(false);
        popularLabel.setSelected(false);
        discoveryLabel.setSelected(false);
        meLabel.setSelected(false);
    }

    /**
     * 加载个人信息
     */
    private void loadUserInfo() {
        // Without a network only a toast is shown; otherwise the fetch runs on the executor and
        // MSG_AVATAR is posted only for a non-null result.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {

                    UserOnlineInfoRequest userInfoRequest = new UserOnlineInfoRequest(HomeActivity.this);
                    // Written on an executor thread and read by the MSG_AVATAR case after the
                    // message arrives.
                    userInfo = userInfoRequest.fetchSelfInfo(HomeActivity.this);
                    if (userInfo != null) {
                        messageHandler.sendEmptyMessage(MSG_AVATAR);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad view is told about each resume and pause alongside the activity.
        adView.onResume();

        if (AppPreferences.getLoginState(HomeActivity.this)) {
            // 用户头像下载显示
            if (AppPreferences.getActivityAvatar(this)) {
                ImageLoaderManager.getInstance().displayResource(
                        AppPreferences.getAvatarUrl(this), avatarView,
                        R.drawable.visitor);

                // Consumed flag: the avatar is redrawn once and the flag is reset so later resumes
                // skip this.
                AppPreferences.setActivityAvatar(this, false);
            }

            // A thread is started here only if onViewsReady created it, it is not alive, and the
            // network is up; logged-out users never reach this.
            if (pollThread != null && !pollThread.isAlive() && NetworkUtils.isNetworkAvailable(this)) {
                pollThread.start();
            }

            if (refreshThread != null && !refreshThread.isAlive()
                    && NetworkUtils.isNetworkAvailable(this)) {
                refreshThread.start();
            }
        } else {
            avatarView.setImageResource(R.drawable.visitor);
        }

        // Unlike the activity flag above, this one is not reset here, so the avatar is redrawn on
        // every resume while it is set.
        if (AppPreferences.getFragmentAvatar(HomeActivity.this)) {
            ImageLoaderManager.getInstance().displayResource(
                    AppPreferences.getAvatarUrl(this), avatarView,
                    R.drawable.visitor);
        }

        // Each resume records the "MainPage" screen through the base class.
        trackScreen("MainPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.onPause();
    }

    /**
     * 头像拍照、选图、裁剪后上传
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop result: on RESULT_OK the cropped file named "usericon" in USER_ICON_DIR is
        // uploaded, and a missing file does nothing at all.
        if (requestCode == 1002) {// 头像裁剪上传
            if (resultCode == RESULT_OK) {
                final String iconPath = MagicFingerResources.USER_ICON_DIR
                        + File.separator + "usericon";
                File fIcon = new File(MagicFingerResources.USER_ICON_DIR,
                        "usericon");
                if (fIcon.exists()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // The upload runs on the executor and reports back to messageHandler with
                        // MSG_UPLOAD_RESULT, where arg1 tells success from failure.
                        MagicApplication.getInstance().executor.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        new AvatarUploadRequest(HomeActivity.this,
                                                messageHandler, MSG_UPLOAD_RESULT)
                                                .uploadAvatar(iconPath, "jpg");
                                    }
                                });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                }
            } else {
                // Any result other than RESULT_OK, including a cancelled crop, shows the
                // crop-failed toast.
                showToast(R.string.crop_failed);
            }

        } else if (requestCode == 1000) {// 头像拍照
            // The camera wrote to the same "usericon" file, which is then cropped in place; a
            // cancelled capture does nothing.
            if (resultCode == RESULT_OK) {
                // 图片裁剪
                ImageUtils.cropImage(
                        this,
                        Uri.fromFile(new File(MagicFingerResources.USER_ICON_DIR,
                                "usericon")),
                        0,
                        0,
                        false,
                        true,
                        2);
            }
        } else if (requestCode == 999) {// 从图库选择头像

            // A gallery pick needs both RESULT_OK and a non-null Intent because the chosen image's
            // Uri comes from it; a null cursor skips cropping.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] pojo = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, pojo, null, null,
                        null);
                if (cursor != null) {
                    // Turns the gallery Uri into a file path through the DATA column, then crops
                    // that file. An empty cursor or a missing column crops nothing.
                    String imagePath = null;
                    try {
                        int column = cursor.getColumnIndex(pojo[0]);
                        if (cursor.moveToFirst() && column >= 0) {
                            imagePath = cursor.getString(column);
                        }
                    } finally {
                        cursor.close();
                    }
                    if (imagePath != null) {
                        ImageUtils.cropImage(this,
                                Uri.parse("file://" + imagePath),
                                0,
                                0,
                                false,
                                true,
                                2);
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onViewsReady and interrupts both loops, which
        // then exit either in sleep or at their next loop check.
        super.onDestroy();
        adView.onDestroy();
        unregisterReceiver(notificationReceiver);
        if (pollThread != null) {
            pollThread.interrupt();
        }
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    /**
     * 重载了onKeyDown()方法，在该Activity中点击back键之后时，执行moveTaskToBack(true)，
     * 也即是说，按下back键之后该Activity的任务并没有被finish掉，而只是在后台运行。
     *
     * @param keyCode 按键
     * @param event   事件
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default handling that would finish the activity
        // never runs; all other keys go to the superclass.
        boolean result = false;

        switch (keyCode) {
            // Back键
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * interstitial 互动广告
     *
     * @param event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is offered to the ad view first; its result is ignored and normal dispatch
        // always follows.
        adView.onTouchEventV(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item's view is replaced with a custom layout, and its shop, search and
        // new-resource views are looked up from that layout.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_home_menu);
        View v = item.getActionView();
        if (v != null) {
            shopEntry = (TextView) v.findViewById(R.id.toolbar_shop);
            searchEntry = (TextView) v.findViewById(R.id.toolbar_search);
            newResFlag = (Button) v.findViewById(R.id.new_res_flag);

            shopEntry.setText("");
            shopEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the shop hides the new-resource marker and passes come_from 10 to
                    // the shop activity.
                    newResFlag.setVisibility(View.GONE);
                    EventTracker.logClick("MainPageEvents", "MoreApps");
                    Intent intent = new Intent();
                    intent.putExtra("come_from", 10);
                    intent.setClass(HomeActivity.this, ResShopCenterActivity.class);
                    startActivity(intent);
                }
            });

            searchEntry.setText("");
            searchEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search target depends on the tab shown: wallpaper search for the popular
                    // tab, user search for discovery, and nothing for the other two tabs.
                    if (currentFragment instanceof HomePopularFragment) {
                        Intent intent = new Intent(HomeActivity.this, OnlineWallpaperSearchActivity.class);
                        startActivity(intent);
                    } else if (currentFragment instanceof HomeDiscoveryFragment) {
                        Intent intent = new Intent(HomeActivity.this, OnlineUserSearchActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // Returning true makes the menu visible.
        return true;
    }

    /**
     * 监听
     *
     * @param v
     */
    @Override

    public void onClick(View v) {
        // Each tab case sets which toolbar controls show, sets the title from an HTML string
        // resource, clears all tab selections, marks its own tab and switches away from
        // currentFragment; the menu views must already exist, since shopEntry and newResFlag are
        // used without null checks.
        switch (v.getId()) {
            // 新增，拍照 选图片
            case R.id.home_fab:
                startCreate();
                break;

            // 今日必拍
            case R.id.home_layout_feeds:
                // Feeds is the only tab that shows the shop entry and its new-resource marker;
                // search stays hidden here.
                avatarView.setVisibility(View.VISIBLE);
                shopEntry.setVisibility(View.VISIBLE);
                newResFlag.setVisibility(View.VISIBLE);
                searchEntry.setVisibility(View.GONE);
                titleView.setText(Html.fromHtml(getResources().getString(
                        R.string.home_action_bar_home)));
                resetTabSelection();
                feedsIcon.setSelected(true);
                feedsLabel.setSelected(true);
                switchFragment(currentFragment, feedsFragment);
                break;

            // 流行
            case R.id.home_layout_popular:
                // Popular and discovery both show search and hide the shop entry, so the search
                // click handler has a target for them.
                avatarView.setVisibility(View.VISIBLE);
                shopEntry.setVisibility(View.GONE);
                newResFlag.setVisibility(View.GONE);
                searchEntry.setVisibility(View.VISIBLE);
                titleView.setText(Html.fromHtml(getResources().getString(
                        R.string.home_explore_option)));
                resetTabSelection();
                popularIcon.setSelected(true);
                popularLabel.setSelected(true);
                switchFragment(currentFragment, popularFragment);
                break;

            // 发现
            case R.id.home_layout_discovery:

                avatarView.setVisibility(View.VISIBLE);
                shopEntry.setVisibility(View.GONE);
                newResFlag.setVisibility(View.GONE);
                searchEntry.setVisibility(View.VISIBLE);

                titleView.setText(Html.fromHtml(getResources().getString(
                        R.string.home_discovery_option)));

                resetTabSelection();
                // Opening discovery hides the badge that the handler cases raise for new
                // notifications, favorites and comments.
                if (notificationBadge.isShown()) {
                    notificationBadge.setVisibility(View.GONE);
                }
                discoveryIcon.setSelected(true);
                discoveryLabel.setSelected(true);
                switchFragment(currentFragment, discoveryFragment);
                break;

            // 我
            case R.id.home_layout_me:

                // The Me tab hides the avatar as well as every menu control, matching what
                // selectDefaultTab does when it opens on this tab.
                avatarView.setVisibility(View.GONE);
                shopEntry.setVisibility(View.GONE);
                newResFlag.setVisibility(View.GONE);
                searchEntry.setVisibility(View.GONE);
                titleView.setText(Html.fromHtml(getResources().getString(
                        R.string.home_me_option)));
                resetTabSelection();
                meIcon.setSelected(true);
                meLabel.setSelected(true);
                switchFragment(currentFragment, meFragment);
                break;
            case R.id.home_layout_official:
                LogReporter.getInstance(this).report(this, 16);
                // The dialog cannot be cancelled with Back, so it closes only through a button;
                // the positive button reports, runs the share method below and dismisses.
                final FollowWeixinDialog dialog = new FollowWeixinDialog(this, R.style.my_dialog);
                dialog.setCancelable(false);
                dialog.setTitle(AppPreferences.getOfficialTitle(this));
                dialog.setDesc(AppPreferences.getOfficialDesc(this));
                dialog.setPositiveButton(null, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogReporter.getInstance(HomeActivity.this).report(HomeActivity.this, 17);
                        shareToWeChat();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.toolbar_icon:

                // Logged-in users see their own works page, built from the uid, nick, avatar and
                // signature stored in preferences; everyone else goes to login.
                if (AppPreferences.getLoginState(this)) {
                    Intent it = new Intent(this, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", AppPreferences.getUserId(this));
                    bundle.putString("nick", AppPreferences.getUserNick(this));
                    bundle.putString("avatar", AppPreferences.getAvatarUrl(this));
                    bundle.putString("sign", AppPreferences.getUserSignature(this));
                    it.putExtras(bundle);
                    startActivity(it);
                } else {
                    startActivity(new Intent(this, UserLoginActivity.class));
                }

                break;
            default:
                break;

        }
    }

    /**
     * 相机，相册功能
     */
    public void startCreate() {
        // The camera permission request goes through HomePermissions; which annotated method then
        // runs is decided there.
        HomePermissions.requestCameraPermission(this);
    }

    /**
     * Both camera methods carry the same permission requirement; one opens the recorder screen
     * with from set to 0, the other captures to "usericon" for the avatar.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        Intent intent = new Intent(HomeActivity.this, CameraRecorderActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhoto() {
        ImageUtils.captureImage("usericon", this,
                2);
    }

    /**
     * Shows the shared permission dialog with the camera rationale and passes the request so the
     * user's choice can resume or cancel it.
     */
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

    /**
     * The storage methods mirror the camera ones: one opens the picture chooser, the other starts
     * the gallery pick whose result returns with request code 999.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openPictureChooser() {
        Intent intent = new Intent(HomeActivity.this, ChoosePicturesActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openImagePicker() {
        // 从图库选择图片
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

    /**
     * 权限回调处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the superclass first, then to HomePermissions to run the matching
        // annotated method.
        HomePermissions.onPermissionResult(HomeActivity.this, requestCode, grantResults);
    }

    /**
     * 创建首页各标签页
     */
    private void createFragments() {
        // Each tab gets one fragment instance for the activity's lifetime; the Me fragment is
        // given this activity so its camera and gallery choices come back through onCameraChosen
        // and onGalleryChosen.
        feedsFragment = new HomeFeedsFragment();
        popularFragment = new HomePopularFragment();
        discoveryFragment = new HomeDiscoveryFragment();
        meFragment = new HomeMeFragment();
        ((HomeMeFragment) meFragment).setUserIconListener(this);
    }

    private void switchFragment(Fragment oldFragment, Fragment newFragment) {
        // A null target does nothing and leaves currentFragment as it was.
        if (newFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The first visit adds the fragment to the container and later visits only show it;
            // the old fragment is hidden, not removed, so its state stays in memory.
            if (!newFragment.isAdded()) {
                if (oldFragment != null) {
                    transaction.hide(oldFragment).add(R.id.home_display_container, newFragment);
                } else {
                    transaction.add(R.id.home_display_container, newFragment);
                }
            } else {
                if (oldFragment != null) {
                    transaction.hide(oldFragment).show(newFragment);
                } else {
                    transaction.show(newFragment);
                }
            }
            currentFragment = newFragment;
            // commitAllowingStateLoss commits even after the activity state has been saved,
            // accepting that this change may be missing when state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * These flags are set to true by the handler cases and never reset in this class; the counts
     * are overwritten with the latest DAO totals.
     */
    public boolean isSettingChanged() {
        return settingChanged;
    }

    public boolean isFavoriteChanged() {
        return favoriteChanged;
    }

    public int getNewNotificationCount() {
        return newNotificationCount;
    }

    public int getNewCommunicationCount() {
        return newCommunicationCount;
    }

    /**
     * The handler set here receives MSG_PROFILE_READY after each avatar refresh; a later call
     * replaces the earlier one.
     */
    public void setSyncHandler(Handler h) {
        syncHandler = h;
    }

    /**
     * Replaces any earlier listener; only one receives the four change callbacks.
     */
    public void setStateChangeListener(StateChangeListener listener) {
        stateListener = listener;
    }

    /**
     * Each callback is made from messageHandler after the matching data has been written to its
     * DAO.
     */
    public interface StateChangeListener {
        public void whoSettingChange();

        public void whoFavoriteChange();

        public void newNotificationChange();

        public void newCommunicationInfo();
    }

    /**
     * 初始化更新安装包
     */

    private void initUpdate() {
        // The downloader is kept in updateManager so the dialog's update button can start a
        // download with the same listener.
        updateManager = new UpdateDownloader(this, updateListener);
        updateManager.checkUpdate();// 发起更新检查
        // Cleared right after the check starts, so a result with a non-zero ret raises no toast
        // unless the flag is set to true somewhere else.
        updateRequested = false;
    }

    private void showUpdateDialog(final AppUpdateInfo appUpdateInfo) {
        final BackDialog dialog = new BackDialog(this);
        // The version name from the update info fills the title's format string, and the HTML
        // description is reduced to plain text for the content.
        dialog.setTitle(getString(R.string.update_dialog_title, appUpdateInfo.apkvn));
        dialog.setContent(Html.fromHtml(appUpdateInfo.desc).toString());
        dialog.setPositiveButton(getString(R.string.text_update),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // An empty URL or a missing downloader makes the button only dismiss the
                        // dialog.
                        if (!TextUtils.isEmpty(appUpdateInfo.url) && updateManager != null) {
                            File dir = new File(MagicFingerResources.DOWNLOAD_DIR);
                            if (!dir.exists()) {//default download dir
                                dir.mkdirs();
                            }

                            File apk = new File(MagicFingerResources.DOWNLOAD_DIR + getPackageName() + ".apk");
                            // A file already present with the matching MD5 is installed at once;
                            // otherwise a fresh download writes to the same path.
                            if (!apk.exists() || !Md5Utils.checkMd5(appUpdateInfo.md5, apk)) {
                                // Recorded before the download so downloadCompleted can check the
                                // finished file against this MD5.
                                pendingUpdateInfo = appUpdateInfo;
                                updateManager.downloadApk(appUpdateInfo, apk.getAbsolutePath());
                            } else {
                                //apk文件存在
                                AppUtils.installApk(HomeActivity.this, apk.getAbsolutePath());
                            }
                        }
                    }
                });
        dialog.setNegativeButton(getString(R.string.text_update_cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    private void checkAppUpdate() {
        // A second update check, separate from UpdateDownloader's, run on the executor during
        // every home setup.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                UpdateChecker checker = new UpdateChecker(HomeActivity.this);
                checker.check(HomeActivity.this);
            }
        });
    }

    private void shareToWeChat() {
        // If the package named in the call is not installed, only the hint toast is shown.
        if (AppUtils.getPackageInfo(this, "com.tencent.mm") == null) {
            Toast.makeText(this, R.string.dialog_official_tip, Toast.LENGTH_LONG).show();
        } else {
            try {
                ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The official account name from preferences is put on the clipboard before the
                // other app is opened, ready for the user to paste.
                cmb.setPrimaryClip(ClipData.newPlainText("text", AppPreferences.getOfficialName(this)));

                // An explicit launcher Intent for the app's main activity; NEW_TASK starts it in
                // its own task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                startActivity(intent);
            } catch (Exception e) {
                // A failure while copying or launching, such as the activity not being found, is
                // only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCameraChosen() {
        // Avatar actions from the Me fragment use the alternate permission requests, separate from
        // the ones the fab uses.
        HomePermissions.requestAltCameraPermission(this);
    }

    @Override
    public void onGalleryChosen() {
        HomePermissions.requestAltStoragePermission(this);
    }

}
