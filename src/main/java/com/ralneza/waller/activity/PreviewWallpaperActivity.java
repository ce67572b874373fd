/*
 * Previews one saved wallpaper, passed in as a LocalWallpaperInfo, by showing its thumbnail on top
 * of a live GL scene until the scene reports ready. It offers setting the wallpaper as wallpaper
 * or lock screen, and sharing it. start2 packs the info and a TypeFrom ordinal into the intent,
 * and onCreate and the init hooks read them back into wallpaperInfo, resName, localResPath and
 * typeFrom, which the later steps rely on. Sharing takes one of two paths: an already uploaded
 * item fetches its share data through ShareTask, otherwise showUploadDialog uploads it on a worker
 * thread, with progress and the final URL arriving through the DownloadCallback methods. Work on
 * other threads reaches the UI through uiHandler messages.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.magic.finger.wallpaper.SharedSceneRenderer;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.UploadProductInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.DownloadCallback;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.net.ShareTask;
import com.ralneza.waller.net.ShareUploader;
import com.ralneza.waller.social.ShareDialogFragment;
import com.ralneza.waller.social.ShareInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.FileNameUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.utils.WallpaperActions;
import com.myshare.finger.view.FingerEffectHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The activity is its own click listener, scene-ready listener and upload callback, so the setup
 * buttons, the renderer and ShareUploader all report back into this instance.
 */
@RuntimePermissions
public class PreviewWallpaperActivity extends BaseAppCompatActivity implements View.OnClickListener, SharedSceneRenderer.SceneReadyListener, DownloadCallback {
    private static final String TAG = PreviewWallpaperActivity.class.getSimpleName();

    // handle message
    private static final int MSG_UPLOAD_FAILED = 1;   // 上传失败
    /**
     * The value 2 is also passed to ShareTask in handleShareRequest, so a share-ready reply
     * arrives here under this code.
     */
    private static final int MSG_SHARE_READY = 2;   // share ready
    private static final int MSG_HIDE_STATIC_VIEW = 3;   // hide static view

    /**
     * Only the ordinal travels through the intent, so reordering these constants changes how
     * existing intents decode; an absent extra decodes as ordinal 0, TYPE_FROM_HOME.
     */
    public enum TypeFrom {TYPE_FROM_HOME, TYPE_FROM_SAVE, TYPE_FROM_ONLINE, TYPE_FROM_WPLIB}

    private E3dGLSurfaceView dynamicWallpaperView;
    private ImageView staticWallpaperView;
    private LinearLayout bottomLayout;
    private TextView setWallpaperButton;

    private Dialog uploadDialog;
    private ProgressBar uploadProgressBar;

    private LocalWallpaperInfo wallpaperInfo;
    /**
     * Copied from wallpaperInfo in initViews; used as the renderer's resource path and for both
     * set-wallpaper actions.
     */
    private String localResPath = "";
    private String resName = "";
    private int statusBarHeight = 0;
    /**
     * Set once onResume has changed the finger-guide flag; onPause then sets that flag back to
     * shown.
     */
    private boolean shouldRestoreAuth = false;
    private TypeFrom typeFrom = TypeFrom.TYPE_FROM_HOME;
    /**
     * Event tag remembered by handleShareRequest and read later when MSG_SHARE_READY builds the
     * share dialog.
     */
    private String shareEventTag;

    /**
     * Callers pass the wallpaper and where the preview was opened from; the enum goes as its
     * ordinal, e.g. TYPE_FROM_WPLIB becomes 3.
     */
    public static void start2(Context context, LocalWallpaperInfo info, TypeFrom typeFrom){
        Intent intent = new Intent(context, PreviewWallpaperActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("type", typeFrom.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // wallpaperInfo is assigned before super.onCreate so it is already set when base-class
        // setup runs; after a recreate it comes from the saved bundle, not the intent.
        if (savedInstanceState == null) {
            wallpaperInfo = getIntent().getParcelableExtra("info");
        } else {
            wallpaperInfo = savedInstanceState.getParcelable("info");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_wallpaper;
    }

    @Override
    protected void initViews() {
        this.resName = wallpaperInfo.getRes_name();
        this.localResPath = wallpaperInfo.getLocal_res_path();
        // The type is read from the intent even after a recreate, because it is not put into the
        // saved state; the default 0 maps to TYPE_FROM_HOME.
        int typeFrom = getIntent().getIntExtra("type", 0);
        this.typeFrom = TypeFrom.values()[typeFrom];
    }

    @Override
    protected void initData() {
        initToolbar("");

        dynamicWallpaperView = (E3dGLSurfaceView) findViewById(R.id.preview_wallpaper_dynamic_view);
        staticWallpaperView = (ImageView) findViewById(R.id.preview_wallpaper_static_view);
        setWallpaperButton = (TextView) findViewById(R.id.tv_preview_set_wallpaper);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_preview_bottom);
    }

    @Override
    protected void initListeners() {
        setWallpaperButton.setOnClickListener(this);
        findViewById(R.id.tv_preview_set_locker).setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // A value of 1 marks a generated name, which updateTitle formats as a compact timestamp
        // instead of showing raw.
        updateTitle(wallpaperInfo.getIsdefault_name() == 1);

        // The same placeholder covers loading, an empty URI and failure, so the static view never
        // shows a blank area.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1)
                .showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        String thumbPath = wallpaperInfo.getLocal_res_path() + "/thumbnil";
        ImageLoaderManager.getInstance().displayImageWithListener("file://" + thumbPath, staticWallpaperView, options, new FadeInListener());

        // The renderer gets a Handler made on the main thread and the resource folder; as the
        // scene listener, this activity receives onSceneReady and then hides the thumbnail.
        SharedSceneRenderer SharedSceneRenderer = new SharedSceneRenderer(this, new Handler(), localResPath);
        SharedSceneRenderer.setSceneListener(this);
        dynamicWallpaperView.setRendererWrapper(SharedSceneRenderer);

        // The status bar height is kept for dispatchTouchEvent, which uses it to find where the
        // toolbar ends.
        statusBarHeight = ScreenUtils.getStatusBarHeight();
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Raising the bottom buttons by the navigation bar height keeps them from sitting under
        // the system navigation bar.
        params.bottomMargin = navigationBarHeight;
        bottomLayout.setLayoutParams(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the parcelable lets onCreate restore wallpaperInfo after the activity is
        // recreated.
        outState.putParcelable("info", wallpaperInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Picks the toolbar title: generated names go through FileNameUtils.formatCompactTimestamp,
     * others are shown unchanged.
     */
    private void updateTitle(boolean isDefaultFileName) {
        if (isDefaultFileName) {
            setToolbarTitle(FileNameUtils.formatCompactTimestamp(resName));
        } else {
            setToolbarTitle(resName);
        }
    }

    /**
     * Touch-down position, kept so ACTION_UP can tell a tap from a drag.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                // A tap moves under 10 px on both axes, e.g. down at (100,300) and up at (105,304)
                // differ by 5 and 4. Only taps between the toolbar's bottom edge and the top of
                // the set-wallpaper button toggle the toolbar, so taps on either bar do not hide
                // it.
                if (Math.abs(touchDownX - upX) < 10 && Math.abs(touchDownY - upY) < 10) {
                    // 代表为点击
                    if(toolbar != null && upY > toolbar.getHeight() + statusBarHeight &&
                            upY < ScreenUtils.getScreenSize(this).y - setWallpaperButton.getHeight()){
                        if(toolbar.isShown()) {
                            toolbar.setVisibility(View.GONE);
                        } else {
                            toolbar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:break;
        }
        // The event is always passed on, so the toggle never swallows touches meant for the
        // buttons or the GL view.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // 检测是否显示过指纹效果
        if(FingerEffectHelper.shouldShowGuide(this, false)){
            // This runs before super.onResume; the guide flag is set to not shown for as long as
            // the preview is in front.
            FingerEffectHelper.setGuideShown(PreviewWallpaperActivity.this, false);
            shouldRestoreAuth = true;
        }

        super.onResume();
        // Screen tracking covers only the save and home entry points; the online and library types
        // are not tracked here.
        if(typeFrom == TypeFrom.TYPE_FROM_SAVE){
            trackScreen("WallpaperSavePage");
        } else if(typeFrom == TypeFrom.TYPE_FROM_HOME){
            trackScreen("SinglePreviewPage");
        }

        // The GL view is resumed and made visible on each resume, matching the onPause call below.
        if (dynamicWallpaperView != null) {
            dynamicWallpaperView.onResume();
            dynamicWallpaperView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // shouldRestoreAuth is never cleared, so once set, every later pause writes the flag back
        // to shown.
        if (shouldRestoreAuth) {
            FingerEffectHelper.setGuideShown(PreviewWallpaperActivity.this, true);
        }

        if (dynamicWallpaperView != null) {
            dynamicWallpaperView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The upload dialog is dismissed first, which fires its dismiss listener and interrupts
        // the upload thread.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        // Dropping queued messages stops a pending MSG_HIDE_STATIC_VIEW or upload result from
        // touching views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (dynamicWallpaperView != null) {
            dynamicWallpaperView.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK for its login and share screens, and the request code also
        // goes to the overlay-permission helper.
        UMShareAPI.get(PreviewWallpaperActivity.this).onActivityResult(requestCode, resultCode, data);
        PreviewWallpaperOverlayPermissions.onOverlayResult(this, requestCode);
    }

    /**
     * The share entry is a custom action view: the icon is drawn at its own minimum size on the
     * right of an empty label.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        TextView option = (TextView) view.findViewById(R.id.toolbar_option);
        Drawable drawable = getResources().getDrawable(R.drawable.actionbar_share_ico);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        option.setCompoundDrawables(null, null, drawable, null);
        option.setText("");
        // Clicks on an action view reach this listener rather than onOptionsItemSelected; the save
        // page uses the save-page share events, every other source the preview-page ones.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareRequest(typeFrom == TypeFrom.TYPE_FROM_SAVE
                        ? MagicFingerResources.SAVE_PAGE_SHARE_EVENTS : MagicFingerResources.PREVIEW_PAGE_SHARE_EVENTS);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Back is tracked only for the save and home entry points; all sources then close the
            // preview.
            case android.R.id.home:
                if(typeFrom == TypeFrom.TYPE_FROM_SAVE){
                    trackClick("WallpaperSavePageEvents", "Back");
                } else if(typeFrom == TypeFrom.TYPE_FROM_HOME){
                    trackClick("PreviewEvents", "Back");
                }
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_preview_set_wallpaper:
                if(typeFrom == TypeFrom.TYPE_FROM_SAVE){
                    trackClick("WallpaperSavePageEvents", "SetWallpaper");
                } else if(typeFrom == TypeFrom.TYPE_FROM_HOME){
                    trackClick("PreviewEvents", "SetWallpaper");
                }
                // Sets the wallpaper straight from its local folder; the empty string is passed
                // unchanged to WallpaperActions.
                WallpaperActions.setAsWallpaper(this, localResPath, "");
                break;
            case R.id.tv_preview_set_locker:
                // On API 23 and later the lock screen goes through the overlay-permission flow,
                // which ends in execute2; older versions start the lock screen service directly.
                if(Build.VERSION.SDK_INT >= 23){
                    PreviewWallpaperOverlayPermissions.requestOverlayPermission(this);
                } else {
                    if(typeFrom == TypeFrom.TYPE_FROM_SAVE){
                        trackClick("WallpaperSavePageEvents", "SetLock");
                    } else if(typeFrom == TypeFrom.TYPE_FROM_HOME){
                        trackClick("PreviewEvents", "SetLock");
                    }
                    WallpaperActions.startLockScreenService(this, localResPath, "");
                }
                break;
            default:break;
        }
    }

    /**
     * Runs once the overlay permission is held, doing the same tracking and lock-screen start as
     * the pre-23 branch of onClick.
     */
    @NeedsPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void execute2() {
        if(typeFrom == TypeFrom.TYPE_FROM_SAVE){
            trackClick("WallpaperSavePageEvents", "SetLock");
        } else if(typeFrom == TypeFrom.TYPE_FROM_HOME){
            trackClick("PreviewEvents", "SetLock");
        }

        WallpaperActions.startLockScreenService(this, localResPath, "");
    }

    @OnShowRationale(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void showAlertWindowRationale(final PermissionRequest request) {
        // Shows the rationale dialog; the PermissionRequest decides whether the request continues.
        showPermissionDialog(R.string.permission_alertwindow_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void onAlertWindowDenied() {
        Toast.makeText(this, R.string.permission_alertwindow_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void onAlertWindowNeverAskAgain() {
        Toast.makeText(this, R.string.permission_alertwindow_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is forwarded to the overlay-permission helper, as in onActivityResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PreviewWallpaperOverlayPermissions.onOverlayResult(this, requestCode);
    }

    /**
     * Builds a modal progress dialog and starts the upload; touches outside do not close it, so it
     * closes only through a dismiss call.
     */
    private void showUploadDialog() {
        uploadDialog = new Dialog(this, R.style.my_dialog);

        View upload = getLayoutInflater().inflate(R.layout.dialog_upload_wallper, null);
        uploadDialog.setContentView(upload);
        TextView title = (TextView) upload.findViewById(R.id.dialog_tv_title);
        title.setText(R.string.dialog_upload_title_normal);

        uploadProgressBar = (ProgressBar) upload.findViewById(R.id.dialog_pb_upload);
        // The primary bar is held full while the secondary bar tracks upload progress, reset here
        // to 0 for a new upload.
        uploadProgressBar.setMax(100);
        uploadProgressBar.setProgress(100);
        uploadProgress = 0f;
        uploadProgressBar.setSecondaryProgress((int) (uploadProgress * 100));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();

        // The upload runs off the main thread and reports back only through uiHandler. A null
        // result posts MSG_UPLOAD_FAILED. On success the share id is kept for the next share, and
        // only the wallpaper-library case stores the share URL and id; the dialog is closed by
        // onResult2.
        final Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = AppPreferences.getUserToken(PreviewWallpaperActivity.this);
                final ShareUploader uploader = new ShareUploader(PreviewWallpaperActivity.this);
                // The activity is passed as the upload callback, so progress, cancel and result
                // calls come back to onProgress, onCancel2 and onResult2.
                UploadProductInfo upinfo = uploader.upload(token, wallpaperInfo.getLocal_res_path(), 0, "", PreviewWallpaperActivity.this);

                if (upinfo == null) {
                    Log.e(TAG, TAG + " ******** upload error!");
                    uiHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                } else {
                    DebugLog.logError(TAG + "----upinfo.share:" + upinfo.shareUrl + ", id:" + wallpaperInfo.getLocal_res_path());
                    wallpaperInfo.setShareId(upinfo.shareId);
                    if(typeFrom == TypeFrom.TYPE_FROM_WPLIB) {
                        final LocalWallpaperDao wpDao = LocalWallpaperDao.getInstance(PreviewWallpaperActivity.this);
                        wpDao.updateShareInfo(upinfo.shareUrl, upinfo.shareId, wallpaperInfo.getLocal_res_path());
                    }
                }
            }
        });

        uploadThread.start();

        // Closing the dialog, from a result, failure or onDestroy, interrupts the upload thread.
        uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                uploadThread.interrupt();
            }
        });
    }

    /**
     * Moves the bar toward 60 % in steps of 0.03 every 150 ms from the current value; from 0 that
     * takes about 20 steps, roughly 3 seconds.
     */
    @Override
    public void onCancel2() {
        new Thread() {
            @Override
            public void run() {
                while (uploadProgressBar.getSecondaryProgress() < 60) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uploadProgress += 0.03f;
                    onProgress(uploadProgress);
                }
            }
        }.start();
    }

    /**
     * Last reported upload fraction, 0 to 1; onCancel2 adds to it and onProgress overwrites it.
     */
    private float uploadProgress = 0;

    @Override
    public void onProgress(float percentage) {
        DebugLog.logError(TAG + "===========precentage:" + percentage);
        uploadProgress = percentage;

        // A fraction becomes a percentage, e.g. 0.42 gives 42.
        int pg = (int) (100 * uploadProgress);

        // The bar only moves forward: a report of 42 after 50 is shown leaves the bar at 50.
        if (uploadProgressBar != null && uploadProgressBar.getSecondaryProgress() <= pg) {
            uploadProgressBar.setSecondaryProgress(pg);
        }
    }

    @Override
    public void onResult2(String url) {
        if (uploadProgressBar != null) {
            uploadProgressBar.setSecondaryProgress(100);
        }

        wallpaperInfo.setIsupload(1);

        // The share dialog opens only if the upload dialog is still up; if the user has already
        // closed it, the item is still marked uploaded but nothing is shown.
        if (uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();

                // An empty URL falls back to the app's download link, so the share text always has
                // a link.
                if(TextUtils.isEmpty(url)){
                    url = getString(R.string.share_download_url);
                }

                wallpaperInfo.setShareUrl(url);

                // 获取分享内容
                String content = getString(R.string.share_content_uploaded, url);
                ShareInfo info = new ShareInfo();
                info.title = "";
                info.summary = "";
                info.text = content;
                info.url = url;
                info.image = wallpaperInfo.getLocal_res_path() + File.separator + "thumbnil";

                // Report type 3 is the home page and 4 both save and library; TYPE_FROM_ONLINE
                // hits the default branch, so no share dialog opens and an empty type is reported.
                String reportType = "";
                switch (typeFrom) {
                    case TYPE_FROM_HOME:
                        ShareDialogFragment.newInstance(info, false, false, false, "PreviewPageShareEvents")
                                .show(getFragmentManager(), "sharedialogfragment");
                        reportType = String.valueOf(3);
                        break;
                    case TYPE_FROM_SAVE:
                        ShareDialogFragment.newInstance(info, false, false, false, "SavePageShareEvents")
                                .show(getFragmentManager(), "sharedialogfragment");
                        reportType = String.valueOf(4);
                        break;
                    case TYPE_FROM_WPLIB:
                        ShareDialogFragment.newInstance(info, false, false, false, "PreviewPageShareEvents")
                                .show(getFragmentManager(), "sharedialogfragment");
                        reportType = String.valueOf(4);
                        break;
                    default:break;
                }

                LogReporter.getInstance(this).report(this, 5, reportType);
            }
        }
    }

    /**
     * Both paths need a network; without one only a toast is shown and nothing is uploaded or
     * fetched.
     */
    private void handleShareRequest(String shareEventTag) {
        this.shareEventTag = shareEventTag;

        // An item marked uploaded is shared by its stored share id; otherwise it is first uploaded
        // through showUploadDialog.
        if (wallpaperInfo.getIsupload() == 1) {
            // 已经上传
            if (NetworkUtils.isAnyNetworkConnected(this)) {
                MagicApplication.getInstance().executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The task runs on the application's executor and gets uiHandler and the
                        // code 2, which equals MSG_SHARE_READY, so its reply is handled below.
                        new ShareTask(PreviewWallpaperActivity.this, uiHandler, 2).execute(wallpaperInfo.getShareId());
                    }
                });
            } else {
                showToast(R.string.network_not_available);
            }
        } else {
            if (NetworkUtils.isAnyNetworkConnected(this)) {
                showUploadDialog();
            } else {
                showToast(R.string.network_not_available);
            }
        }
    }

    /**
     * Created on the main thread, so every message handled here runs on the UI thread, however far
     * away it was sent.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload failure: the progress dialog is closed, which also interrupts the upload
                // thread, and a toast is shown.
                case MSG_UPLOAD_FAILED:
                    if (uploadDialog != null) {
                        if (uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                    }
                    showToast(R.string.hint_upload_failed);
                    break;
                case MSG_SHARE_READY:// SHARE 分享已经上传的图片信息
                    // msg.obj is read as the share URL; an empty string falls back to the download
                    // link, as in onResult2.
                    String shareUrl = msg.obj.toString();
                    if(TextUtils.isEmpty(msg.obj.toString())){
                        shareUrl = getString(R.string.share_download_url);
                    }

                    String shareContent = getString(R.string.share_content_uploaded, shareUrl);
                    ShareInfo info = new ShareInfo();
                    info.title = "";
                    info.summary = "";
                    info.text = shareContent;
                    info.url = shareUrl;
                    info.image = wallpaperInfo.getLocal_res_path() + File.separator + "thumbnil";
                    // Unlike onResult2, this path uses the event tag stored by handleShareRequest.
                    ShareDialogFragment.newInstance(info, false, false, false, shareEventTag).show(getFragmentManager(), "sharedialogfragment");
                    break;
                // The thumbnail is hidden so the live scene underneath shows through.
                case MSG_HIDE_STATIC_VIEW:
                    staticWallpaperView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The thumbnail stays up another 2000 ms after the scene reports ready, then
     * MSG_HIDE_STATIC_VIEW removes it.
     */
    @Override
    public void onSceneReady() {
        Message msg = uiHandler.obtainMessage(MSG_HIDE_STATIC_VIEW);
        uiHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Fades each image URI in over 200 ms the first time it finishes loading; a new listener is
     * made per onViewsReady call, so the record lasts only as long as that instance.
     */
    private static class FadeInListener extends SimpleImageLoadingListener {
        /**
         * Synchronized because image-loader callbacks may add to it while it is read.
         */
        final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Failed loads give a null bitmap and are skipped, so a later successful load can
            // still fade in.
            if (bitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUris.contains(s);

                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    displayedUris.add(s);
                }
            }
        }
    }

}
