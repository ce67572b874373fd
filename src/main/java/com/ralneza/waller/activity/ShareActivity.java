/*
 * Lets the user share a saved wallpaper to a social platform, keep it only on the device, or
 * publish it to the popular feed. Each button click sets two fields before anything else runs.
 * sharePlatform picks the share target, and syncType says how the work is published. The upload
 * thread, the executor task and the uploader callbacks all read these fields. Upload and sync
 * results come back as handler messages. MSG_SHARE is the single branch that starts a platform
 * share or opens the detail page, so every path ends by sending it. Local records are written
 * through LocalWallpaperDao on keep, on upload success and on sync.
 */
package com.ralneza.waller.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.UploadProductInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.net.DownloadCallback;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.net.ShareUploader;
import com.ralneza.waller.request.wallpaper.WallpaperUpdateClient;
import com.ralneza.waller.social.ShareHelper;
import com.ralneza.waller.social.ShareInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LabelDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Share page for a saved wallpaper. Once getIsupload() is 1, shares go out at once. Otherwise the
 * wallpaper is uploaded first through ShareUploader, which reports back through the
 * DownloadCallback methods below, and the share runs from onResult2.
 */
public class ShareActivity extends BaseAppCompatActivity implements View.OnClickListener, DownloadCallback {
    private static final String TAG = ShareActivity.class.getSimpleName();

    /**
     * Handler message codes. MSG_UPLOAD_RESULT is also handed to WallpaperUpdateClient as the code
     * it replies with.
     */
    private static final int MSG_UPLOAD_FAILED = 1;
    private static final int MSG_SHARE = 2;
    private static final int MSG_UPLOAD_RESULT = 3;

    /**
     * Comes from the intent extra "info" and may be null; then onViewsReady stops early and
     * onClick ignores every click.
     */
    private LocalWallpaperInfo wallpaperInfo;

    private ImageView thumbnailView;
    private EditText commentEdit;
    private TextView shareWechatView;
    private TextView shareMomentsView;
    private TextView shareQqView;
    private TextView shareQqzoneView;
    private TextView shareSinaView;
    private TextView shareMoreView;
    private TextView syncCancelView;
    private TextView syncPopularView;

    private Dialog uploadDialog;
    private ProgressBar uploadProgressBar;

    /**
     * shareImage and shareInfo stay null until prepareShareInfo runs for an uploaded wallpaper,
     * and every MSG_SHARE branch except 100 reads shareInfo.
     */
    private UMImage shareImage;
    /**
     * Starts from the saved record and is replaced by the upload thread on success;
     * uploadInBackground sends it, and the detail page receives it.
     */
    private String shareId;
    private ShareInfo shareInfo;

    /**
     * Chooses the MSG_SHARE branch: 0 Wechat, 1 Moments, 2 QQ, 3 QQZone, 4 Weibo, 10
     * ShareHelper.shareMore, 100 the detail page after a popular sync.
     */
    private int sharePlatform;
    /**
     * Passed to the uploader and the update request. Share buttons set 0 and the popular sync sets
     * 2; the default 4 matches the sync type written when the wallpaper is only kept locally.
     */
    private int syncType = 4;
   /**
    * DIY mode read in onViewsReady; 1 and 0 choose the LogReporter code, and any other value sends
    * no report.
    */
   private int userType;

    /**
     * The handler is created during construction on the main thread, so the toasts, dismissals and
     * activity starts done for upload results run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPLOAD_FAILED:
                // Dismissing also interrupts the upload thread through the dialog's dismiss
                // listener.
                if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
                showToast(R.string.hint_upload_failed);
                break;
            case MSG_SHARE:
                switch (sharePlatform) {
                case 0:
                    EventTracker.logClick("SharePageShareEvents", "Wechat");
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case 1:
                    EventTracker.logClick("SharePageShareEvents", "Moments");
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case 2:
                    EventTracker.logClick("SharePageShareEvents", "QQ");
                    shareToPlatform(SHARE_MEDIA.QQ);
                    break;
                case 3:
                    EventTracker.logClick("SharePageShareEvents", "QQZone");
                    shareToPlatform(SHARE_MEDIA.QZONE);
                    break;
                case 4:
                    EventTracker.logClick("SharePageShareEvents", "Weibo");
                    // Weibo carries the link inside the text and adds it only when missing. With
                    // url "u", the text "Nice\n\nu" is sent as is, while "Hi" becomes "Hiu".
                    new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                            .withText(shareInfo.text.endsWith(shareInfo.url) ? shareInfo.text
                                    : shareInfo.text + shareInfo.url).withMedia(shareImage).share();
                    break;
                case 10:
                    EventTracker.logClick("SharePageShareEvents", "More");
                    ShareHelper.shareMore(ShareActivity.this, shareInfo);
                    break;
                // Reached after a popular sync. The shareId comes from the opened work or this
                // activity's upload thread, and the uid is left empty.
                case 100:
                    // Flags new works, then opens the detail page with the saved record and an
                    // online info built from the local path, name, user nick and current shareId.
                    AppPreferences.setNewWorks(ShareActivity.this, true);
                    OnlineWallpaperInfo info = new OnlineWallpaperInfo();
                    info.setUid("");
                    info.setLocal_path(wallpaperInfo.getLocal_res_path());
                    info.setName(wallpaperInfo.getRes_name());
                    info.setNick(AppPreferences.getUserNick(ShareActivity.this));
                    info.setShareid(shareId);
                    OnlineWpDetailActivity.start(ShareActivity.this, wallpaperInfo, info, 4);
                }
                break;
            case MSG_UPLOAD_RESULT:
                // An arg1 of 0 means the sync update succeeded, so the share step runs with
                // sharePlatform already set to 100; any other value shows the text carried in obj.
                if (msg.arg1 == 0) handler.sendEmptyMessage(MSG_SHARE);
                else Toast.makeText(ShareActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews() {
        // Only reads the extra; the views are looked up in initData.
        wallpaperInfo = getIntent().getParcelableExtra("info");
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.action_bar_share));
        thumbnailView = (ImageView) findViewById(R.id.wallpaper_thumnail);
        commentEdit = (EditText) findViewById(R.id.user_comment);
        findViewById(R.id.default_comment);
        shareWechatView = (TextView) findViewById(R.id.tv_share_wechat);
        shareMomentsView = (TextView) findViewById(R.id.tv_share_moments);
        shareQqView = (TextView) findViewById(R.id.tv_share_qq);
        shareQqzoneView = (TextView) findViewById(R.id.tv_share_qqzone);
        shareSinaView = (TextView) findViewById(R.id.tv_share_sina);
        shareMoreView = (TextView) findViewById(R.id.tv_share_more);
        syncCancelView = (TextView) findViewById(R.id.share_sync_cancel);
        syncPopularView = (TextView) findViewById(R.id.share_sync_popular);
    }

    @Override
    protected void initListeners() {
        thumbnailView.setOnClickListener(this);
        syncCancelView.setOnClickListener(this);
        syncPopularView.setOnClickListener(this);
        shareWechatView.setOnClickListener(this);
        shareMomentsView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);
        shareQqzoneView.setOnClickListener(this);
        shareSinaView.setOnClickListener(this);
        shareMoreView.setOnClickListener(this);

    }

    @Override
    protected void onViewsReady() {
        userType = AppPreferences.getDiyMode(this);
        // A missing record or an empty path leaves shareInfo null and the thumbnail blank.
        if (wallpaperInfo == null || wallpaperInfo.getLocal_res_path().isEmpty()) {
            Log.e(TAG, "Save Wallpaper maybe have error!");
            return;
        }
        // The thumbnail is stored in the wallpaper's folder under the fixed name thumbnil, the
        // same file prepareShareInfo attaches to shares; decodeFile gives null when it cannot read
        // it, leaving the image empty.
        String path = wallpaperInfo.getLocal_res_path() + "/" + "thumbnil";
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        thumbnailView.setImageBitmap(bitmap);
        shareId = wallpaperInfo.getShareId();
        prepareShareInfo(wallpaperInfo.getShareUrl());
    }

    /**
     * Fills shareInfo and shareImage only for uploaded wallpapers, so MSG_SHARE must not be sent
     * before that. Falls back to the download URL and writes the URL back for later startShare
     * calls. With comment "Nice" and URL u, text becomes "Nice\n\nu".
     */
    private void prepareShareInfo(String shareUrl) {
        if (wallpaperInfo.getIsupload() == 1) {
            // the picture has been uploaded, share it
            String shareTitle = getString(R.string.share_title);
            if (shareUrl == null || shareUrl.isEmpty()) shareUrl = getString(R.string.share_download_url);
            wallpaperInfo.setShareUrl(shareUrl);
            String shareText = commentEdit.getText().toString().isEmpty() ? getString(
                    R.string.share_content_uploaded, shareUrl) : commentEdit.getText().toString() + "\n\n" + shareUrl;
            shareInfo = new ShareInfo();
            shareInfo.title = shareTitle;
            shareInfo.summary = shareTitle;
            shareInfo.text = shareText;
            shareInfo.url = shareUrl;
            shareInfo.image = wallpaperInfo.getLocal_res_path() + File.separator + "thumbnil";
            shareImage = new UMImage(this, BitmapFactory.decodeFile(shareInfo.image));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that shareListener is called once a platform's own
        // screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Without a record nothing can be shared or saved, so every click is ignored.
        if (wallpaperInfo == null) return;
        switch (v.getId()) {
        case R.id.wallpaper_thumnail:
            PreviewWallpaperActivity.start2(this, wallpaperInfo, PreviewWallpaperActivity.TypeFrom.TYPE_FROM_SAVE);
            break;
        case R.id.tv_share_wechat:
            // Each share button records its target and sets syncType 0 before startShare, which
            // reads both whether it uploads or shares at once.
            sharePlatform = 0;
            syncType = 0;
            startShare();
            break;
        case R.id.tv_share_moments:
            sharePlatform = 1;
            syncType = 0;
            startShare();
            break;
        case R.id.tv_share_qq:
            sharePlatform = 2;
            syncType = 0;
            startShare();
            break;
        case R.id.tv_share_qqzone:
            sharePlatform = 3;
            syncType = 0;
            startShare();
            break;
        case R.id.tv_share_sina:
            sharePlatform = 4;
            syncType = 0;
            startShare();
            break;
        case R.id.tv_share_more:
            sharePlatform = 10;
            syncType = 0;
            startShare();
            break;
        case R.id.share_sync_cancel:
            // An uploaded wallpaper is already stored, so keeping it only opens the user's own
            // works.
            if (wallpaperInfo.getIsupload() == 1) {
                Intent it = new Intent(this, UserSelfWorksActivity.class);
                it.putExtra("isfrom", 1);
                startActivity(it);
            } else {
                // The new record copies only the name, time, path and default-name flag, marks it
                // not uploaded with sync type 4 and adds the current DIY mode, so share fields on
                // the incoming record are not saved.
                LocalWallpaperInfo info = new LocalWallpaperInfo();
                info.setRes_name(wallpaperInfo.getRes_name());
                info.setCreate_time(wallpaperInfo.getCreate_time());
                info.setLocal_res_path(wallpaperInfo.getLocal_res_path());
                info.setIsupload(0);
                info.setType(AppPreferences.getDiyMode(this));

                info.setSync_type(4);
                info.setIsdefault_name(wallpaperInfo.getIsdefault_name());
                LocalWallpaperDao.getInstance(this).insertWallpaper(info);
                // Sends report 11 for mode 1 and 13 for mode 0; the upload path sends 12 and 14
                // instead.
                if (userType == 1) {
                    LogReporter.getInstance(this).report(this, 11);
                } else if (userType == 0) {
                    LogReporter.getInstance(this).report(this, 13);
                }
                Intent it = new Intent(this, WallpaperLibActivity.class);
                it.putExtra("isfrom", 1);// 设置跳转的来源是从图片保存页面过来
                startActivity(it);
            }
            break;
        case R.id.share_sync_popular:
            // Publishing needs a login. Without one the login page opens, and the user has to
            // click again afterwards.
            if (AppPreferences.getLoginState(this)) {
                showSaveConfirmDialog();
            } else {
                startActivity(new Intent(this, UserLoginActivity.class));
                showToast(R.string.user_system_not_login);
            }
            break;
        }
    }

    private void showSaveConfirmDialog() {
        // The button set through setDoneButton carries the "no" label and only closes; the one set
        // through setCancelButton confirms.
        final LabelDialog labelDialog = new LabelDialog(this);
        labelDialog.setDoneButton(getString(R.string.dialog_no), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                labelDialog.dismiss();
            }
        });
        labelDialog.setCancelButton(getString(R.string.dialog_save_done), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean isProfileComplete = isProfileComplete();

                // An incomplete profile leaves the dialog open, and isProfileComplete has already
                // shown which label is missing.
                if (isProfileComplete) {
                    // Both fields are set before syncWallpaper, so the upload carries type 2 and
                    // the later MSG_SHARE goes to the detail-page branch.
                    syncType = 2;
                    sharePlatform = 100;
                    syncWallpaper();
                    labelDialog.dismiss();
                }
            }
        });
        labelDialog.show();
    }

    /**
     * An uploaded wallpaper only needs its sync type changed, locally and on the server, and the
     * answer comes back as MSG_UPLOAD_RESULT. Otherwise it is a full upload, and onResult2
     * then runs the 100 step.
     */
    private void syncWallpaper() {
        if (wallpaperInfo.getIsupload() == 1) {
            // The local row takes the new type first; uploadInBackground then checks the network
            // itself.
            LocalWallpaperDao.getInstance(this).updateSyncType(syncType, wallpaperInfo.getLocal_res_path());
            uploadInBackground();
        } else if (!NetworkUtils.isAnyNetworkConnected(this)) {
            showToast(R.string.network_not_available);
        } else {
            // For a wallpaper not yet uploaded, the dialog itself starts the upload thread.
            showUploadDialog(R.string.dialog_upload_title);
        }
    }

    /**
     * Rebuilding here picks up any edits to the comment. An unuploaded wallpaper is shared later
     * from onResult2.
     */
    private void startShare() {
        if (wallpaperInfo.getIsupload() == 1) {
            prepareShareInfo(wallpaperInfo.getShareUrl());
            handler.sendEmptyMessage(MSG_SHARE);
        } else {
            if (!NetworkUtils.isAnyNetworkConnected(this)) {
                showToast(R.string.network_not_available);
                return;
            }

            showUploadDialog(R.string.dialog_upload_title_normal);
        }
    }

    private void uploadInBackground() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            // Runs on the application's shared executor. The client answers by sending
            // MSG_UPLOAD_RESULT to the handler, for the shareId stored for this wallpaper.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new WallpaperUpdateClient(ShareActivity.this, handler, MSG_UPLOAD_RESULT).updateWallpaper(
                            ShareActivity.this, shareId, syncType);
                }
            });
        } else showToast(R.string.network_not_available);
    }

    private void showUploadDialog(int id) {
        // Each call builds a new dialog and a new thread, and each dialog's dismiss interrupts
        // only the thread made with it.
        uploadDialog = new Dialog(this, R.style.my_dialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_upload_wallper, null);
        uploadDialog.setContentView(contentView);
        TextView uploadTitle = (TextView) contentView.findViewById(R.id.dialog_tv_title);
        uploadTitle.setText(id);

        uploadProgressBar = (ProgressBar) contentView.findViewById(R.id.dialog_pb_upload);
        // The primary bar is filled to 100 and the secondary layer shows the upload. Both that
        // layer and progressValue are reset to 0, so a retry and the onCancel2 ticker start from
        // the beginning.
        uploadProgressBar.setMax(100);
        uploadProgressBar.setProgress(100);
        progressValue = 0f;
        uploadProgressBar.setSecondaryProgress((int) (progressValue * 100));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
        // The upload runs off the main thread with this activity as its callback. A null result
        // sends MSG_UPLOAD_FAILED. On success, shareId is kept on the page and the work, and the URL
        // and id are stored under the local path.
        final Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String token = AppPreferences.getUserToken(ShareActivity.this);
                String wallpaperDescripion = commentEdit.getText().toString();
                // An empty comment falls back to the uploaded-content string without arguments,
                // while prepareShareInfo formats the same string with the URL.
                if (wallpaperDescripion.isEmpty())
                    wallpaperDescripion = getString(R.string.share_content_uploaded);
                // The result is checked right after this call, and progress and completion arrive
                // through this activity's DownloadCallback methods.
                UploadProductInfo upinfo = new ShareUploader(ShareActivity.this).upload(token,
                        wallpaperInfo.getLocal_res_path(), syncType, wallpaperDescripion, ShareActivity.this);
                if (upinfo == null) {
                    // fail!
                    Log.e(TAG, TAG + " ******** upload error!");
                    handler.sendEmptyMessage(ShareActivity.MSG_UPLOAD_FAILED);
                } else {
                    // success!
                    DebugLog.logDebug(TAG + "----upinfo.share:" + upinfo.shareUrl + ", id:"
                            + wallpaperInfo.getLocal_res_path());
                    shareId = upinfo.shareId;
                    wallpaperInfo.setShareId(shareId);
                    LocalWallpaperDao.getInstance(ShareActivity.this).updateShareInfo(upinfo.shareUrl,
                            upinfo.shareId, wallpaperInfo.getLocal_res_path());
                }
            }

        });
        uploadThread.start();
        // Every dismissal interrupts the upload thread, whether by the user, by the failure
        // message or by onResult2.
        uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                uploadThread.interrupt();
            }
        });
    }

    /**
     * Toasts the platform name on success or failure; a cancelled share shows nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Starts a ticker thread that fakes steady progress. Every 150 ms it adds 0.03 to
     * progressValue and passes it to onProgress, so from 0 it takes about 20 steps, roughly 3
     * seconds, to reach 60. A real report through onProgress replaces progressValue, and ticking
     * then goes on from that value.
     */
    @Override
    public void onCancel2() {
        // advance the secondary progress slowly up to 60% while the upload runs
        new Thread() {
            @Override
            public void run() {
                while (uploadProgressBar.getSecondaryProgress() < 60) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressValue += 0.03f;
                    onProgress(progressValue);
                }
            }
        }.start();
    }

    /**
     * Upload progress as a fraction from 0 to 1, shared by onProgress, the ticker in onCancel2 and
     * the reset in showUploadDialog.
     */
    private float progressValue = 0f;

    @Override
    public void onProgress(float precentage) {
        DebugLog.logDebug(TAG + "===========precentage:" + precentage);
        progressValue = precentage;
        // Turns the fraction into bar units by truncation, so 0.456 becomes 45. Values lower than
        // the bar already shows are dropped, so onProgress never moves the bar back after the
        // ticker has run ahead.
        int value = (int) (precentage * 100);
        if (uploadProgressBar != null && uploadProgressBar.getSecondaryProgress() <= value)
            uploadProgressBar.setSecondaryProgress(value);
    }

    @Override
    public void onResult2(String share_url) {
        // On completion the bar is filled, and the record is saved as uploaded with the current
        // mode, sync type and user.
        if (uploadProgressBar != null) uploadProgressBar.setSecondaryProgress(100);
        // isupload has to be 1 before prepareShareInfo below, because that method fills shareInfo
        // only for uploaded wallpapers; otherwise MSG_SHARE would read null.
        wallpaperInfo.setIsupload(1);
        wallpaperInfo.setType(AppPreferences.getDiyMode(this));
        wallpaperInfo.setSync_type(syncType);
        wallpaperInfo.setUser_tag(AppPreferences.getUserId(this));
        LocalWallpaperDao.getInstance(this).insertWallpaper(wallpaperInfo);
        if (userType == 1) {
            LogReporter.getInstance(this).report(this, 12);
        } else if (userType == 0) {
            LogReporter.getInstance(this).report(this, 14);
        }
        // The share runs only while the dialog is still open. If the user closed it first, the
        // record is saved but nothing is shared.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
            prepareShareInfo(share_url);
            handler.sendEmptyMessage(MSG_SHARE);
        }
    }

    /**
     * Uses the title, the text, the URL as the target URL and the thumbnail image.
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        new ShareAction(this).setPlatform(platform).setCallback(shareListener).withTitle(shareInfo.title)
                .withText(shareInfo.text).withTargetUrl(shareInfo.url).withMedia(shareImage).share();
    }

    /**
     * Checks the category label before the age label and toasts only the first one missing; both
     * must be non-empty for publishing.
     */
    private boolean isProfileComplete() {
        boolean isProfCompl = true;
        if (AppPreferences.getCategoryLabel(this).isEmpty()) {
            isProfCompl = false;
            showToast(R.string.label_category);
        } else if (AppPreferences.getAgeLabel(this).isEmpty()) {
            isProfCompl = false;
            showToast(R.string.label_age);
        }
        return isProfCompl;
    }
}
