/*
 * Runs a camera screen with a photo mode (0) and a video mode (1), switched by switchMode. In
 * video mode, CameraView passes preview frames to YuvRecorder, which writes them raw to the cache
 * path while AudioRecorder writes the AAC file. Recording starts only after the audio permission
 * flow reaches onRecordAudioGranted. The start, pause, delete and done buttons drive the two
 * recorders together. YuvRecorder reports back through RecorderListener: onProgress moves the bar
 * and the reminder text, and onFinished opens CameraPreviewActivity with one flag per recorded
 * frame. In photo mode a capture is saved as a JPEG and handed to ImageFilterActivity.
 */
package com.ralneza.waller.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.audio.AudioConfig;
import com.ralneza.waller.audio.AudioRecorder;
import com.ralneza.waller.camera.CachePaths;
import com.ralneza.waller.camera.CameraView;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.yuv.YuvRecorder;

import java.io.File;
import java.util.Arrays;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class CameraRecorderActivity extends BaseAppCompatActivity implements View.OnClickListener, YuvRecorder.RecorderListener {

    private static final String TAG = CameraRecorderActivity.class.getSimpleName();
    /**
     * Scale of the progress bar: a recorder fraction is multiplied by this, and the secondary
     * progress runs 50 units ahead of the main one.
     */
    private static final int MAX_PROGRESS = 2000;

    private ImageView deleteButton;
    private ImageView doneButton;
    private RelativeLayout buttonLayout;
    private ImageView startButton;
    private ImageView pauseButton;
    private ImageView buttonBackground;
    ProgressDialog progressDialog;

    private ProgressBar progressBar;

    private RelativeLayout importVideoLayout;
    private RelativeLayout importImageLayout;

    private TextView reminderText;

    private CameraView cameraView;
    private ImageView takePictureButton;
    private RelativeLayout selectorLayout;
    private TextView takePictureText;
    private TextView recordVideoText;
    private int normalTextColor;
    private int selectedTextColor;

    private AlphaAnimation blinkAnimation;
    private AlphaAnimation steadyAnimation;

    /**
     * Read once in onViewsReady; every reminder text change below is skipped when this is false.
     */
    private boolean showReminder;

    /**
     * Caller code from the intent, passed on unchanged to CameraPreviewActivity.
     */
    private int source;

    private MediaRecorder mediaRecorder;
    private YuvRecorder videoRecorder;
    private AudioRecorder audioRecorder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_recorder;
    }

    @Override
    protected void initViews() {
        source = this.getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initData() {

        initToolbar("");

        cameraView = (CameraView) findViewById(R.id.surface_camera);
        progressBar = (ProgressBar) findViewById(R.id.camera_recorder_progress);
        deleteButton = (ImageView) findViewById(R.id.camera_recorder_delete);
        doneButton = (ImageView) findViewById(R.id.camera_recorder_done);
        buttonLayout = (RelativeLayout) findViewById(R.id.camera_recorder_btn_layout);
        startButton = (ImageView) findViewById(R.id.camera_recorder_start);
        pauseButton = (ImageView) findViewById(R.id.camera_recorder_pause);
        buttonBackground = (ImageView) findViewById(R.id.camera_recorder_btn_bg);
        takePictureButton = (ImageView) findViewById(R.id.camera_take_picture);
        importVideoLayout = (RelativeLayout) findViewById(R.id.import_video);
        importImageLayout = (RelativeLayout) findViewById(R.id.import_image);
        reminderText = (TextView) findViewById(R.id.camera_recorder_reminder);
        selectorLayout = (RelativeLayout) findViewById(R.id.rl_selector);
        takePictureText = (TextView) findViewById(R.id.tv_take_picture);
        recordVideoText = (TextView) findViewById(R.id.tv_record_video);
        // Must run before onViewsReady, which records this label's colour as selectedTextColor.
        recordVideoText.setTextColor(getResources().getColor(R.color.theme_main_normal_color));

    }

    @Override
    protected void onViewsReady() {
        // Marks video mode in preferences; a successful photo capture sets it back to 0.
        AppPreferences.setDiyMode(this, 1);

        showReminder = AppPreferences.getCameraReminder(this);
        progressDialog = new ProgressDialog(this);

        progressBar.setMax(MAX_PROGRESS);
        progressBar.setProgress(1);
        progressBar.setSecondaryProgress(50);

        if (showReminder) {
            reminderText.setVisibility(View.VISIBLE);
            reminderText.setText(R.string.camera_recorder_start_reminder);
        }

        // Restores the last used camera; the switch menu item saves the new facing after each
        // switch.
        cameraView.setCameraFacing(AppPreferences.getCameraFacing(this));

        // The capture directory must exist before YuvRecorder writes its data file into it.
        File dir = new File(CachePaths.getCacheDir(this));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The recorder receives frames as the camera's preview callback and reports progress and
        // completion to this activity.
        videoRecorder = new YuvRecorder(150, 480, 640, CachePaths.getVideoDataPath(this));
        videoRecorder.setListener(this);
        cameraView.setPreviewCallback(videoRecorder);

        audioRecorder = new AudioRecorder(AudioConfig.getAacPath(this));
        int deviceWidth = ScreenUtils.getScreenSize(this).x;
        int deviceHeight = ScreenUtils.getScreenSize(this).y;
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        // Keeps at least 360 px below the preview; otherwise 420 px is taken off the height. For
        // 1080×1920 with no navigation bar, 1920 − 1440 = 480 > 360 gives 1080×1440. For
        // 1080×1776, 336 ≤ 360, so the height becomes 1356 and the width about 1017.
        if (deviceHeight - deviceWidth * 1.3333334F - navigationBarHeight > 360) {
            params.width = deviceWidth;
            params.height = (int) (params.width * 1.3333334F);
        } else {
            params.height = deviceHeight - navigationBarHeight - 420;
            params.width = (int) (params.height / 1.3333334F);
        }

        // Fades between opaque and transparent in one-second passes; 8 reversed repeats make 9
        // passes. Shown behind the button while recording.
        blinkAnimation = new AlphaAnimation(1f, 0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(8);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // Keeps full opacity and replaces the blink when recording is not running.
        steadyAnimation = new AlphaAnimation(1f, 1f);
        steadyAnimation.setDuration(1000);

        normalTextColor = takePictureText.getCurrentTextColor();
        selectedTextColor = recordVideoText.getCurrentTextColor();

        // Starts in photo mode without the slide animation. It needs videoRecorder, so it must
        // come after the recorder is built.
        switchMode(0, false);

    }

    @Override
    protected void initListeners() {
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        buttonBackground.setOnClickListener(this);
        importVideoLayout.setOnClickListener(this);
        importImageLayout.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        // tv_record_video gets its listener in switchMode, which swaps the two labels so that only
        // the unselected one responds.
        takePictureText.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_recorder, menu);

        // Add an item to the menu bar
        addFlashMenuItem(menu);
        addSwitchMenuItem(menu);

        return true;
    }

    private void addBeautifulMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_beautiful);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.toolbar_option);
            Drawable topDrawable = getResources().getDrawable(R.drawable.selector_beautiful);
            if (topDrawable != null) {
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            }
            textView.setCompoundDrawables(null, null, topDrawable, null);
            textView.setText("");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
    }

    /**
     * Adds the flash icon at the end position of the toolbar text with no label.
     */
    private void addFlashMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_flash);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.toolbar_option);
            Drawable topDrawable = getResources().getDrawable(R.drawable.selector_flash);
            if (topDrawable != null) {
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, topDrawable, null);
            }
            textView.setText("");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setFlashMode is called only when the item becomes selected; deselecting
                    // changes only the icon state.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        cameraView.setFlashMode(CameraRecorderActivity.this, 0);
                    }
                }
            });
        }
    }

    private void addSwitchMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_switch);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.toolbar_option);
            Drawable topDrawable = getResources().getDrawable(R.drawable.camera_switch);
            if (topDrawable != null) {
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            }
            textView.setCompoundDrawables(null, null, topDrawable, null);
            textView.setText("");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses first so no recording continues across the switch, then saves the new
                    // facing for the next visit.
                    pauseRecording();
                    cameraView.switchCamera();
                    AppPreferences.setCameraFacing(CameraRecorderActivity.this, cameraView.getCameraFacing());
                }
            });
        }
    }

    /**
     * Shows delete and done, hides the import buttons, and starts audio and video together so the
     * two stay aligned.
     */
    private void startRecording() {
        setControlsVisible(true);

        if (audioRecorder != null && videoRecorder != null) {
            audioRecorder.start();
            videoRecorder.start();
        }

    }

    private void resumeRecording() {
        audioRecorder.resume();
        videoRecorder.resume();
    }

    private void pauseRecording() {
        audioRecorder.pause();
        videoRecorder.pause();
    }

    /**
     * Calls finish on the video recorder instead of stop. The dialog stays up until onFinished
     * dismisses it.
     */
    private void stopRecording() {
        setControlsVisible(false);

        audioRecorder.stop();
        videoRecorder.finish();

        progressDialog.show();
    }

    /**
     * Resets the bar, releases the audio recorder and stops the video recorder, throwing away what
     * was captured.
     */
    private void discardRecording() {
        setControlsVisible(false);

        progressBar.setProgress(1);
        progressBar.setSecondaryProgress(5);
        audioRecorder.stopAndRelease();
        videoRecorder.stop();
    }

    private void finishRecording() {
        stopRecording();
    }

    /**
     * Swaps the start and pause icons and switches the background between the blinking and steady
     * animations.
     */
    private void setRecordingState(boolean recording) {
        if (recording) {
            buttonBackground.setImageResource(R.drawable.camera_recorder_run_bg);
            pauseButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            buttonBackground.setAnimation(blinkAnimation);
        } else {
            buttonBackground.setImageResource(R.drawable.camera_recorder_normal_bg);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            buttonBackground.setAnimation(steadyAnimation);
        }
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            importImageLayout.setVisibility(View.GONE);
            importVideoLayout.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            importImageLayout.setVisibility(View.VISIBLE);
            importVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * tv_record_video only reaches this switch while switchMode has attached the listener, which
     * happens in photo mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_picture:
                switchMode(0, true);
                break;
            case R.id.tv_record_video:
                switchMode(1, true);
                break;
            case R.id.import_image:
                // Imports go through the CameraRecorderPermissions helper, which checks permission
                // before a picker opens.
                CameraRecorderPermissions.requestPhotoPermissions(this);
                break;
            case R.id.camera_recorder_delete:
                setRecordingState(false);
                discardRecording();
                break;
            case R.id.camera_recorder_start:
                // recording starts once the audio permission is granted
                CameraRecorderPermissions.requestAudioPermissions(this);
                break;
            case R.id.camera_recorder_pause:
                // pause
                if (showReminder) {
                    reminderText.setText(R.string.camera_recorder_continue_reminder);
                }
                setRecordingState(false);
                // Sets the button state before pausing so the UI shows start again at once.
                pauseRecording();
                break;
            case R.id.camera_take_picture:
                // Disabled to block a second capture while one is running. onResume re-enables it,
                // so after a failed capture it stays off until the screen resumes.
                takePictureButton.setEnabled(false);
                takePicture();
                break;
            case R.id.import_video:
                CameraRecorderPermissions.requestVideoPermissions(this);
                break;
            case R.id.camera_recorder_done:
                // done
                int recordedFrames = videoRecorder.getRecordedFrames();
                if (recordedFrames == 0) {
                    showToast(R.string.camera_recorder_not_start);
                } else if (recordedFrames <= 50) {
                    showToast(R.string.camera_recorder_short_time);
                } else {
                    finishRecording();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        takePictureButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the recorders only when the activity is closing. A pause for a picker or the
        // preview screen keeps them alive.
        if (this.isFinishing()) {
            audioRecorder.release();
            videoRecorder.abort();
        }

    }

    @Override
    public void onProgress(float progress) {
        // A fraction of 1 or more means the recorder hit its limit, so the dialog goes up while it
        // finishes on its own.
        if (progress >= 1) {
            progressDialog.show();
        }
        // Example: 0.7 → 1400. The secondary bar goes to 1450, and since 1250 < 1400 ≤ 1625 the
        // first stop reminder is shown. Values above 1625 show the second reminder.
        int value = (int) (progress * MAX_PROGRESS);
        // Values of 0 or 1 are ignored, so the starting progress of 1 stays.
        if (value > 1) {
            progressBar.setProgress(value);
            // The secondary bar stops at 1950 + 50, which keeps it within MAX_PROGRESS.
            if (value <= MAX_PROGRESS - 50) {
                progressBar.setSecondaryProgress(value + 50);
            }

            if (showReminder) {
                if (value > MAX_PROGRESS * 5 / 8 && value <= MAX_PROGRESS * 13 / 16) {
                    reminderText.setText(R.string.camera_recorder_stop_reminder1);
                } else if (value > MAX_PROGRESS * 13 / 16) {
                    reminderText.setText(R.string.camera_recorder_stop_reminder2);
                }
            }

        }
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onFinished() {
        int recordedFrames = videoRecorder.getRecordedFrames();
        // Every recorded frame starts selected; the preview counts these flags and lets the user
        // clear some of them.
        boolean[] flags = new boolean[recordedFrames];
        Arrays.fill(flags, true);
        progressDialog.dismiss();
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra("from", source);
        intent.putExtra("flags", flags);
        startActivity(intent);
        finish();
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void openImagePicker() {
        Intent intent = new Intent(this, ChoosePicturesActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void openVideoPicker() {
        Intent intent = new Intent(this, VideoSelectorActivity.class);
        startActivity(intent);
    }

    private void takePicture() {
        File tmpDir = new File(MagicFingerResources.TMP_BG_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        // Fixed file name, so each capture overwrites the last one.
        final String picturePath = MagicFingerResources.TMP_BG_DIR + File.separator + "picture.jpg";

        cameraView.takePicture(picturePath, new CameraView.CaptureListener() {
            @Override
            public void onCaptured(String imagePath) {
                // The capture marks photo mode in preferences and passes the known picturePath,
                // not the callback's imagePath.
                AppPreferences.setDiyMode(CameraRecorderActivity.this, 0);
                Intent intent = new Intent(CameraRecorderActivity.this, ImageFilterActivity.class);
                intent.putExtra("image-path", picturePath);
                intent.putExtra("from", 1);
                startActivity(intent);
            }

            @Override
            public void onCaptureFailed() {
                Log.e(TAG, "takePicture error!");
            }
        });
    }

    /**
     * Does nothing while recording or paused, so the mode cannot change mid-clip. The slide
     * distance is half of each label's width: widths 200 and 240 give 220, so mode 1 slides to
     * −220 and mode 0 slides back to 0.
     */
    private void switchMode(int mode, boolean animated) {
        int width1 = takePictureText.getWidth();
        int width2 = recordVideoText.getWidth();
        int distance = width1 / 2 + width2 / 2;
        if (!videoRecorder.isRecording() && !videoRecorder.isPaused()) {
            if (mode == 0) {
                if (showReminder) reminderText.setVisibility(View.GONE);
                takePictureText.setOnClickListener(null);
                recordVideoText.setOnClickListener(this);
                takePictureText.setTextColor(selectedTextColor);
                recordVideoText.setTextColor(normalTextColor);
                if (animated) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(selectorLayout, "translationX", -distance, 0);
                    animator.setDuration(400);
                    animator.start();
                }
                importVideoLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                takePictureButton.setVisibility(View.VISIBLE);
                // Photo mode empties the bar, and video mode below resets it to 1 and 50.
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);

            } else {
                if (showReminder) {
                    reminderText.setVisibility(View.VISIBLE);
                    reminderText.setText(R.string.camera_recorder_start_reminder);
                }
                takePictureText.setOnClickListener(this);
                recordVideoText.setOnClickListener(null);
                takePictureText.setTextColor(normalTextColor);
                recordVideoText.setTextColor(selectedTextColor);
                if (animated) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(selectorLayout, "translationX", 0, -distance);
                    animator.setDuration(400);
                    animator.start();
                }
                importVideoLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                takePictureButton.setVisibility(View.GONE);
                progressBar.setProgress(1);
                progressBar.setSecondaryProgress(50);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the helper, which calls the annotated granted, denied or never-ask
        // method.
        CameraRecorderPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void onRecordAudioGranted() {
        if (showReminder) {
            reminderText.setText(R.string.camera_recorder_pause_reminder);
        }
        // The button state changes before the recorders start, and the reminder now tells the user
        // how to pause.
        setRecordingState(true);
        startRecording();
    }

    @OnShowRationale("android.permission.RECORD_AUDIO")
    public void showRecordAudioRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_recordaudio_rationale, request);
    }

    @OnPermissionDenied("android.permission.RECORD_AUDIO")
    public void onRecordAudioDenied() {
        Toast.makeText(this, R.string.permission_recordaudio_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.RECORD_AUDIO")
    public void onRecordAudioNeverAskAgain() {
        Toast.makeText(this, R.string.permission_recordaudio_never_askagain, Toast.LENGTH_SHORT).show();
    }

}
