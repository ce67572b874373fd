/*
 * Shows a recorded raw clip in a 3:4 preview, lets the user change which frames are kept, and then
 * exports the kept frames with audio. initViews reads the frame flags and the caller code from the
 * intent. initData sizes the preview, and onViewsReady gives it the capture file and flags.
 * onActivityResult can replace both after the frame picker returns. Tapping the done menu item
 * clears the shared directory and calls execute2, which encodes audio and then video on worker
 * threads. The handler then receives REQUEST_EDIT, deletes temporary files, and either opens the
 * editor or finishes.
 */
package com.ralneza.waller.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.audio.AudioConfig;
import com.ralneza.waller.audio.AudioEncoder;
import com.ralneza.waller.camera.CachePaths;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.yuv.EncodeTask;
import com.ralneza.waller.yuv.YUVDisplayView;

import java.io.File;

public class CameraPreviewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CameraPreviewActivity";

    /**
     * Serves both as the request code for CameraAdvanceActivity and as the message code the
     * handler waits for once encoding completes.
     */
    private static final int REQUEST_EDIT = 100;

    private YUVDisplayView previewView;
    private TextView reminderView;
    ProgressDialog progressDialog;

    private boolean[] videoFlags;
    private int selectedCount;
    private File videoFile;

    private int source;

    private String outputPath;

    /**
     * Created on the UI thread during construction, so handleMessage runs there even though
     * EncodeTask works on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_EDIT:
                    // The dialog is shown by the done tap, so this closes it once the export is
                    // over.
                    progressDialog.dismiss();
                    deleteTempFiles();
                    // The first completed export turns the camera reminder off, so later visits
                    // skip the hint.
                    if (AppPreferences.getCameraReminder(CameraPreviewActivity.this)) {
                        AppPreferences.setCameraReminder(CameraPreviewActivity.this, false);
                    }
                    // Only source values 0 and 1 lead anywhere; any other value leaves this screen
                    // open after cleanup.
                    if (source == 0) {
                        Intent intent = new Intent(CameraPreviewActivity.this, MainEditorActivity.class);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                        finish();
                    } else if (source == 1) {
                        AppPreferences.setDiyResume(CameraPreviewActivity.this, true);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_preview;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();

        if (intent != null) {
            // One flag per recorded frame; selectedCount is the number of true entries, e.g.
            // {true, false, true} gives 2.
            videoFlags = intent.getBooleanArrayExtra("flags");
            source = getIntent().getIntExtra("from", 0);

            selectedCount = 0;
            for (boolean f : videoFlags) {
                if (f) selectedCount++;
            }
        }
    }

    @Override
    protected void initData() {
        previewView = (YUVDisplayView) findViewById(R.id.camera_preview_view);
        reminderView = (TextView) findViewById(R.id.camera_preview_reminder);

        int deviceWidth = ScreenUtils.getScreenSize(this).x;
        int deviceHeight = ScreenUtils.getScreenSize(this).y;
        int actionBarHeight = ScreenUtils.dpToPx(getResources(), 48);
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        // Keeps 320 px free below the preview. On a 1080×1920 screen with a 144 px bar and no
        // navigation bar, 1920 − 1440 − 144 = 336 > 320, so the view is 1080×1440. At 1800 px
        // height the margin is 216, so the height becomes 1800 − 144 − 320 = 1336 and the width
        // just under 1002 after the cast.
        if (deviceHeight - deviceWidth * 1.3333334F - actionBarHeight - navigationBarHeight > 320) {
            params.width = deviceWidth;
            params.height = (int) (params.width * 1.3333334F);
        } else {
            params.height = deviceHeight - actionBarHeight - navigationBarHeight - 320;
            params.width = (int) (params.height / 1.3333334F);
        }
    }

    @Override
    protected void onViewsReady() {
        initToolbar("");
        if (AppPreferences.getCameraReminder(this)) {
            reminderView.setVisibility(View.VISIBLE);
        }

        // Created here because both the done tap and the handler use it.
        progressDialog = new ProgressDialog(CameraPreviewActivity.this);

        // Defaults to the camera capture file; onActivityResult may point it at a different file.
        videoFile = new File(CachePaths.getVideoDataPath(this));

        previewView.setVideoSource(videoFile);
        previewView.setVideoFlags(videoFlags);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.camera_preview_edit).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.toolbar_option);
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText(R.string.camera_preview_done);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog .show();

                    // Removing and recreating the directory means no earlier export is left beside
                    // the new output.
                    DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
                    DisplayUtils.ensureDirectory(MagicFingerResources.SHARED_DIR);

                    execute2();
                }
            });
        }

        return true;
    }

    private void execute2() {

        File tmpDir = new File(MagicFingerResources.SHARED_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        // Stored in a field because deleteTempFiles, run later from the handler, needs this path.
        outputPath = MagicFingerResources.SHARED_DIR + File.separator + "bg_video.h264";

        // Frame count divided by 25 fps gives seconds, times 44100 Hz gives samples: 100 frames →
        // 4 s → 176400 samples.
        final int audioSamples = (int) (selectedCount / 25f * 44100);

        new Thread(new Runnable() {

            @Override
            public void run() {
                AudioEncoder.encodeAudio(44100, 1, 65536, audioSamples,
                        AudioConfig.getPcmPath(CameraPreviewActivity.this), AudioConfig.getAacPath(CameraPreviewActivity.this));
                // Started only after encodeAudio returns on this thread, so the AAC file this task
                // reads already exists.
                new Thread(new EncodeTask(
                        videoFile.getAbsolutePath(), videoFlags, selectedCount,
                        38, 25, 614400, 480, 640, "veryfast", "baseline",
                        AudioConfig.getAacPath(CameraPreviewActivity.this),
                        outputPath, handler, REQUEST_EDIT)
                ).start();
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_preview_edit:
                // 编辑选择页面
                Intent intent = new Intent(this, CameraAdvanceActivity.class);
                intent.putExtra("flags", videoFlags);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_EDIT == requestCode) {
            // A null result leaves the current selection and source unchanged.
            if (data != null) {
                videoFlags = data.getBooleanArrayExtra("flags");
                selectedCount = 0;
                for (boolean f : videoFlags) {
                    if (f) selectedCount++;
                }
                previewView.setVideoFlags(videoFlags);

                String path = data.getStringExtra("preview");
                // The flags are always replaced, but the source file changes only when a "preview"
                // path comes back.
                if (path != null) {
                    videoFile = new File(path);
                    previewView.setVideoSource(videoFile);
                }

            }
        }
    }

    /**
     * Removes the capture file, the mixed capture file and the encoded output at outputPath, so it
     * relies on execute2 having set that path. The local videoFile hides the field of the same
     * name.
     */
    private void deleteTempFiles() {
        //  拍摄生成的数据
        File dataFile = new File(CachePaths.getVideoDataPath(this));
        File mixedFile = new File(CachePaths.getMixedVideoDataPath(this));
        File videoFile = new File(outputPath);
        if (dataFile.exists()) {
            dataFile.delete();
        }
        if (mixedFile.exists()) {
            mixedFile.delete();
        }
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

}
