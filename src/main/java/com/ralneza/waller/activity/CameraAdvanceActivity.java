/*
 * Edits frames of a recording kept in the cache. The file is opened read-only, one FrameSlot is
 * built per flag from the intent, and SelFrameAdapter renders thumbnails into a horizontal strip.
 * The adapter posts each rendered frame to renderHandler, which makes it the current frame, shows
 * it in the preview and swaps in that frame's editing panel. The delete button hands the flags to
 * CameraDeleteFrameActivity and reads back updated ones. The toolbar option exports the frames and
 * returns the flags and the output path.
 */
package com.ralneza.waller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.SelFrameAdapter;
import com.ralneza.waller.camera.CachePaths;
import com.ralneza.waller.decoration.SpaceItemDecoration;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.yuv.FrameSlot;
import com.ralneza.waller.yuv.YUVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraAdvanceActivity extends BaseAppCompatActivity implements View.OnClickListener, com.aviary.android.feather.sdk.internal.services.e {

    RandomAccessFile file;
    ImageView previewImage;
    RecyclerView framesList;
    SelFrameAdapter adapter;
    /**
     * One entry per recorded frame, copied into each FrameSlot's enabled field; its length fixes
     * the number of slots.
     */
    boolean[] flags;

    FrameSlot[] frames;
    FrameLayout container;
    //当前选中的frame
    int currentIndex;

    int frameSize;
    Bitmap previewBitmap;
    /**
     * The panel view now attached to the container; it is removed before another is attached, so
     * only one shows at a time.
     */
    View currentView;

    /**
     * Passed to the adapter as the message code for rendered frames; renderHandler matches on the
     * same value.
     */
    private final int renderMessage = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_advance;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            flags = intent.getBooleanArrayExtra("flags");
        }

        // The caller must pass the "flags" extra, since the slot count is its length.
        frames = new FrameSlot[flags.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new FrameSlot();
            frames[i].enabled = flags[i];
            frames[i].index = i;
        }
    }

    @Override
    protected void initData() {
        initToolbar("");
        container = (FrameLayout) findViewById(R.id.fl);
        previewImage = (ImageView) findViewById(R.id.frame_preview);
        framesList = (RecyclerView) findViewById(R.id.frames);

        Button btnText = (Button) findViewById(R.id.btn_text);
        Button btnDelete = (Button) findViewById(R.id.btn_delete);

        btnText.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // Thumbnail edge: the screen width less 24 pixels, split five ways; a 1080-pixel screen
        // gives (1080 - 24) / 5 = 211.
        frameSize = (ScreenUtils.getScreenSize(this).x - 3 * 8) / 5;

        framesList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        framesList.setLayoutManager(layoutManager);

        SpaceItemDecoration decorationItem = new SpaceItemDecoration(6);
        framesList.addItemDecoration(decorationItem);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) framesList.getLayoutParams();
        // The strip's height matches the width and height handed to the adapter, one row of square
        // items.
        params.height = frameSize;
    }

    @Override
    protected void onViewsReady() {
        File videoFile = new File(CachePaths.getVideoDataPath(CameraAdvanceActivity.this));
        try {
            file = new RandomAccessFile(videoFile, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without the recording there are no frames to edit.
            finish();
            // Returns so that no adapter is built without an open file.
            return;
        }

        // Starts at the first frame; renderHandler moves it whenever the adapter reports a
        // rendered frame.
        currentIndex = 0;
        adapter = new SelFrameAdapter(this, file, frames, frameSize, frameSize, renderHandler, renderMessage);
        framesList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);

        View view = item.getActionView();
        if (view != null) {
            TextView option = (TextView) view.findViewById(R.id.toolbar_option);
            option.setText("");

            view.setOnClickListener(this);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_text:
                showAviaryView(true);

                // After showAviaryView(true) the current slot always holds a panel, which these
                // two calls use.
                frames[currentIndex].bitmap.y();
                frames[currentIndex].bitmap.b(Color.BLACK);
                break;
            case R.id.btn_delete:
                Intent intent = new Intent(CameraAdvanceActivity.this, CameraDeleteFrameActivity.class);
                intent.putExtra("flags", flags);
                // Request code 100 is the one onActivityResult matches when reading the flags
                // back.
                startActivityForResult(intent, 100);
                break;
            //完成编辑
            case R.id.toolbar_option:
                // Writes every slot to the mixed-video cache path, and that same path is then
                // returned as "preview" with the flags under result code 100.
                YUVUtils.exportFrames(file, frames, CachePaths.getMixedVideoDataPath(this));
                Intent intent1 = new Intent();
                intent1.putExtra("flags", flags);
                intent1.putExtra("preview", CachePaths.getMixedVideoDataPath(this));
                setResult(100, intent1);
                finish();
                break;
        }
    }

    /**
     * With canCreate false, a frame without a panel leaves the container empty. With true, a new
     * panel is built, sized to the container's current width and height, fed previewBitmap, given
     * renderListener and attached. A slot that already has a panel reuses its view.
     */
    private void showAviaryView(boolean canCreate) {
        if (currentView != null)
            container.removeView(currentView);

        //当前frame的编辑面板未创建
        if (frames[currentIndex].bitmap == null) {
            if (canCreate) {
                View parent = findViewById(R.id.fl);

                // Built with renderHandler and code 101, but the handler's switch handles only
                // renderMessage, so such messages change nothing there.
                frames[currentIndex].bitmap = new com.aviary.android.feather.sdk.a.d(this, getResources(), renderHandler, 101);
                currentView = frames[currentIndex].bitmap.a(LayoutInflater.from(this));
                ImageView imageView = (ImageView) currentView.findViewById(R.id.aviary_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                rlParams.width = parent.getWidth();
                rlParams.height = parent.getHeight();
                currentView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight()));

                frames[currentIndex].bitmap.a(previewBitmap, null);
                frames[currentIndex].bitmap.a(renderListener);

                container.addView(currentView);
            }
        } else {
            currentView = frames[currentIndex].bitmap.a();
            container.addView(currentView);
        }
    }

    private Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case renderMessage:
                    // arg1 carries the frame index and obj its bitmap; switching frames detaches
                    // the previous panel and re-attaches this frame's panel if it has one.
                    currentIndex = msg.arg1;
                    previewBitmap = (Bitmap) msg.obj;
                    previewImage.setImageBitmap(previewBitmap);
                    showAviaryView(false);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and data are checked; leaving the delete screen with back sets no
        // result, so data is null and nothing changes.
        if (100 == requestCode && data != null) {
            flags = data.getBooleanArrayExtra("flags");
            for (int i = 0; i < frames.length; i++) {
                frames[i].enabled = flags[i];
            }
            adapter.setFrames(frames);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the file only when finishing, so it stays open while the delete screen is on top.
        if (isFinishing() && file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set on each new panel in showAviaryView; its callback redraws every thumbnail through the
     * adapter.
     */
    com.aviary.android.feather.sdk.a.c.c_2 renderListener = new com.aviary.android.feather.sdk.a.c.c_2() {
        @Override
        public void a(com.aviary.android.feather.sdk.a.c view) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * This and the following interface methods return null or have empty bodies.
     */
    @Override
    public <T> T a(Class<T> service) {
        return null;
    }

    @Override
    public Activity a() {
        return null;
    }

    @Override
    public Matrix b() {
        return null;
    }

    @Override
    public void c() {

    }

    @Override
    public void a(int message) {

    }

    @Override
    public void a(CharSequence msg) {

    }

    @Override
    public void j_() {

    }

    @Override
    public void a(boolean showAccept) {

    }

    @Override
    public DragLayer e() {
        return null;
    }
}
