/*
 * Shows one online wallpaper with its author, counters, praising users and paged comments, and can
 * download it, preview it live and set it as wallpaper or lock screen. Network work runs as
 * runnables on the application executor, and results come back as numbered messages to the
 * handler, which updates the views on the UI thread. The download path runs MSG_DOWNLOAD_INFO
 * until the last archive arrives, then MSG_DOWNLOAD_DONE, then reloadWallpaper, then onSceneReady,
 * then MSG_HIDE_WAIT. Only after that does the downloaded flag unlock the set-wallpaper and
 * lock-screen options. localPath, commentInfo and commentList are shared by the click handlers,
 * the worker runnables and the handler cases.
 */
package com.ralneza.waller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.magic.finger.wallpaper.SharedSceneRenderer;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.OnlineCommentAdapter;
import com.ralneza.waller.adapter.PraiseUserAdapter;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.net.SetWallpaperRequest;
import com.ralneza.waller.net.WallpaperInfoReporter;
import com.ralneza.waller.i.comment.CommentListLoader;
import com.ralneza.waller.i.comment.CommentPoster;
import com.ralneza.waller.i.comment.CommentWallpaperInfoLoader;
import com.ralneza.waller.i.comment.WallpaperPraiseLoader;
import com.ralneza.waller.network.FavoriteRequest;
import com.ralneza.waller.network.PraiseRequest;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.CommentWallpaperInfo;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineCommentInfo;
import com.ralneza.waller.bean.OnlineCommentInfoResult;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.PraiseUserImageInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.database.NotificationDao;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.download.WallpaperDownloader;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.social.ShareDialogFragment;
import com.ralneza.waller.social.ShareInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.utils.WallpaperActions;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.view.ExpandGridView;
import com.ralneza.waller.view.ExpandListView;
import com.ralneza.waller.view.ReplyDialog;
import com.ralneza.waller.view.RoundedImageView;
import com.myshare.finger.view.FingerEffectHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 壁纸评论界面
 */
@RuntimePermissions
public class OnlineWpDetailActivity extends BaseAppCompatActivity
        implements View.OnClickListener, SharedSceneRenderer.SceneReadyListener {

    /**
     * Message codes used between the worker runnables, the request and download classes that
     * receive the handler, and handleMessage; each case in the switch below matches one of them.
     */
    private static final int MSG_LOAD_INFO = 0;
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_INFO = 9;
    private static final int MSG_DOWNLOAD_DONE = 10;

    private static final int MSG_FAVORITE_ADDED = 3;
    private static final int MSG_FAVORITE_REMOVED = 4;
    private static final int MSG_PRAISE_ADDED = 5;
    private static final int MSG_PRAISE_REMOVED = 6;
    private static final int MSG_COMMENT_SENT = 7;
    private static final int MSG_FOLLOW_RESULT = 8;

    private static final int MSG_HIDE_WAIT = 11;
    private static final int MSG_SHOW_USER_IMAGES = 12;
    private static final int MSG_SHOW_COMMENTS = 20;
    private static final int MSG_REFRESH_COMMENTS = 21;
    private static final int MSG_LIST_EMPTY = 22;

    private static final String TAG = OnlineWpDetailActivity.class.getSimpleName();
    private static final int MSG_NONE = 0;

    /**
     * Supplies localPath at init, and the thumbnail folder for sharing when the online record has
     * no uid.
     */
    private LocalWallpaperInfo localInfo;
    private OnlineWallpaperInfo onlineInfo;
    /**
     * Stays null until loadCommentInfo's fetch returns; the like, favorite, avatar and share
     * handlers check it before use because they read its flags, uid or URL.
     */
    private CommentWallpaperInfo commentInfo;
    private PullToRefreshScrollView refreshLayout;
    private ScrollView scrollView;

    private FrameLayout wallpaperLayout;
    private E3dGLSurfaceView glView;
    private SharedSceneRenderer renderer;
    private ImageView staticImageView;
    private RoundedImageView userAvatarView;
    private TextView reportView, favoriteView, likeView, messageView, setWallpaperOption, setLockOption,
            followButton, userNameView, createTimeView, downloadCountView, descView;
    private ImageView downloadingFlag, startDownloadView;
    private View waitView;

    private ExpandGridView userImageGrid;
    private ExpandListView commentListView;
    private OnlineCommentAdapter commentAdapter;
    /**
     * Replaced as a whole by each loadComments fetch and grown in place by MSG_REFRESH_COMMENTS;
     * the adapter keeps a reference to the same list object.
     */
    private ArrayList<OnlineCommentInfo> commentList;
    private ArrayList<PraiseUserImageInfo> praiseUsers;
    private OnlineCommentInfoResult commentResult;

    /**
     * Written by the pull-to-refresh runnable, together with hasMoreComments; loadComments also
     * writes hasMoreComments from its own page-0 result.
     */
    private int pageIndex = 0;
    private boolean hasMoreComments;
    /**
     * Set when the last archive of a download arrives and read again by MSG_DOWNLOAD_DONE, so
     * those two cases must run in that order.
     */
    private OnlineWallpaperInfo downloadedInfo;

    // 本地存储路径:包括下载和配置文件
    private String localPath;
    private int receivedCount = 0; // 下载中到达的总压缩包个数
    private boolean isOwner = false; // 是否是自己创建的壁纸
    /**
     * Read from the intent or the saved state with 4 as the default; only MSG_DOWNLOAD_DONE checks
     * it, where the value 4 skips saveLocalRecord.
     */
    private int entryType;
    /**
     * Only MSG_HIDE_WAIT sets it, after the scene has rendered; it gates the set-wallpaper and
     * lock-screen options in onClick.
     */
    private boolean downloaded = false;
    /**
     * Remembers that onResume turned the finger-slide guide off, so onPause can turn it back on.
     */
    private boolean shouldRestoreGuide = false;
    /**
     * Height in pixels of the wallpaper box from adjustWallpaperSize, reused as the scroll offset
     * that brings the comment list into view.
     */
    private int wallpaperHeight;

    /**
     * Created with no looper argument while the activity is being constructed, so it runs on the
     * main thread; worker runnables send here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_INFO:
                    // Author data comes from commentInfo only when the online record has a uid;
                    // without one, onViewsReady has already filled in the signed-in user's avatar
                    // and nick from preferences.
                    if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()) {
                        setToolbarTitle(commentInfo.getName());
                        ImageLoaderManager
                                .getInstance()
                                .displayResource(commentInfo.getAvatar(), userAvatarView, R.drawable.visitor);
                        userNameView.setText(Html.fromHtml(commentInfo.getNick()));
                    }
                    createTimeView.setText(commentInfo.getTime());
                    descView.setText(commentInfo.getRemark());
                    downloadCountView.setText(String.valueOf(commentInfo.getDownloadcnt()));
                    favoriteView.setText(String.valueOf(commentInfo.getFavoritecnt()));
                    likeView.setText(String.valueOf(commentInfo.getPraisecnt()));
                    messageView.setText(String.valueOf(commentInfo.getCommentcnt()));

                    // The flags are strings compared with the literal "true"; only the pressed
                    // icon is applied here, and any other value leaves the icon the view already
                    // shows.
                    if (commentInfo.getIspraise().equals("true")) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_like_option_press);
                        if (sendPressed != null) {
                            // setCompoundDrawables draws a drawable with the bounds it already
                            // has, so the bounds are set to the minimum size first or the icon
                            // would have no size.
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        likeView.setCompoundDrawables(null, sendPressed, null, null);
                    }

                    if (commentInfo.getIsfavorite().equals("true")) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_favorite_option_press);
                        if (sendPressed != null) {
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        favoriteView.setCompoundDrawables(null, sendPressed, null, null);
                    }

                    // A value of 0 hides the follow button, and 2 shows the followed label and
                    // disables clicks; any other value leaves the button clickable.
                    if (commentInfo.getShowfollower() == 0) {
                        followButton.setVisibility(View.GONE);
                    } else if (commentInfo.getShowfollower() == 2) {
                        followButton.setText(R.string.comment_user_followed);
                        followButton.setClickable(false);
                    }
                    break;

                case MSG_DOWNLOAD_INFO:
                    // Each message counts one arrived archive and arg1 is the total expected; with
                    // arg1 = 3 the first two messages only raise the count, and the third stores
                    // msg.obj, inserts it and reports it. When arg1 is 0 the check never passes.
                    receivedCount ++;
                    int amount = msg.arg1;
                    if (amount != 0 && receivedCount == amount) {
                        downloadedInfo = (OnlineWallpaperInfo) msg.obj;
                        OnlineWallpaperDao.getInstance(OnlineWpDetailActivity.this).insert(downloadedInfo);
                        // The reporter is given the handler and MSG_DOWNLOAD_DONE, so the done
                        // step runs after this report call rather than here.
                        WallpaperInfoReporter.getInstance(OnlineWpDetailActivity.this)
                                .reportWallpaperInfo(OnlineWpDetailActivity.this,
                                        downloadedInfo.getShareid(), 1,
                                        handler, MSG_DOWNLOAD_DONE);
                        // Clears the counter so a later download counts its archives from zero
                        // again.
                        receivedCount = 0;
                    }
                    break;

                case MSG_DOWNLOAD_DONE:
                    AppPreferences.setNewWplib(OnlineWpDetailActivity.this, true);
                    // localPath now points at the downloaded files; reloadWallpaper,
                    // deleteLocalFile and the set options read it from here on.
                    localPath = downloadedInfo.getLocal_path();

                    if (entryType != 4) {
                        saveLocalRecord(downloadedInfo);
                    }

                    // Builds a renderer over the new path, and its onSceneReady callback leads to
                    // MSG_HIDE_WAIT.
                    reloadWallpaper();
                    break;

                case MSG_HIDE_WAIT:
                    downloadingFlag.setVisibility(View.GONE);
                    staticImageView.setVisibility(View.GONE);
                    waitView.setVisibility(View.GONE);
                    // From here the set-wallpaper and lock-screen options act instead of asking
                    // the user to download first.
                    downloaded = true;
                    break;

                case MSG_SHOW_USER_IMAGES:
                    // praiseUsers was filled by the loadUserImages runnable before it sent this
                    // message.
                    PraiseUserAdapter adapter = new PraiseUserAdapter(OnlineWpDetailActivity.this, praiseUsers);
                    userImageGrid.setAdapter(adapter);
                    break;

                case MSG_SHOW_COMMENTS:
                    // arg1 carries the pos passed to loadComments; 1 makes updateCommentList
                    // scroll to the comments after building the new adapter.
                    int pos = msg.arg1;
                    updateCommentList(false, pos);
                    break;

                case MSG_REFRESH_COMMENTS:
                    @SuppressWarnings("unchecked")
                    ArrayList<OnlineCommentInfo> page = (ArrayList<OnlineCommentInfo>) msg.obj;
                    // A null or empty page leaves the list unchanged, but updateCommentList still
                    // runs so the pull indicator is completed.
                    if (page != null && page.size() > 0) {
                        // The adapter was built over commentList, so appending here on the UI
                        // thread makes the new page appear when notifyDataSetChanged runs.
                        commentList.addAll(page);
                    }
                    updateCommentList(true, 0);
                    break;

                case MSG_LIST_EMPTY:
                    // Sent by the refresh runnable when the last fetch reported no more pages;
                    // completing the refresh here stops the pull indicator.
                    showToast(R.string.hint_list_empty);
                    refreshLayout.onRefreshComplete();
                    break;

                case MSG_FAVORITE_ADDED:
                    // arg1 of 0 is treated as success and arg2 is shown as the new count; any
                    // other arg1 changes nothing, so the icon and commentInfo's flag keep their
                    // old state.
                    if (msg.arg1 == 0) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_favorite_option_press);
                        if (sendPressed != null) {
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        favoriteView.setCompoundDrawables(null, sendPressed, null, null);
                        favoriteView.setText(String.valueOf(msg.arg2));
                        commentInfo.setIsfavorite("true");
                    }
                    break;

                case MSG_FAVORITE_REMOVED:
                    if (msg.arg1 == 0) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_favorite_option);
                        if (sendPressed != null) {
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        favoriteView.setCompoundDrawables(null, sendPressed, null, null);
                        favoriteView.setText(String.valueOf(msg.arg2));
                        // Removing the favorite also removes the downloaded files and their
                        // database row, through deleteLocalFile.
                        commentInfo.setIsfavorite("false");
                        deleteLocalFile();
                    }
                    break;
                case MSG_PRAISE_ADDED:
                    if (msg.arg1 == 0) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_like_option_press);
                        if (sendPressed != null) {
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        likeView.setCompoundDrawables(null, sendPressed, null, null);
                        likeView.setText(String.valueOf(msg.arg2));
                        commentInfo.setIspraise("true");
                    }
                    break;

                case MSG_PRAISE_REMOVED:
                    // Same pattern as MSG_PRAISE_ADDED: keeping commentInfo's flag in step with
                    // the icon makes the next tap on likeView choose the opposite request.
                    if (msg.arg1 == 0) {
                        Drawable sendPressed = getResources().getDrawable(R.drawable.comment_like_option);
                        if (sendPressed != null) {
                            sendPressed.setBounds(0, 0, sendPressed.getMinimumWidth(), sendPressed.getMinimumHeight());
                        }
                        likeView.setCompoundDrawables(null, sendPressed, null, null);
                        likeView.setText(String.valueOf(msg.arg2));
                        commentInfo.setIspraise("false");
                    }
                    break;

                case MSG_COMMENT_SENT:
                    // goto first page of comments.
                    int total = Integer.parseInt(messageView.getText().toString());
                    // The count shown is read back from the view and raised by one, so "12"
                    // becomes "13"; this needs the view to hold a plain integer, which
                    // MSG_LOAD_INFO writes.
                    total = total + 1;
                    messageView.setText(String.valueOf(total));
                    // The argument is the scroll position, not a page: this reloads page 0 and
                    // then scrolls down to the comments.
                    loadComments(1);
                    break;

                case MSG_FOLLOW_RESULT:
                    if (msg.arg1 == 0) {
                        followButton.setText(R.string.comment_user_followed);
                    } else {
                        // On a non-zero result the request's msg.obj is logged as text and the
                        // button keeps its label.
                        DebugLog.logError(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The parameter hides the field of the same name; it is called with downloadedInfo, so the
     * record's name, type, share id and path come from the freshly downloaded entry, stamped with
     * the current time.
     */
    private void saveLocalRecord(OnlineWallpaperInfo onlineInfo) {
        LocalWallpaperInfo info = new LocalWallpaperInfo();
        long time = System.currentTimeMillis();
        info.setRes_name(onlineInfo.getName());
        info.setCreate_time(time);
        info.setIsupload(1);
        info.setType(onlineInfo.getType());
        info.setShareId(onlineInfo.getShareid());
        info.setSync_type(5);
        info.setLocal_res_path(onlineInfo.getLocal_path());
        LocalWallpaperDao.getInstance(this).insertWallpaper(info);
    }

    /**
     * Launches the screen; the extra keys "info", "online_wp_info" and "type" must match those
     * read in onCreate and written in onSaveInstanceState.
     */
    public static void start(Context context, LocalWallpaperInfo info, OnlineWallpaperInfo onlineInfo,
                             int entryType) {
        Intent intent = new Intent(context, OnlineWpDetailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("online_wp_info", onlineInfo);
        intent.putExtra("type", entryType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh start reads the launch intent, while a recreation reads the bundle that
        // onSaveInstanceState filled; both use 4 when "type" is missing.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            localInfo = intent.getParcelableExtra("info");
            onlineInfo = intent.getParcelableExtra("online_wp_info");
            // entryType is also written in onSaveInstanceState and restored after recreation.
            entryType = intent.getIntExtra("type", 4);
        } else {
            localInfo = savedInstanceState.getParcelable("info");
            onlineInfo = savedInstanceState.getParcelable("online_wp_info");
            entryType = savedInstanceState.getInt("type", 4);
        }

        // The fields are filled before super.onCreate, so they are already set for anything the
        // base class starts during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onlinewp_comment;
    }

    @Override
    protected void initViews() {
        // A null path means nothing is stored locally yet; onViewsReady then skips the renderer
        // and goes down the download branch instead.
        localPath = localInfo.getLocal_res_path();
    }

    @Override
    protected void initData() {
        // Sets up the toolbar with an empty title; MSG_LOAD_INFO or onViewsReady sets the real
        // title later.
        initToolbar("");

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.comment_scrollview_layout);

        wallpaperLayout = (FrameLayout) findViewById(R.id.comment_wallpaper_view_layout);
        glView = (E3dGLSurfaceView) findViewById(R.id.comment_wallpaper_dynamic_view);
        staticImageView = (ImageView) findViewById(R.id.comment_wallpaper_static_view);
        reportView = (TextView) findViewById(R.id.comment_wp_report);
        favoriteView = (TextView) findViewById(R.id.comment_wp_favorite);
        likeView = (TextView) findViewById(R.id.comment_wp_like);
        messageView = (TextView) findViewById(R.id.comment_wp_message);
        setWallpaperOption = (TextView) findViewById(R.id.comment_set_wallpaper_option);
        setLockOption = (TextView) findViewById(R.id.comment_set_lock_option);

        userAvatarView = (RoundedImageView) findViewById(R.id.comment_wp_userimage);
        followButton = (TextView) findViewById(R.id.comment_wp_user_follow);
        userNameView = (TextView) findViewById(R.id.comment_wp_username);
        createTimeView = (TextView) findViewById(R.id.comment_wp_create_time);
        downloadCountView = (TextView) findViewById(R.id.comment_wp_download_count);
        descView = (TextView) findViewById(R.id.comment_wp_user_desc);
        downloadingFlag = (ImageView) findViewById(R.id.comment_wp_downloading_flag);
        startDownloadView = (ImageView) findViewById(R.id.comment_wp_start_download);
        waitView = findViewById(R.id.comment_wp_wait);
        userImageGrid = (ExpandGridView) findViewById(R.id.comment_wp_userimage_list);

        commentListView = (ExpandListView) findViewById(R.id.comment_users_comment_list);
    }

    @Override
    protected void initListeners() {
        userAvatarView.setOnClickListener(this);
        setWallpaperOption.setOnClickListener(this);
        setLockOption.setOnClickListener(this);
        followButton.setOnClickListener(this);
        reportView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        startDownloadView.setOnClickListener(this);
        // Each pull at the bottom asks for the next comment page on the executor; the result is
        // appended by MSG_REFRESH_COMMENTS.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With no network the refresh completes at once, so the pull indicator does not
                // stay on screen.
                if (NetworkUtils.isAnyNetworkConnected(OnlineWpDetailActivity.this)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // load next page comments
                            if (commentList != null) {
                                int listSize = commentList.size();
                                // The next page index comes from how many comments are loaded;
                                // with 20 comments and a page size of 10, the integer division
                                // gives 2.
                                pageIndex = listSize / CommentListLoader.pageSize;
                            } else {
                                pageIndex = 0;
                            }
                            // Once the previous fetch said there are no more pages, no request is
                            // made and the empty-list toast is shown instead.
                            if (hasMoreComments) {
                                CommentListLoader loader = new CommentListLoader(OnlineWpDetailActivity.this, 0);
                                // This fetch blocks, which is why it runs on the executor thread
                                // rather than in onRefresh.
                                commentResult = loader.fetch(onlineInfo.getShareid(), pageIndex);
                                if (commentResult != null) {
                                    ArrayList<OnlineCommentInfo> list = commentResult.comment;
                                    // Stored before the message is sent, so the next pull already
                                    // knows whether another page exists.
                                    hasMoreComments = commentResult.more;
                                    // MSG_REFRESH_COMMENTS appends the page to commentList on the
                                    // UI thread before calling notifyDataSetChanged.
                                    handler.sendMessage(handler.obtainMessage(MSG_REFRESH_COMMENTS, list));
                                } else {
                                    DebugLog.logError(TAG + "refresh request comments result is null!");
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_LIST_EMPTY);
                            }
                        }
                    });
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onViewsReady() {
        // The same placeholder stands in while loading, for an empty URL and on failure; the image
        // is cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1).showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Only a pull from the bottom end starts onRefresh, which the listener uses to load the
        // next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView = refreshLayout.getRefreshableView();
        staticImageView.setFocusable(true);
        staticImageView.setFocusableInTouchMode(true);
        staticImageView.requestFocus();

        // Runs before any comment load, so wallpaperHeight is set before updateCommentList may
        // scroll by it.
        adjustWallpaperSize();

        // A renderer exists only when files are already stored locally; otherwise reloadWallpaper
        // creates one after a download.
        if (localPath != null) {
            renderer = new SharedSceneRenderer(this, new Handler(), localPath);
            renderer.setSceneListener(this);
            glView.setRendererWrapper(renderer);
        }
        ImageLoaderManager
                .getInstance()
                .displayImageWithOptions(onlineInfo.getImageurl(), staticImageView, options);

        // Without a uid the wallpaper is shown as the current user's own, with the nick and avatar
        // taken from preferences.
        if (onlineInfo.getUid() == null || onlineInfo.getUid().isEmpty()) {
            // assign author info from local info
            setToolbarTitle(onlineInfo.getName());
            ImageLoaderManager
                    .getInstance()
                    .displayResource(AppPreferences.getAvatarUrl(this), userAvatarView, R.drawable.visitor);
            userNameView.setText(Html.fromHtml(AppPreferences.getUserNick(this)));
        }

        if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()) {
            // isOwner stays false when there is no uid, so such a wallpaper never takes the owner
            // download branch.
            isOwner = onlineInfo.getUid().equals(AppPreferences.getUserId(this));
        }

        // The three loads run on the executor at the same time and each reports through its own
        // message, so their results can arrive in any order.
        loadCommentInfo();
        loadUserImages();
        loadComments(0);

        // 根据网络环境下载壁纸
        if (localPath == null) {
            // An owner with any network downloads at once with no downloading flag; others
            // download at once only on Wi-Fi with auto-download enabled; on Wi-Fi without it, or
            // on mobile data, the start-download button is shown; with no network nothing is
            // shown.
            if (isOwner && NetworkUtils.isAnyNetworkConnected(this)) {
                waitView.setVisibility(View.VISIBLE);
                downloadingFlag.setVisibility(View.GONE);
                new WallpaperDownloader(this, onlineInfo, handler, MSG_DOWNLOAD_INFO).download();
            } else if (NetworkUtils.isWifiConnected(this)) {
                if (AppPreferences.getWifiAuto(this)) {
                    downloadingFlag.setVisibility(View.VISIBLE);
                    waitView.setVisibility(View.VISIBLE);
                    new WallpaperDownloader(this, onlineInfo, handler, MSG_DOWNLOAD_INFO).download();
                } else {
                    startDownloadView.setVisibility(View.VISIBLE);
                }
            } else if (NetworkUtils.isMobileConnected(this)) {
                startDownloadView.setVisibility(View.VISIBLE);
            }
        } else {
            // With the files already stored, the wait view stays until onSceneReady leads to
            // MSG_HIDE_WAIT.
            waitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A refresh only notifies the existing adapter, since the page was already appended to its
     * list; a fresh load builds a new adapter over the new commentList. Both paths complete the
     * pull indicator.
     */
    private void updateCommentList(boolean isRefresh, int pos) {
        if (isRefresh) {
            commentAdapter.notifyDataSetChanged();
            refreshLayout.onRefreshComplete();
        } else {
            // The adapter gets the same handler and MSG_COMMENT_SENT that sendComment uses, so a
            // post made through the adapter also raises the count and reloads the list.
            commentAdapter = new OnlineCommentAdapter(this, commentList, onlineInfo.getShareid(),
                    handler, MSG_COMMENT_SENT);
            commentListView.setAdapter(commentAdapter);
            refreshLayout.onRefreshComplete();

            if (pos == 1) {
                // scroll to the comment list after a comment was sent
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            scrollView.scrollTo(0, wallpaperHeight);
                        }
                    }
                });
            }
        }
    }

    private void adjustWallpaperSize() {
        // Worked example: on a 1080 x 1920 screen the ratio is 0.5625; if 20 dp converts to 60 px
        // the width is 1020 and the height is 1020 / 0.5625 = 1813, so the box keeps the screen's
        // aspect ratio.
        int screenWidth = ScreenUtils.getScreenSize(this).x;
        int dynamicWidth = screenWidth;
        float sourceRatio = (float) screenWidth / (float) ScreenUtils.getScreenSize(this).y;
        int dynamicHeight;

        dynamicWidth -= ScreenUtils.dipToPx(getResources(), 20);
        dynamicHeight = (int) (dynamicWidth / sourceRatio);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wallpaperLayout.getLayoutParams();
        lp.width = dynamicWidth;
        lp.height = dynamicHeight;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wallpaperLayout.setLayoutParams(lp);

        wallpaperHeight = dynamicHeight;
    }

    private void loadUserImages() {
        // Fetches the users who praised this share id on the executor; the grid is filled only
        // when the result is not null, and a null result leaves the grid empty.
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperPraiseLoader loader = new WallpaperPraiseLoader(OnlineWpDetailActivity.this);
                    praiseUsers = loader.fetch(onlineInfo.getShareid());
                    if (praiseUsers != null) {
                        handler.sendEmptyMessage(MSG_SHOW_USER_IMAGES);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    // Request portrait url, username, description, online count information
    private void loadCommentInfo() {
        // Fetches the counters, flags, author and share URL for this share id; a null result sends
        // nothing, so commentInfo stays null and the buttons that need it do nothing.
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentWallpaperInfoLoader loader = new CommentWallpaperInfoLoader(OnlineWpDetailActivity.this);
                    commentInfo = loader.fetch(onlineInfo.getShareid());
                    if (commentInfo != null) {
                        handler.sendEmptyMessage(MSG_LOAD_INFO);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Always fetches page 0 and replaces commentList and hasMoreComments; pos is passed on to
     * MSG_SHOW_COMMENTS only to decide whether to scroll. A null result or a null list only logs,
     * so the old adapter stays.
     */
    private void loadComments(final int pos) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentListLoader loader = new CommentListLoader(OnlineWpDetailActivity.this, 0);
                    commentResult = loader.fetch(onlineInfo.getShareid(), 0);
                    if (commentResult != null) {
                        commentList = commentResult.comment;
                        hasMoreComments = commentResult.more;
                        if (commentList != null) {
                            Message msg = handler.obtainMessage(MSG_SHOW_COMMENTS);
                            msg.arg1 = pos;
                            handler.sendMessage(msg);
                        }
                    } else {
                        DebugLog.logError(TAG + "the request comments result is null!");
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as start and onCreate, so a recreated activity gets back the same records and
        // entry type.
        outState.putParcelable("info", localInfo);
        outState.putParcelable("online_wp_info", onlineInfo);
        outState.putInt("type", entryType);
    }

    @Override
    protected void onResume() {
        // Turns the global finger-slide guide off while this screen is visible, and remembers to
        // turn it back on in onPause.
        if (FingerEffectHelper.getFingerSlideGuideOn(this, false)) {
            FingerEffectHelper.setFingerSlideGuideOn(this, false);
            shouldRestoreGuide = true;
        }
        super.onResume();
        // The view is only resumed when a path exists, because only then was a renderer attached
        // in onViewsReady or reloadWallpaper.
        if (glView != null && localPath != null) {
            glView.onResume();
            glView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldRestoreGuide) {
            FingerEffectHelper.setFingerSlideGuideOn(this, true);
        }
        if (glView != null && localPath != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK for share callbacks, and to the overlay-permission
        // helper so it can see the reply from the overlay settings screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        OnlineWpDetailOverlayPermissions.onOverlayResult(this, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded the same way as onResume and onPause, so it only runs when a renderer was
        // attached.
        if (glView != null && localPath != null) {
            glView.a();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        // The menu item is replaced by a custom view with a share icon and no text; its click
        // listener replaces the menu item selection.
        item.setActionView(R.layout.toolbar_menu_view);
        View menuView = item.getActionView();
        if (menuView != null) {
            TextView showFavoriteView = (TextView) menuView.findViewById(R.id.toolbar_option);
            Drawable favorite = getResources().getDrawable(R.drawable.actionbar_share_ico);
            if (favorite != null) {
                favorite.setBounds(0, 0, favorite.getMinimumWidth(), favorite.getMinimumHeight());
            }
            showFavoriteView.setCompoundDrawables(null, null, favorite, null);
            showFavoriteView.setText("");

            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("WallpaperSavePageEvents", "Share");
                    // Sharing needs a network and a loaded commentInfo, because showShareDialog
                    // reads its URL and remark.
                    if (NetworkUtils.isAnyNetworkConnected(OnlineWpDetailActivity.this) && commentInfo != null) {
                        showShareDialog("SavePageShareEvents");
                    } else {
                        Toast.makeText(OnlineWpDetailActivity.this,
                                R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow takes the same exit path as the back key.
                exitDetail();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // exitDetail may already call finish or open the home screen before the default back
        // handling runs.
        exitDetail();
        super.onBackPressed();
    }

    private void exitDetail() {
        // With an image URL, a pending notification record for this share id is removed together
        // with its local files, and the screen finishes; without one the user is sent home and the
        // local copy is deleted.
        if (onlineInfo.getImageurl() != null && !onlineInfo.getImageurl().isEmpty()) {
            if (NotificationDao.getInstance(this).getByShareId(onlineInfo.getShareid()) != null) {
                NotificationDao.getInstance(this).deleteByShareId(onlineInfo.getShareid());
                if (localPath != null) {
                    FileHelper.deleteRecursively(new File(localPath));
                }
            }
            finish();
        } else {
            goHome();
        }
    }

    private void goHome() {
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and closes the
        // activities above it, instead of starting another copy.
        AppPreferences.setHomeMe(this, true);
        deleteLocalFile();
        Intent intent2 = new Intent(this, HomeActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
    }

    private void deleteLocalFile() {
        // Removes the database row first and then the files; localPath keeps its value afterwards.
        if (localPath != null) {
            OnlineWallpaperDao.getInstance(this).deleteByLocalPath(localPath);
            File localWp = new File(localPath);
            if (localWp.exists()) {
                DisplayUtils.deleteFileTree(localWp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_wp_start_download:
                // Hides the start button and shows the wait view before downloading; the result
                // comes back through MSG_DOWNLOAD_INFO.
                if (NetworkUtils.isAnyNetworkConnected(this)) {
                    startDownloadView.setVisibility(View.GONE);
                    waitView.setVisibility(View.VISIBLE);

                    LogReporter.getInstance(this).report(this, 15,
                            onlineInfo.getShareid());
                    new WallpaperDownloader(this, onlineInfo, handler, MSG_DOWNLOAD_INFO).download();
                } else {
                    showToast(R.string.network_not_available);
                }
                break;

            case R.id.comment_wp_report:
                if (NetworkUtils.isAnyNetworkConnected(this) && onlineInfo !=null) {
                    Intent intent = new Intent(this, ReportChooseActivity.class);
                    intent.putExtra("shareid", onlineInfo.getShareid());
                    startActivity(intent);
                }
                break;

            case R.id.comment_wp_like:
                if (commentInfo != null) {
                    // The choice between praise and unpraise follows commentInfo's flag, which the
                    // handler updates only after a request succeeds.
                    if (commentInfo.getIspraise().equals("true")) {
                        unpraise();
                    } else {
                        praise();
                    }
                }
                break;

            case R.id.comment_wp_favorite:
                if (commentInfo != null) {
                    if (commentInfo.getIsfavorite().equals("true")) {
                        unfavorite();
                    } else {
                        // Sets the new-favorite preference before the request is sent, so it is
                        // set even if the request fails.
                        AppPreferences.setNewFavorite(this, true);
                        favorite();
                    }

                }
                break;

            case R.id.comment_wp_message:
                final ReplyDialog replyDialog = new ReplyDialog(this);
                replyDialog.hideWho();
                replyDialog.setSendListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = replyDialog.getContent();
                        // Empty or null text is not sent, but the dialog is dismissed in every
                        // case.
                        if (content != null && !content.isEmpty()) {
                            sendComment(content);
                        }
                        replyDialog.dismiss();
                    }
                });
                replyDialog.show();
                break;

            case R.id.comment_set_wallpaper_option:
                // downloaded becomes true only after the scene has rendered, so a path alone is
                // not enough to set the wallpaper.
                if (downloaded) {
                    if (localPath != null) {
                        WallpaperActions.setAsWallpaper(OnlineWpDetailActivity.this, localPath, onlineInfo.getShareid());
                        // After setting the wallpaper, a report is sent on the executor when a
                        // network is available.
                        recordSetWallpaper(String.valueOf(onlineInfo.getShareid()));
                    }
                } else {
                    showToastText("请先点击按钮下载！");
                }
                break;

            case R.id.comment_set_lock_option:
                if (downloaded) {
                    // From Android M on, the lock-screen service goes through the
                    // overlay-permission helper, which is expected to reach execute2; older
                    // versions start it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        OnlineWpDetailOverlayPermissions.requestOverlayPermission(this);
                    } else {
                        if (localPath != null) {
                            WallpaperActions.startLockScreenService(this, localPath, onlineInfo.getShareid());
                        }
                    }
                } else {
                    showToastText("请先点击按钮下载！");
                }
                break;

            case R.id.comment_wp_userimage:
                // Opens the author's works only when commentInfo carries a non-empty uid, passing
                // uid, nick and avatar as extras.
                if (commentInfo != null && commentInfo.getUid() != null && !commentInfo.getUid().isEmpty()) {
                    Intent intent = new Intent(this, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", commentInfo.getUid());
                    bundle.putString("nick", commentInfo.getNick());
                    bundle.putString("avatar", commentInfo.getAvatar());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

            case R.id.comment_wp_user_follow:
                // Logged-out users are sent to the login screen instead; the follow request runs
                // on the executor and answers with MSG_FOLLOW_RESULT.
                if (AppPreferences.getLoginState(this)) {
                    if (NetworkUtils.isAnyNetworkConnected(this)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                new FollowRequest(OnlineWpDetailActivity.this, true, handler,
                                        MSG_FOLLOW_RESULT).follow(onlineInfo.getUid());
                            }
                        });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                } else { // startlogin procedure
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * PermissionsDispatcher generates the caller for this method and runs it once the overlay
     * permission is granted.
     */
    @NeedsPermission("android.permission.SYSTEM_ALERT_WINDOW")
    public void execute2() {
        if (localPath != null) {
            WallpaperActions.startLockScreenService(this, localPath, onlineInfo.getShareid());
        }
    }

    @OnShowRationale("android.permission.SYSTEM_ALERT_WINDOW")
    public void showPermissionRationale(PermissionRequest callback) {
        // The generated code calls this before asking, and the callback continues or cancels the
        // request from the dialog.
        showPermissionDialog(R.string.permission_alertwindow_rationale, callback);
    }

    @OnPermissionDenied("android.permission.SYSTEM_ALERT_WINDOW")
    public void onPermissionDenied() {
        Toast.makeText(OnlineWpDetailActivity.this,
                R.string.permission_alertwindow_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.SYSTEM_ALERT_WINDOW")
    public void onPermissionNeverAskAgain() {
        Toast
                .makeText(OnlineWpDetailActivity.this,
                        R.string.permission_alertwindow_never_askagain, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the overlay helper in the same way onActivityResult does.
        OnlineWpDetailOverlayPermissions.onOverlayResult(OnlineWpDetailActivity.this, requestCode);
    }

    private void sendComment(final String content) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Posts as a top-level comment with empty reply fields; MSG_COMMENT_SENT then
                    // raises the count and reloads page 0.
                    new CommentPoster(OnlineWpDetailActivity.this, 0, handler,
                            MSG_COMMENT_SENT).postComment(onlineInfo.getShareid(), "", "", content);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void praise() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Praise and unpraise use the same request and differ only in the last
                    // argument (0 here, 1 in unpraise) and in the message code the handler
                    // receives.
                    new PraiseRequest(OnlineWpDetailActivity.this, handler, MSG_PRAISE_ADDED)
                            .praise(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 0);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void recordSetWallpaper(final String shareId) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Sent only after WallpaperActions.setAsWallpaper; no handler is passed, so
                    // nothing on screen reacts to the result.
                    new SetWallpaperRequest(OnlineWpDetailActivity.this).postSetting(OnlineWpDetailActivity.this, shareId);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void unpraise() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new PraiseRequest(OnlineWpDetailActivity.this, handler, MSG_PRAISE_REMOVED)
                            .praise(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 1);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void favorite() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Like praise, favorite and unfavorite differ only in the last argument and
                    // the message code, which decides whether the handler shows the pressed or the
                    // plain icon.
                    new FavoriteRequest(OnlineWpDetailActivity.this, handler, MSG_FAVORITE_ADDED)
                            .favorite(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 0);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void unfavorite() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new FavoriteRequest(OnlineWpDetailActivity.this, handler, MSG_FAVORITE_REMOVED)
                            .favorite(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 1);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void showShareDialog(String eventName) {
        String title = getString(R.string.share_title);
        String url = commentInfo.getUrl();
        // The share text is the remark followed directly by the URL, with no separator in between.
        String text = commentInfo.getRemark() + url;
        ShareInfo info = new ShareInfo();
        info.title = title;
        info.summary = title;
        info.text = text;
        info.url = url;
        // Wallpapers with a uid share the online image URL; the others share the "thumbnil" file
        // inside the local folder, and the fourth factory flag is set to match.
        if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()) { // 在线获取的分享图片信息
            info.image = onlineInfo.getImageurl();
            ShareDialogFragment fragment = ShareDialogFragment.newInstance(info, false, false,
                    true, eventName);
            fragment.show(getFragmentManager(), "sharedialogfragment");
        } else {
            info.image = localInfo.getLocal_res_path() + File.separator + "thumbnil";
            ShareDialogFragment fragment = ShareDialogFragment.newInstance(info, false, false,
                    false, eventName);
            fragment.show(getFragmentManager(), "sharedialogfragment");
        }
    }

    private void reloadWallpaper() {
        // Called after a download has set localPath; a new renderer is attached over that path.
        renderer = new SharedSceneRenderer(this, new Handler(), localPath);
        renderer.setSceneListener(this);
        glView.setRendererWrapper(renderer);
        // onResume skipped the view while localPath was null, so it is resumed and shown here.
        glView.onResume();
        glView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSceneReady() {
        // Waits 2000 ms before hiding the wait view and static image; going through the handler
        // also keeps those view changes on the UI thread.
        Message msg = handler.obtainMessage(MSG_HIDE_WAIT);
        handler.sendMessageDelayed(msg, 2000);
    }

}
