/*
 * Builds the settings screen and reacts to it. Views are bound in initData, listeners are attached
 * in initListeners, and saved state is loaded into the controls in onViewsReady. Row taps go to
 * onClick and switch changes go to open or close, each dispatched by view id. A switch change
 * writes its preference, and for push, lock screen and finger effect it also toggles the related
 * agent, keyguard or helper. An update check runs through UpdateDownloader, whose listener drives
 * a loading dialog, an update prompt, an ongoing progress notification and finally the APK
 * install. Work done on background threads reports back to the main thread through resetHandler.
 */
package com.ralneza.waller.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.JellyFishNative;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.bean.AppUpdateInfo;
import com.ralneza.waller.update.UpdateDownloader;
import com.ralneza.waller.locker.MagicLockScreenService;
import com.ralneza.waller.locker.keyguard.KeyguardHelper;
import com.ralneza.waller.locker.keyguard.LockPreferences;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.Md5Utils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.BackDialog;
import com.ralneza.waller.view.SlideSwitch;
import com.ralneza.waller.view.WaitHorizontalDialog;
import com.myshare.finger.view.FingerEffectHelper;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class SettingsActivity extends BaseAppCompatActivity implements View.OnClickListener, SlideSwitch.SlideListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Sent by the wallpaper-reset worker thread so that resetHandler can dismiss the wait dialog
     * and show the toast on the main thread.
     */
    private static final int MSG_RESET_SUCCESS = 0x01;

    /**
     * Largest gap, in milliseconds, between two taps on the version row for them to count as part
     * of one tap sequence.
     */
    private static final int CLICK_INTERVAL_MS = 600;
    /**
     * Shared by downloadStarted, downloadProgressChanged and downloadCompleted, so each progress
     * update replaces the same notification and the final cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x02;
    private static final String EXPLAIN_URL = "http://app.example/h5/view/explain1.html";

    /**
     * Created in initFeedback from onViewsReady; the help row opens the feedback screen only once
     * this is non-null.
     */
    private com.umeng.fb.a_2 feedbackAgent;//用户反馈接口

    private WaitHorizontalDialog waitDialog;//等待弹窗
    private SlideSwitch notificationSwitch;//通知开关
    private SlideSwitch screenLockerSwitch;//锁屏
    private SlideSwitch wifiDownloadSwitch;//Wifi下自动下载作品
    private SlideSwitch fingerOptionSwitch;//手势特效开关
    private Spinner frameRateSpinner;//帧率选项
    private TextView versionSummary;//当前版本号
    private RelativeLayout defaultLockerLayout;//恢复默认锁屏样式
    private RelativeLayout defaultWallpaperLayout;//恢复默认壁纸样式
    private RelativeLayout updateCheckLayout;//检查新版本
    private RelativeLayout problemLayout;//常见问题
    private RelativeLayout helpFeedbackLayout;//帮助与反馈
    private RelativeLayout aboutUsLayout;//关于我们
    /**
     * A new dialog is created for every check, and checkUpdateCompleted closes it through
     * dismissLoadingDialog.
     */
    private Dialog loadingDialog; // 正在查询版本更新中
    private UpdateDownloader updateManager;
    private NotificationManager notificationManager;
    /**
     * Both this and notificationManager are assigned only in downloadStarted, and the progress and
     * completion callbacks use them, so those callbacks expect downloadStarted to have run first.
     */
    private Notification downloadNotification;

    /**
     * versionClickCount and lastVersionClickTime track the hidden tap sequence on the version row;
     * a time of 0 means no sequence has started yet.
     */
    private int versionClickCount = 0;
    private long lastVersionClickTime = 0;
    /**
     * True only after the user starts a check through checkUpdate; it decides whether a "latest
     * version" result is shown as a toast.
     */
    private boolean checkingUpdate = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(){
        initToolbar(getString(R.string.home_action_bar_settings));

        notificationSwitch= (SlideSwitch) findViewById(R.id.setting_notification_switch);
        screenLockerSwitch = (SlideSwitch) findViewById(R.id.setting_screen_locker);
        wifiDownloadSwitch = (SlideSwitch) findViewById(R.id.setting_wifi_wpdownload);
        fingerOptionSwitch = (SlideSwitch) findViewById(R.id.setting_finger_option);
        versionSummary = (TextView) findViewById(R.id.settings_version_summary);
        frameRateSpinner = (Spinner) findViewById(R.id.setting_frame_rate);
        defaultLockerLayout = (RelativeLayout) findViewById(R.id.setting_default_locker_layout);
        defaultWallpaperLayout = (RelativeLayout) findViewById(R.id.setting_default_wp_layout);
        updateCheckLayout = (RelativeLayout) findViewById(R.id.setting_update_check_layout);
        problemLayout = (RelativeLayout) findViewById(R.id.setting_problem_layout);
        helpFeedbackLayout = (RelativeLayout) findViewById(R.id.setting_help_feedback_layout);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.setting_aboutus_layout);
    }

    @Override
    protected void initListeners(){
        // These two rows are not kept as fields; their taps are handled by the matching cases in
        // onClick.
        findViewById(R.id.setting_business_cooper_layout).setOnClickListener(this);
        findViewById(R.id.setting_version_display_layout).setOnClickListener(this);

        frameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is stored as the frame rate, and onViewsReady
                // restores it with setSelection, so the order of R.array.framerate must stay
                // aligned with the stored values.
                AppPreferences.setFrameRate(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        defaultLockerLayout.setOnClickListener(this);
        defaultWallpaperLayout.setOnClickListener(this);
        updateCheckLayout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        helpFeedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        notificationSwitch.setSlideListener(this);
        screenLockerSwitch.setSlideListener(this);
        wifiDownloadSwitch.setSlideListener(this);
        // With no finger effect selected, the switch cannot slide and a click only reaches
        // onClick, which shows the hint toast; with an effect selected, toggling goes through open
        // and close.
        String apkPath = FingerEffectHelper.getSelectedFingerPath(this);
        if (apkPath == null || apkPath.isEmpty()){
            fingerOptionSwitch.setOnClickListener(this);
            fingerOptionSwitch.setSlideable(false);
        } else {
            fingerOptionSwitch.setSlideListener(this);
        }
    }

    @Override
    protected void onViewsReady() {
        // 通知开关
        notificationSwitch.setState(AppPreferences.getPushState(this));
        // 锁屏
        screenLockerSwitch.setState(LockPreferences.isLockEnabled(this));
        // Wifi下自动下载作品
        wifiDownloadSwitch.setState(AppPreferences.getWifiAuto(this));
        // 手势特效开关
        fingerOptionSwitch.setState(FingerEffectHelper.isFingerEnabled(this, false));
        // 当前版本号
        versionSummary.setText(getString(R.string.settings_version_summary, AppUtils.getVersionName(this)));
        // 帧率选项
        String[] framearr = getResources().getStringArray(R.array.framerate);
        ArrayAdapter<String> frameAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,framearr);
        frameRateSpinner.setAdapter(frameAdapter);
        // Restores the saved index; a stored value outside the array's range would not match any
        // entry.
        frameRateSpinner.setSelection(AppPreferences.getFrameRate(this));
        // 检查更新
        initUpdateManager();
        // Umeng 反馈
        initFeedback();
    }

    private void initUpdateManager() {
        // updateCallback is a field initializer, so it already exists by the time this runs from
        // onViewsReady.
        updateManager = new UpdateDownloader(this, updateCallback);
        // Cleared here so the "latest version" toast appears only after a check started from
        // checkUpdate.
        checkingUpdate = false;
    }

    private void initFeedback() {
        // Umeng 反馈实例
        feedbackAgent = new com.umeng.fb.a_2(this);
        feedbackAgent.c();

        feedbackAgent.i();
        feedbackAgent.j();

        // The agent's n call runs on a separate thread, after c, i and j have run on the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.n();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("SettingsPage"); // 页面埋点
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_default_locker_layout:
                // Resetting the locker does what close does for the lock switch and also sets the
                // switch state, so the control matches the preference; if the lock is already off,
                // only a toast is shown.
                if (LockPreferences.isLockEnabled(this)) {
                    LockPreferences.setLockEnabled(this, false);
                    KeyguardHelper.getInstance(this).reenableKeyguard();
                    screenLockerSwitch.setState(false);
                    showToast(R.string.toast_reset_default_success);
                } else {
                    showToast(R.string.toast_already_default_locker);
                }
                break;

            case R.id.setting_default_wp_layout:
                //判断Mlw壁纸是否是运行状态，如果正在使用即关闭，恢复壁纸
                ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(200);
                for (int i = 0; i < runningService.size(); i++) {
                    if ("com.ralneza.waller.MagicLiveWallpaperService".equals(runningService.get(i).service.getClassName())) {
                        // After killing the service's process by pid, the current wallpaper
                        // drawable is read and its bitmap is written back as a static wallpaper;
                        // the cast assumes the drawable is a BitmapDrawable.
                        android.os.Process.killProcess(runningService.get(i).pid);
                        final BitmapDrawable drawable = (BitmapDrawable) WallpaperManager.getInstance(SettingsActivity.this).getDrawable();
                        if (drawable != null) {
                            // The wait dialog is assigned before the thread starts, so
                            // resetHandler can always reach it when the success message arrives.
                            waitDialog = new WaitHorizontalDialog();
                            waitDialog.show(getFragmentManager(), "waittingDialog");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        WallpaperManager.getInstance(SettingsActivity.this).setBitmap(drawable.getBitmap());
                                        // The success message is sent only after setBitmap returns
                                        // without an IOException; the dialog and toast are handled
                                        // by resetHandler on the main thread.
                                        resetHandler.sendEmptyMessage(MSG_RESET_SUCCESS);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        // Stops the scan at the first matching service.
                        break;
                    }
                }
                break;

            case R.id.setting_update_check_layout:
                checkUpdate();
                break;

            case R.id.setting_problem_layout:
                Uri uri = Uri.parse(EXPLAIN_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case R.id.setting_help_feedback_layout:
                if (feedbackAgent != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, UMFeedbackActivity.class);// 反馈界面
                    startActivity(intent);
                }
                break;

            case R.id.setting_aboutus_layout:
                openAboutUs();
                break;

            case R.id.setting_business_cooper_layout:
                trackClick("SettingsEvents", "Business");// 用戶點擊时埋点
                AppUtils.sendEmail(this);
                break;

            case R.id.setting_finger_option:
                Toast.makeText(this, "请在作品空间先选择自己喜欢的手指特效才能开启哦！", Toast.LENGTH_SHORT).show();
                break;

            case R.id.setting_version_display_layout:
                // The first tap starts a sequence with count 1. Each later tap inside the interval
                // raises the count, and a slower tap starts over at 1.
                if (lastVersionClickTime == 0) {
                    lastVersionClickTime = System.currentTimeMillis();
                    versionClickCount = 1;
                } else {
                    long now = System.currentTimeMillis();
                    // A gap of 0 or less fails the test and restarts the sequence, just like a gap
                    // of CLICK_INTERVAL_MS or more.
                    if (now - lastVersionClickTime < CLICK_INTERVAL_MS && (now - lastVersionClickTime) > 0) {
                        // Example with taps at 0, 200, 400, 600, 800 and 1000 ms: the counts are 1
                        // to 5, then the sixth tap shows the toast. That branch leaves
                        // lastVersionClickTime at 800, so a tap at 1300 shows it again and a tap
                        // at 1500 resets to 1.
                        if (versionClickCount >= 5) {
                            // Reads the channel name from the manifest meta-data and adds it to
                            // the engine version text in the toast.
                            String channel = AppUtils.getMetaDataString(this, "UMENG_CHANNEL");
                            showToastText(getString(R.string.version_engine, JellyFishNative.getEngineVersionStatic()) + ", "
                                    + " channel:" + channel);
                        } else {
                            lastVersionClickTime = now;
                            versionClickCount += 1;
                        }
                    } else {
                        lastVersionClickTime = now;
                        versionClickCount = 1;
                    }
                }
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the dialog and show toasts.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_SUCCESS:
                    waitDialog.dismiss();
                    showToast(R.string.toast_reset_default_success);
                    break;
            }
        }
    };

    @Override
    public void open(View v) {
        switch (v.getId()) {
            case R.id.setting_notification_switch:
                // The preference is written first, then the push agent is enabled; close reverses
                // both in the same order.
                AppPreferences.setPushState(this, true);
                PushAgent.getInstance(this).enable();
                break;

            case R.id.setting_screen_locker:
                // Enabling the lock screen stores the preference, disables the system keyguard and
                // then starts the lock screen service.
                LockPreferences.setLockEnabled(this, true);
                Intent service = new Intent(this, MagicLockScreenService.class);
                KeyguardHelper.getInstance(this).disableKeyguard();
                startService(service);
                break;

            case R.id.setting_wifi_wpdownload:
                AppPreferences.setWifiAuto(this, true);
                break;

            case R.id.setting_finger_option:
                FingerEffectHelper.setFingerEnabled(this, true);
                updateParticleVisibility();
                break;
        }
    }

    @Override
    public void close(View v) {
        switch (v.getId()) {
            case R.id.setting_notification_switch:
                AppPreferences.setPushState(this, false);
                PushAgent.getInstance(this).disable();
                break;

            case R.id.setting_screen_locker:
                LockPreferences.setLockEnabled(this, false);
                // Turning the switch off writes the preference and re-enables the keyguard, the
                // same pair of steps the reset-locker row uses.
                KeyguardHelper.getInstance(this).reenableKeyguard();
                break;

            case R.id.setting_wifi_wpdownload:
                AppPreferences.setWifiAuto(this, false);
                break;

            case R.id.setting_finger_option:
                // Both open and close call updateParticleVisibility after changing the finger
                // preference.
                FingerEffectHelper.setFingerEnabled(this, false);
                updateParticleVisibility();
                break;
        }
    }

    private void openAboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void checkUpdate() {
        // Without a network only a toast is shown. Otherwise the loading dialog opens before the
        // request, so checkUpdateCompleted always has a dialog to close.
        if (!NetworkUtils.isAnyNetworkConnected(this)) {
            showToast(R.string.network_not_available);
        } else {
            showLoadingDialog();
            updateManager.checkUpdate();
            checkingUpdate = true;
        }
    }

    private void showUpdateDialog(final AppUpdateInfo info) {
        final BackDialog dialog = new BackDialog(this);
        // The title includes the version from apkvn; desc is parsed as HTML and reduced to plain
        // text for the dialog body.
        dialog.setTitle(getString(R.string.update_dialog_title, info.apkvn));
        String content = Html.fromHtml(info.desc).toString();
        dialog.setContent(content);
        dialog.setPositiveButton(getString(R.string.text_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With an empty url or no downloader, the positive button only closes the dialog.
                if (!TextUtils.isEmpty(info.url) && updateManager != null) {
                    File apkPath = new File(MagicFingerResources.DOWNLOAD_DIR);
                    if (!apkPath.exists())
                        apkPath.mkdirs();
                    // The path is DOWNLOAD_DIR plus package name plus ".apk", the same expression
                    // downloadCompleted installs from. The concatenation assumes DOWNLOAD_DIR ends
                    // with a path separator, since mkdirs creates that directory.
                    File dlFile = new File(MagicFingerResources.DOWNLOAD_DIR + getPackageName() + ".apk");
                    // An already downloaded file is installed directly only if its MD5 matches
                    // info.md5; a missing or mismatched file triggers a new download to the same
                    // path.
                    if (dlFile.exists() && Md5Utils.checkMd5(info.md5, dlFile)) {// 判断MD5
                        AppUtils.installApk(SettingsActivity.this, dlFile.getAbsolutePath());
                    } else {
                        updateManager.downloadApk(info, dlFile.getAbsolutePath());
                    }
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.text_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showLoadingDialog() {
        // The dialog cannot be cancelled by the back key or an outside touch, so only
        // dismissLoadingDialog closes it.
        loadingDialog = new Dialog(this, R.style.my_dialog);
        View loadingView = View.inflate(this, R.layout.dialog_waitting, null);
        loadingDialog.setContentView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Guards against a check result arriving before any dialog exists, or after the dialog has
        // already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Callbacks from UpdateDownloader. Checking calls checkUpdateCompleted; downloading calls
     * downloadStarted, then progress updates, then downloadCompleted.
     */
    private UpdateDownloader.UpdateListener updateCallback = new UpdateDownloader.UpdateListener() {
        @Override
        public void downloadProgressChanged(int progress) {
            DebugLog.logDebug(" ********* UpdateCallback.downloadProgressChanged."
                    + "progress=" + progress);
            // Progress is on a 0 to 100 scale. For example, 42 fills the bar to 42 of 100, shows
            // "42%" and reposts the notification under NOTIFICATION_ID.
            downloadNotification.contentView.setProgressBar(R.id.notification_progressBar,
                    100, progress, false);
            downloadNotification.contentView.setTextViewText(R.id.progress_textView, progress + "%");

            notificationManager.notify(NOTIFICATION_ID, downloadNotification);
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            DebugLog.logDebug(" ********* UpdateCallback.downloadCompleted."
                    + "sucess=" + sucess + ", errorMsg=" + errorMsg);
            // On success the APK at the path built in showUpdateDialog is installed. On failure
            // the result is only logged, and the notification is cancelled in both cases.
            if (sucess) {
                AppUtils.installApk(SettingsActivity.this, MagicFingerResources.DOWNLOAD_DIR
                        + getPackageName() + ".apk");
            } else {
                DebugLog.logDebug(TAG + "download failed!");
            }
            // 取消下载通知
            notificationManager.cancel(NOTIFICATION_ID);
        }

        @Override
        public void downloadStarted(AppUpdateInfo info) {
            DebugLog.logDebug(" ********* UpdateCallback.downloadStarted ------");
            // Hour and minute are read once here to stamp the notification.
            Calendar calendar = Calendar.getInstance();
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMiune = calendar.get(Calendar.MINUTE);

            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // 定义Notification的各种属性
            downloadNotification = new Notification(R.drawable.ic_launcher, "正在下载"
                    + getPackageName(), System.currentTimeMillis());
            // Marks the notification as ongoing, so it stays until downloadCompleted cancels it.
            downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
            // 此处重新定义notification的布局文件
            downloadNotification.contentView = new RemoteViews(getPackageName(),
                    R.layout.notification_item_progress);
            // 设置ProgressBar
            downloadNotification.contentView.setProgressBar(R.id.notification_progressBar,
                    100, 0, false);
            // 设置Notification信息
            downloadNotification.contentView.setTextViewText(R.id.notification_textView, "正在下载"
                    + getPackageName());
            downloadNotification.contentView.setTextViewText(R.id.progress_textView, "0%");
            String hourStr = "" + curHour;
            String miniuStr = "" + curMiune;
            // Pads single digits. For example, 9 h and 5 min become "09:05", while 14 h and 30 min
            // stay "14:30".
            if (curHour < 10) {
                hourStr = "0" + curHour;
            }
            if (curMiune < 10) {
                miniuStr = "0" + curMiune;
            }
            downloadNotification.contentView.setTextViewText(R.id.textView_time, hourStr + ":"
                    + miniuStr);
            // Tapping the notification opens HomeActivity, using request code 0 and no
            // PendingIntent flags.
            Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    SettingsActivity.this, 0, intent, 0);
            downloadNotification.contentIntent = contentIntent;
            // 将Notification显示
            notificationManager.notify(NOTIFICATION_ID, downloadNotification);
        }

        @Override
        public void downloadCanceled() {
            DebugLog.logDebug(" ********* UpdateCallback.downloadCanceled ------");
        }

        @Override
        public void checkUpdateCompleted(AppUpdateInfo update) {
            DebugLog.logDebug(" ********* UpdateCallback.checkUpdateCompleted."
                    + "AppUpdateInfo=" + update);
            // A null result is only logged; the loading dialog is still dismissed below.
            if (update == null) {
                Log.e(TAG, " ******** check update error! Please Check ~ ");
            } else {//检查更新成功 
                DebugLog.logDebug(" ********* UpdateCallback.checkUpdateCompleted."
                        + "AppUpdateInfo=" + update.ret);
                // ret equal to 0 is the only case that opens the update dialog. Any other value
                // shows the "latest version" toast, and only for a user-started check, after which
                // the flag is cleared. On the ret 0 or null paths checkingUpdate keeps its value.
                if (update.ret == 0) {
                    showUpdateDialog(update);
                } else if (checkingUpdate) {
                    showToast(R.string.update_latest_version);
                    checkingUpdate = false;
                }
            }
            // Runs after every branch, so the loading dialog opened by checkUpdate closes whatever
            // the result.
            dismissLoadingDialog();
        }
    };
}
