/*
 * Shows one shared post, fetched by the id passed in the intent, with its author, text, images,
 * praise list and comments. From this screen the user can praise, comment on or delete the post,
 * contact the author, or open the attached image or wallpaper. Requests run on the application
 * executor, or go through helpers that are given `handler`, and report back as message codes.
 * `handler` runs on the main thread and updates the views. Loading starts in onViewsReady;
 * MSG_REFRESH_DETAIL then binds the fetched momentInfo, which click handlers, the popup and later
 * praise and comment updates all read and change in place.
 */
package com.ralneza.waller.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.CommunicationCommentAdapter;
import com.ralneza.waller.adapter.CommunicationImageAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.ActionItem;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.bean.FavortItem;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineCommentInfo;
import com.ralneza.waller.bean.OnlineCommentInfoResult;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.DeleteMomentsRequest;
import com.ralneza.waller.net.MomentInfoRequest;
import com.ralneza.waller.i.comment.CommentListLoader;
import com.ralneza.waller.i.comment.CommentPoster;
import com.ralneza.waller.request.wallpaper.WallpaperInfoClient;
import com.ralneza.waller.popup.ActionMenu;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkTaskRunner;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.AddFriendDialog;
import com.ralneza.waller.view.ExpandGridView;
import com.ralneza.waller.view.ExpandListView;
import com.ralneza.waller.view.PraiseListView;
import com.ralneza.waller.view.ReplyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class MomentCommentDetailActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private static final  String TAG = MomentCommentDetailActivity.class.getSimpleName();
    /**
     * Message codes that handler switches on. Background tasks send them directly, and
     * CommentPoster, the comment adapter, DeleteMomentsRequest and NetworkTaskRunner are given the
     * handler plus a code to send back, so every value must stay distinct.
     */
    private static final int MSG_REFRESH_DETAIL = 1;
    private static final int MSG_SHOW_COMMENTS = 2;
    private static final int MSG_SHOW_COMMENT_LIST = 3;
    private static final int MSG_OPEN_WALLPAPER = 4;
    private static final int MSG_WALLPAPER_MISSING = 5;
    private static final int MSG_DELETE_RESULT = 6;
    private static final int MSG_PRAISE_RESULT = 7;
    private static final int MSG_SERVER_ERROR = 8;

    /**
     * Passed to NetworkTaskRunner and read back from msg.arg1 of MSG_PRAISE_RESULT: 0 appends the
     * current user to the praise list, 1 removes them from it.
     */
    private static final int ACTION_ADD_PRAISE = 0;
    private static final int ACTION_CANCEL_PRAISE = 1;

    /** 联系方式类型：QQ */
    private static int QQ_TYPE = 0;
    /** 联系方式类型：微信 */
    private static int WECHAT_TYPE = 1;

    /**
     * Null until the background fetch in loadMomentInfo succeeds. It is written on an executor
     * thread and read on the main thread only after MSG_REFRESH_DETAIL arrives.
     */
    private CommunicationInfo momentInfo;
    /**
     * Both are written by the loadComments task; comments is then read by the
     * MSG_SHOW_COMMENT_LIST case to build a new adapter.
     */
    private OnlineCommentInfoResult commentResult;
    private ArrayList<OnlineCommentInfo> comments;

    /** 作品的分享ID */
    private String momentId;
    /** 从信息列表传进来的，用于删除发布的信息 */
    private int position;

    private ImageView userImage;
    private TextView userName;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private TextView descText;
    private ImageView singleImage;
    private ImageView workFlag;
    private ExpandGridView imagesGrid;
    private TextView timeText;
    private TextView deleteText;
    private ImageView replyButton;
    private View waitView;

    public LinearLayout praiseCommentLayout;
    public PraiseListView praiseList;
    public View praiseCommentLine;
    private ExpandListView commentList;

    /** 动作菜单栏，点赞与评论 */
    public ActionMenu actionPopup;

    /** 详情中是否显示删除按钮 */
    private boolean deleteVisible = true;
    /**
     * Replaced by the result of loadWallpaperDetail, which may be null, before MSG_OPEN_WALLPAPER
     * reads it. Local-path lookups also write back into it.
     */
    private OnlineWallpaperInfo wallpaperInfo = new OnlineWallpaperInfo();

    /**
     * Built in onViewsReady and used only for the single image in bindMomentInfo.
     */
    private DisplayImageOptions displayOptions;

    /**
     * 初始化一些数据
     */
    @Override
    protected void initData() {
        // The post id drives both the detail fetch and the delete request.
        momentId = getIntent().getStringExtra("momentid");
        if (getIntent().hasExtra("position")) {
            // When the extra is absent the field keeps its default of 0. The value is handed back
            // unchanged in the delete result so the caller can identify the list entry.
            position = getIntent().getIntExtra("position", -1);
        }
        if (getIntent().hasExtra("delete_show")) {
            // The default false applies only when the key exists; without the key the field stays
            // true. The link still appears only for the post's author.
            deleteVisible = getIntent().getBooleanExtra("delete_show", false);
        }
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initViews() {
        initToolbar(getString(R.string.action_bar_detail));

        userImage = (ImageView) findViewById(R.id.communication_info_user_image);
        userName = (TextView) findViewById(R.id.communication_info_user_name);
        qqIcon = (ImageView) findViewById(R.id.communication_info_user_qq);
        wechatIcon = (ImageView) findViewById(R.id.communication_info_user_wechat);
        descText = (TextView) findViewById(R.id.communication_info_desc);
        singleImage = (ImageView) findViewById(R.id.communication_info_image);
        workFlag = (ImageView) findViewById(R.id.communication_info_workflag);
        imagesGrid = (ExpandGridView) findViewById(R.id.communication_info_images);
        timeText = (TextView) findViewById(R.id.communication_info_time);
        deleteText = (TextView) findViewById(R.id.communication_info_delete);
        replyButton = (ImageView) findViewById(R.id.communication_info_reply);
        waitView = findViewById(R.id.communication_wait);

        praiseCommentLayout = (LinearLayout) findViewById(R.id.communication_praise_comment);
        praiseList = (PraiseListView) findViewById(R.id.communication_praise_list);
        praiseCommentLine = findViewById(R.id.praise_comment_line);
        commentList = (ExpandListView) findViewById(R.id.communication_info_comments);

        // The popup's first action item is retitled by updatePraiseAction, and PopupActionListener
        // reads that title to decide between adding and cancelling a praise.
        actionPopup = new ActionMenu(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication_info;
    }

    @Override
    protected void initListeners() {
        // deleteText gets no listener here; bindMomentInfo attaches one only when the viewer is
        // the post's author.
        userImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // The wait view stays up until MSG_REFRESH_DETAIL hides it, or until loadMomentInfo hides
        // it when no network is connected.
        waitView.setVisibility(View.VISIBLE);
        // One drawable covers loading, empty-URI and failure states; images are cached both in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error)
                .showImageOnFail(R.drawable.mis_default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loadMomentInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.communication_info_user_image:
            case R.id.communication_info_user_name:
                openUserWorks();
                break;
            case R.id.communication_info_user_qq:
                // A null package info means the app is not installed, so a hint toast is shown and
                // no dialog opens.
                if (AppUtils.getPackageInfo2(this, "com.tencent.mobileqq") == null) {
                    Toast.makeText(this, R.string.dialog_qq_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                String qqTitle = getString(R.string.dialog_qq_title);
                String qqDesc = getString(R.string.dialog_qq_desc);
                // The author's account string is only copied to the clipboard if the user confirms
                // the dialog.
                showContactDialog(QQ_TYPE, momentInfo.qq, qqTitle, qqDesc);
                break;
            case R.id.communication_info_user_wechat:
                if (AppUtils.getPackageInfo2(this, "com.tencent.mm") == null) {
                    Toast.makeText(this, R.string.dialog_official_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                String wxTitle = getString(R.string.dialog_wechat_title);
                String wxDesc  = getString(R.string.dialog_wechat_desc);
                showContactDialog(WECHAT_TYPE, momentInfo.wx, wxTitle, wxDesc);
                break;
            case R.id.communication_info_image:
                openImage();
                break;
            case R.id.communication_info_reply:
                // The popup is anchored to the reply button; its selections are delivered to the
                // PopupActionListener installed by bindMomentInfo.
                actionPopup.show(replyButton);
                break;
            default:
                break;
        }
    }

    /**
     * The comment is posted off the main thread. CommentPoster gets the handler and
     * MSG_SHOW_COMMENTS, and that case reloads the comment list for the share id carried in
     * msg.obj.
     */
    private void sendComment(final String shareId, final String content) {
        if (NetworkUtils.isAnyNetworkConnected(MomentCommentDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentPoster commentPoster = new CommentPoster(MomentCommentDetailActivity.this, 1,
                            handler, MSG_SHOW_COMMENTS);
                    commentPoster.postComment(shareId, "", "", content);
                }
            });
        } else {
            Toast.makeText(MomentCommentDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定 moment 数据到界面
     */
    private void bindMomentInfo() {
        ImageLoaderManager.getInstance().displayResource(momentInfo.avatar, userImage, R.drawable.visitor);
        // The nickname is parsed as HTML, so any markup in it renders styled rather than as raw
        // text.
        userName.setText(Html.fromHtml(momentInfo.nick));
        descText.setText(momentInfo.content);

        // A contact icon is shown only for a non-empty account string, and only a visible icon can
        // be tapped to open the contact dialog.
        if (!momentInfo.qq.isEmpty()) {
            qqIcon.setVisibility(View.VISIBLE);
        } else {
            qqIcon.setVisibility(View.GONE);
        }
        if (!momentInfo.wx.isEmpty()) {
            wechatIcon.setVisibility(View.VISIBLE);
        } else {
            wechatIcon.setVisibility(View.GONE);
        }

        // 分享图片(部分说说只分享文字 无图)
        if (momentInfo.urls != null) {
            // The image count picks the layout. With 0 both image views are hidden; with 1 the
            // single ImageView is used; with 2 or more the grid is used. For example, 3 urls go to
            // showImageGrid and hide singleImage.
            int imageNum = momentInfo.urls.size();
            if (imageNum == 0) {
                singleImage.setVisibility(View.GONE);
                imagesGrid.setVisibility(View.GONE);
            } else if (imageNum == 1) {
                ImageLoaderManager.getInstance().displayImageWithOptions(momentInfo.urls.get(0).image, singleImage, displayOptions);
                // workFlag visibility is set only in this one-image branch, shown when type is 1.
                if (momentInfo.type == 1) {
                    workFlag.setVisibility(View.VISIBLE);
                } else {
                    workFlag.setVisibility(View.GONE);
                }
                singleImage.setVisibility(View.VISIBLE);
                imagesGrid.setVisibility(View.GONE);
            } else {
                showImageGrid(momentInfo);
                singleImage.setVisibility(View.GONE);
                imagesGrid.setVisibility(View.VISIBLE);
            }
        } else {
            singleImage.setVisibility(View.GONE);
            imagesGrid.setVisibility(View.GONE);
        }

        // 赞和评论部分
        showPraiseAndComments(momentInfo);

        timeText.setText(momentInfo.sharetime);
        // The delete link requires both that the stored user id equals the post's uid and that the
        // caller allowed deletion.
        if (AppPreferences.getUserId(this).equals(momentInfo.uid) && deleteVisible) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMoment();
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
        }

        // The popup title must be refreshed after momentInfo is bound because it depends on the
        // current praise list. A new listener is installed on every bind, which also resets its
        // click timer.
        updatePraiseAction();
        actionPopup.update();
        actionPopup.setActionListener(new MomentCommentDetailActivity.PopupActionListener());
    }

    /**
     * 刷新操作菜单里的点赞或取消点赞
     */
    private void updatePraiseAction() {
        // isPraisedBy returns the user id or an empty string. Non-empty means the viewer has
        // already praised, so item 0 offers cancel instead of add.
        if (!TextUtils.isEmpty(isPraisedBy(momentInfo, AppPreferences.getUserId(this)))) {
            actionPopup.getActionItems().get(0).mTitle = MomentCommentDetailActivity.this.getString(R.string.communication_praise_cancel);
        } else {
            actionPopup.getActionItems().get(0).mTitle = MomentCommentDetailActivity.this.getString(R.string.communication_praise_add);
        }
    }

    /**
     * 显示moment详情的赞和评论部分
     * @param info moment 详情
     */
    private void showPraiseAndComments(CommunicationInfo info) {
        // The flags are computed before any view changes so each of the four praise/comment
        // combinations picks its visibility in one pass.
        boolean hasPraise = false;
        boolean hasComments = false;
        if (info.praise != null && info.praise.size() > 0) {
            hasPraise = true;
        }
        if (info.comment != null && info.comment.size() > 0) {
            hasComments = true;
        }
        // A null praise list is replaced with an empty one so that MSG_PRAISE_RESULT can append to
        // it and updatePraiseVisibility can take its size.
        if (info.praise == null) {
            info.praise = new ArrayList<>();
        }

        // Example: 2 praises and 0 comments show the block with only the praise list; the
        // separator line appears only when both are present.
        if (!hasPraise && !hasComments) {
            praiseCommentLayout.setVisibility(View.GONE);
        } else {
            praiseCommentLayout.setVisibility(View.VISIBLE);
            if (hasPraise) {
                praiseList.setDatas(info.praise);
                praiseList.setVisibility(View.VISIBLE);
                setPraiseItemClickListener();
            } else {
                praiseList.setVisibility(View.GONE);
            }
            if (hasComments) {
                // The adapter receives the handler and MSG_SHOW_COMMENTS so that comment actions
                // inside the list can trigger a reload for this share id.
                CommunicationCommentAdapter commentAdapter = new CommunicationCommentAdapter(this, info.comment, info.shareid, handler, MSG_SHOW_COMMENTS);
                commentList.setAdapter(commentAdapter);
                commentList.setVisibility(View.VISIBLE);
            } else {
                commentList.setVisibility(View.GONE);
            }
        }
        if (hasPraise && hasComments) {
            praiseCommentLine.setVisibility(View.VISIBLE);
        } else {
            praiseCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * The click index is looked up in momentInfo.praise at click time, so it matches the list
     * after praises are added or removed. The listener is reattached after each praise change.
     */
    private void setPraiseItemClickListener() {
        praiseList.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MomentCommentDetailActivity.this, OtherUserMomentsActivity.class);
                // The praiser's uid, nick, avatar and sign are passed so the other activity can
                // show that user's posts without looking the user up first.
                intent.putExtra("uid", momentInfo.praise.get(position).getUid());
                intent.putExtra("nick", momentInfo.praise.get(position).getNick());
                intent.putExtra("avatar", momentInfo.praise.get(position).getAvatar());
                intent.putExtra("sign", momentInfo.praise.get(position).getSign());
                MomentCommentDetailActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 显示moment图片列表。
     * @param info moment详情
     */
    private void showImageGrid(CommunicationInfo info) {
        // 图片宽度 = (手机屏幕总宽度 - 列表左边头像布局总宽 - 图片之间间隔总宽) / 3
        int imageWidth = (ScreenUtils.getScreenSize(MomentCommentDetailActivity.this).x - ScreenUtils.dipToPx(getResources(), 132)
                - ScreenUtils.dipToPx(getResources(), 2) * 2) / 3;

        // The computed width is an integer division, so any remainder pixels are dropped. For
        // example, if 132 dp and 2 dp convert to 396 px and 6 px on a 1080 px screen, then (1080 -
        // 396 - 12) / 3 = 224 px per image.
        CommunicationImageAdapter imageAdapter = new CommunicationImageAdapter(MomentCommentDetailActivity.this, info.urls, imageWidth, info.type);
        imagesGrid.setAdapter(imageAdapter);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it; the activity is
     * constructed on the main thread, so every case below may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH_DETAIL:
                    waitView.setVisibility(View.GONE);
                    bindMomentInfo();
                    break;
                case MSG_SHOW_COMMENTS:
                    // Any sender of this code must put the share id in msg.obj, which is read
                    // through toString.
                    String shareId = msg.obj.toString();
                    loadComments(shareId);
                    break;
                case MSG_SHOW_COMMENT_LIST:
                    // If the whole block is hidden (no praise, no comments), it is shown with only
                    // the comment list. If praise is visible, the separator and comments are
                    // added. If only comments were visible, the visibility is left as is.
                    if (!praiseCommentLayout.isShown()) {
                        praiseCommentLayout.setVisibility(View.VISIBLE);
                        praiseList.setVisibility(View.GONE);
                        praiseCommentLine.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                    } else if (praiseList.isShown()){
                        praiseCommentLine.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is built over the reloaded comments, and the share id from
                    // msg.obj is passed on so further actions reload the same post.
                    CommunicationCommentAdapter commentAdapter = new CommunicationCommentAdapter(MomentCommentDetailActivity.this, comments, msg.obj.toString(), handler, MSG_SHOW_COMMENTS);
                    commentList.setAdapter(commentAdapter);
                    break;
                case MSG_OPEN_WALLPAPER:
                    // 根据 shareId 查询 OnlineWallpaperInfo 是否已经内部保存过壁纸预览图。
                    String shareid = wallpaperInfo.getShareid();
                    // A saved record counts only if its preview file still exists. A record whose
                    // file is gone is deleted by path and the wallpaper is opened online.
                    OnlineWallpaperInfo onlineWallpaperInfo = OnlineWallpaperDao.getInstance(MomentCommentDetailActivity.this).findByShareId(shareid);
                    if (onlineWallpaperInfo != null) {// 预览图文件、数据库记录，任一个有问题要删记录，再重新从服务器取。
                        File imageFile = new File(onlineWallpaperInfo.getLocal_path());
                        if (imageFile.exists()) {
                            // A blank LocalWallpaperInfo is enough here because openWallpaper
                            // fills in the name, local path and upload flag.
                            LocalWallpaperInfo localWallpaperInfo = new LocalWallpaperInfo();
                            wallpaperInfo.setLocal_path(onlineWallpaperInfo.getLocal_path());
                            openWallpaper(localWallpaperInfo, wallpaperInfo);
                        } else {
                            OnlineWallpaperDao.getInstance(MomentCommentDetailActivity.this).deleteByLocalPath(onlineWallpaperInfo.getLocal_path());
                            openOnlineWallpaper();
                        }
                    } else {
                        // 看看文件是否存在，存在直接打开，不存在则在线打开。
                        File file = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareid);
                        if (file.exists()) {
                            LocalWallpaperInfo localWallpaperInfo = new LocalWallpaperInfo();
                            wallpaperInfo.setLocal_path(file.getPath());
                            openWallpaper(localWallpaperInfo, wallpaperInfo);
                        } else {
                            openOnlineWallpaper();
                        }
                    }
                    break;
                case MSG_DELETE_RESULT:
                    // arg1 of 0 means the delete succeeded. The caller receives RESULT_OK with the
                    // original position, and this screen closes; any other value only shows a
                    // toast.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        MomentCommentDetailActivity.this.setResult(RESULT_OK, intent);
                        MomentCommentDetailActivity.this.finish();
                    } else {
                        Toast.makeText(MomentCommentDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_PRAISE_RESULT:
                    // Adding appends an item built from the stored profile of the current user, so
                    // the list updates without refetching the post.
                    if (msg.arg1 == ACTION_ADD_PRAISE) {
                        FavortItem item = new FavortItem();
                        item.setUid(AppPreferences.getUserId(MomentCommentDetailActivity.this));
                        item.setNick(AppPreferences.getUserNick(MomentCommentDetailActivity.this));
                        item.setAvatar(AppPreferences.getAvatarUrl(MomentCommentDetailActivity.this));
                        item.setSign(AppPreferences.getUserSignature(MomentCommentDetailActivity.this));
                        momentInfo.praise.add(item);
                        praiseList.setDatas(momentInfo.praise);
                    } else if (msg.arg1 == ACTION_CANCEL_PRAISE) {
                        FavortItem item = new FavortItem();
                        item.setUid(AppPreferences.getUserId(MomentCommentDetailActivity.this));
                        item.setNick(AppPreferences.getUserNick(MomentCommentDetailActivity.this));
                        item.setAvatar(AppPreferences.getAvatarUrl(MomentCommentDetailActivity.this));
                        item.setSign(AppPreferences.getUserSignature(MomentCommentDetailActivity.this));
                        ArrayList<FavortItem> favorts = momentInfo.praise;
                        // Cancelling removes only the first entry whose uid equals the current
                        // user id; the other fields of the built item are not used for the match.
                        for (int i = 0; i < favorts.size(); i++) {
                            if (favorts.get(i).getUid().equals(item.getUid())) {
                                momentInfo.praise.remove(i);
                                break;
                            }
                        }
                        praiseList.setDatas(momentInfo.praise);
                    }
                    // The click listener and visibility are refreshed after every praise result.
                    // updatePraiseVisibility also retitles the popup item, so the next tap sends
                    // the opposite action.
                    setPraiseItemClickListener();
                    updatePraiseVisibility();
                    break;
                case MSG_WALLPAPER_MISSING:
                    Toast.makeText(MomentCommentDetailActivity.this, "获取壁纸详情失败！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SERVER_ERROR:
                    Toast.makeText(MomentCommentDetailActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Offline, the wait view is hidden and a toast is shown without any request. Online, the
     * result is stored in momentInfo, and only a non-null result posts MSG_REFRESH_DETAIL so
     * binding happens on the main thread.
     */
    private void loadMomentInfo() {
        if (NetworkUtils.isAnyNetworkConnected(MomentCommentDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    MomentInfoRequest momentRequest = new MomentInfoRequest(MomentCommentDetailActivity.this);
                    momentInfo = momentRequest.getMomentInfo(momentId);

                    if (momentInfo != null) {
                        handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                    }
                }
            });
        } else {
            waitView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * 删除 Moment
     */
    private void deleteMoment() {
        // DeleteMomentsRequest gets the handler and MSG_DELETE_RESULT and reports the outcome in
        // arg1, which the handler checks against 0.
        if (NetworkUtils.isAnyNetworkConnected(MomentCommentDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    DeleteMomentsRequest deleteMomentsRequest = new DeleteMomentsRequest(MomentCommentDetailActivity.this, handler, MSG_DELETE_RESULT);
                    deleteMomentsRequest.deleteMoments(momentId);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * This runs from the handler on the main thread, so the offline toast is shown directly. The
     * fetched list goes into comments, and the message carries the share id as obj. A null result
     * is logged; a result with a null list sends nothing.
     */
    private void loadComments(final String shareId) {
        if (NetworkUtils.isAnyNetworkConnected(MomentCommentDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentListLoader loader = new CommentListLoader(MomentCommentDetailActivity.this, 1);
                    commentResult = loader.fetch(shareId, 0);

                    if (commentResult != null) {
                        comments = commentResult.comment;
                        if (comments != null) {
                            Message msg = handler.obtainMessage(MSG_SHOW_COMMENT_LIST, shareId);
                            handler.sendMessage(msg);
                        }
                    } else {
                        DebugLog.logError(TAG + "the request comments result is null!");
                    }
                }
            });
        } else {
            Toast.makeText(MomentCommentDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开用户作品列表
     */
    private void openUserWorks() {
        // The author's uid, nick, avatar and sign from the bound post are passed as extras.
        Intent intent = new Intent(this, OnlineUserWorksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", momentInfo.uid);
        bundle.putString("nick", momentInfo.nick);
        bundle.putString("avatar", momentInfo.avatar);
        bundle.putString("sign", momentInfo.sign);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 弹出加QQ或微信好友对话框
     * @param type 联系方式类型：type 0表示qq。1表示微信。
     * @param account 用户的qq和微信号
     * @param title dialog标题
     * @param desc dialog描述
     */
    private void showContactDialog(final int type, final String account, String title, String desc) {
        // Cancel only dismisses. Confirm copies the account and launches the app, then dismisses,
        // so the dialog closes even if the launch fails.
        final AddFriendDialog dialog = new AddFriendDialog(this,
                R.style.my_dialog);
        dialog.setCancelable(true);
        dialog.setTitle(title);
        dialog.setDesc(desc);
        dialog.setNegativeButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAndOpenApp(type, account);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 复制qq号或微信号到剪贴板，并打开相应的qq或微信app。
     * @param type 联系方式类型：type 0表示qq。1表示微信。
     * @param str 用户的qq和微信号
     */
    private void copyAndOpenApp(int type, String str) {
        // The clipboard copy happens before the launch, so the account stays copied even if
        // starting the activity throws. All exceptions are caught and printed.
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", str);
            cm.setPrimaryClip(clipData);

            if (type == QQ_TYPE) {
                // An explicit component with the launcher category and NEW_TASK starts the other
                // app's entry activity. If that component does not exist, startActivity throws and
                // the catch handles it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                //系统默认的action，用来打开默认的activity
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                //用来装载一个包的名字和该包里的activity的名字
                intent.setComponent(cn);
                startActivity(intent);
            } else  if (type == WECHAT_TYPE) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                //系统默认的action，用来打开默认的activity
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                //用来装载一个包的名字和该包里的activity的名字
                intent.setComponent(cn);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * singleImage is visible only when urls has exactly one entry, so get(0) is the image that was
     * tapped. Type 0 opens the image viewer at index 0; any other type loads wallpaper details by
     * that entry's id.
     */
    private void openImage() {
        ArrayList<String> selectImages = new ArrayList<>();
        if (momentInfo.type == 0) {
            selectImages.add(momentInfo.urls.get(0).image);
            Intent intent = new Intent(this, CommunicationImageActivity.class);
            intent.putExtra("image_index", 0);
            intent.putStringArrayListExtra("image_select", selectImages);
            intent.putExtra("preview_type", 1);
            startActivity(intent);
        } else {
            loadWallpaperDetail(momentInfo.urls.get(0).id);
        }
    }

    /**
     * 加载壁纸详情
     * @param wallpaperId 指定要加载的壁纸id
     */
    private void loadWallpaperDetail(final String wallpaperId) {
        // wallpaperInfo is overwritten with the fetch result. A null result posts
        // MSG_WALLPAPER_MISSING instead of MSG_OPEN_WALLPAPER, so the open case always sees a
        // non-null value.
        if (NetworkUtils.isAnyNetworkConnected(MomentCommentDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperInfoClient wallpaperInfoClient = new WallpaperInfoClient(MomentCommentDetailActivity.this);
                    wallpaperInfo = wallpaperInfoClient.fetchInfo(wallpaperId);

                    if (wallpaperInfo != null) {
                        handler.sendEmptyMessage(MSG_OPEN_WALLPAPER);
                    } else {
                        handler.sendEmptyMessage(MSG_WALLPAPER_MISSING);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开要在线浏览的图片
     */
    private void openOnlineWallpaper() {
        // A new local record is stamped with the current time and fixed flag values. Its local
        // path comes from wallpaperInfo, which is unset unless a local lookup filled it.
        LocalWallpaperInfo localWallpaperInfo = new LocalWallpaperInfo();
        localWallpaperInfo.setCreate_time(System.currentTimeMillis());
        localWallpaperInfo.setIsdefault_name(0);
        localWallpaperInfo.setSync_type(5);
        localWallpaperInfo.setIsupload(1);

        openWallpaper(localWallpaperInfo, wallpaperInfo);
    }

    /**
     * 打开指定的图片
     */
    private void openWallpaper(LocalWallpaperInfo localWallpaperInfo, OnlineWallpaperInfo onlineWallpaperInfo) {
        // The name and local path are copied from the online record into the local one before both
        // are handed to the detail activity.
        localWallpaperInfo.setRes_name(onlineWallpaperInfo.getName());
        localWallpaperInfo.setLocal_res_path(onlineWallpaperInfo.getLocal_path());
        localWallpaperInfo.setIsupload(1);
        OnlineWpDetailActivity.start(this, localWallpaperInfo, onlineWallpaperInfo, 5);
    }

    /**
     * Position 0 of the popup toggles praise and position 1 opens the comment dialog.
     */
    private class PopupActionListener implements ActionMenu.ActionListener {

        private long lastClickTime = 0;

        public PopupActionListener() {
        }

        @Override
        public void onActionSelected(final ActionItem actionItem, int which) {
            switch (which) {
                case 0 : // 点赞或取消点赞
                    // Taps less than 700 ms apart are ignored. For example, taps at 1000 and 1500
                    // ms send only the first; a tap at 1800 ms is 800 ms after the first and is
                    // sent. The timer is per listener instance.
                    if (System.currentTimeMillis() - lastClickTime  >= 700L) {
                        lastClickTime = System.currentTimeMillis();
                        // The add-or-cancel decision rests only on the item title that
                        // updatePraiseAction last set, not on a fresh check of the praise list.
                        if (MomentCommentDetailActivity.this.getString(R.string.communication_praise_add).equals(actionItem.mTitle.toString())) {
                            NetworkTaskRunner.fetchWhenOnline(MomentCommentDetailActivity.this, momentInfo.shareid,
                                    ACTION_ADD_PRAISE, handler, MSG_PRAISE_RESULT, MSG_SERVER_ERROR);
                        } else {
                            NetworkTaskRunner.fetchWhenOnline(MomentCommentDetailActivity.this, momentInfo.shareid,
                                    ACTION_CANCEL_PRAISE, handler, MSG_PRAISE_RESULT, MSG_SERVER_ERROR);
                        }
                    }
                    break;
                case 1 : // 评论
                    final ReplyDialog replyDialog = new ReplyDialog(MomentCommentDetailActivity.this);
                    // The dialog is told to hide its recipient part because this comment goes to
                    // the post rather than to a reply target.
                    replyDialog.hideWho();
                    replyDialog.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = replyDialog.getContent();
                            // Null or empty text is not sent, but the dialog is dismissed either
                            // way.
                            if (content != null && !content.isEmpty()) {
                                sendComment(momentInfo.shareid, content);
                            }

                            replyDialog.dismiss();
                        }
                    });
                    replyDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 指定用户是否已经点了「赞」。
     * @param userId 用户id
     * @return 已经点了「赞」返回userId; 否则返回空字符串.
     */
    private String isPraisedBy(CommunicationInfo communicationInfo, String userId) {
        // Returns the user id on the first matching uid, or an empty string when the list is null,
        // empty or has no match.
        String result = "";
        if (communicationInfo.praise != null && communicationInfo.praise.size() > 0) {
            for (FavortItem item : communicationInfo.praise) {
                if (item.getUid().equals(userId)) {
                    result = userId;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Visibility is derived from the current praise count plus what is already shown. For example,
     * the first praise on a post with no comments shows the block with only the praise list, and
     * removing the last praise while comments are shown hides just the praise list and separator.
     */
    private void updatePraiseVisibility() {
        if (momentInfo.praise.size() > 0) {
            if (!praiseCommentLayout.isShown()) {// 该会话「赞」与「评论」都没有
                praiseCommentLayout.setVisibility(View.VISIBLE);
                praiseList.setVisibility(View.VISIBLE);
                praiseCommentLine.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
            } else if (commentList.isShown()) {// 「赞」与「评论」均存在
                praiseList.setVisibility(View.VISIBLE);
                praiseCommentLine.setVisibility(View.VISIBLE);
            } else {// 只存在「赞」
                praiseList.setVisibility(View.VISIBLE);
                praiseCommentLine.setVisibility(View.GONE);
            }
        } else {
            if (commentList.isShown()) {// 只存在「评论」
                praiseList.setVisibility(View.GONE);
                praiseCommentLine.setVisibility(View.GONE);
            } else {// 「赞」与「评论」均不存在
                praiseCommentLayout.setVisibility(View.GONE);
            }
        }
        // Called last so the popup's first item matches the praise list as it now stands.
        updatePraiseAction();
    }
}
