/*
 * Lets the user pick frames of the cached recording. The "flags" array from the intent and the
 * file, opened read-only, go to DeleteFrameAdapter, which fills the grid and posts frame bitmaps
 * to the handler for the large preview. The toolbar option returns the flags with RESULT_DELETED
 * when any flag is set. Finishing closes the file and recycles the adapter's bitmaps.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.DeleteFrameAdapter;
import com.ralneza.waller.camera.CachePaths;
import com.ralneza.waller.utils.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraDeleteFrameActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Same value as the request code CameraAdvanceActivity uses; that caller checks only the
     * request code and data.
     */
    public static final int RESULT_DELETED = 100;
    RandomAccessFile file;
    DeleteFrameAdapter adapter;
    ImageView previewImage;
    GridView gridView;
    boolean[] flags;
    int itemSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_del_frame;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            flags = intent.getBooleanArrayExtra("flags");
        }
    }

    @Override
    protected void initData() {
        initToolbar("");
        previewImage = (ImageView) findViewById(R.id.image);
        gridView = (GridView) findViewById(R.id.gridview);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();

        // Five items across with four gaps between them: a 1080-pixel screen with 8-pixel spacing
        // and no padding gives (1080 - 32) / 5 = 209, and three items tall makes the grid 627
        // pixels.
        itemSize = (ScreenUtils.getScreenSize(this).x - 4 * gridView.getHorizontalSpacing() - gridView.getPaddingLeft() - gridView.getPaddingRight()) / 5;
        params.height = itemSize * 3;
    }

    @Override
    protected void onViewsReady() {
        File videoFile = new File(CachePaths.getVideoDataPath(this));
        try {
            file = new RandomAccessFile(videoFile, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The adapter gets the same flags array that confirmSelection later returns.
        adapter = new DeleteFrameAdapter(CameraDeleteFrameActivity.this, file, flags, itemSize, handler);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);

        View optionView = item.getActionView();
        if (optionView != null) {
            TextView option = (TextView) optionView.findViewById(R.id.toolbar_option);
            option.setText("");

            optionView.setOnClickListener(this);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing, so the file and thumbnails survive a pause the activity comes back
        // from.
        if (isFinishing()) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            adapter.recycleBitmaps();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_option:
                confirmSelection();
                break;
        }
    }

    // Returns the flags only when at least one frame is still selected
    private void confirmSelection() {
        int deletedCount = 0;
        for (boolean flag : flags) {
            if (flag) {
                deletedCount++;
                // The loop stops at the first set flag, so the count is 0 or 1: {false, true,
                // true} gives 1 and a result, while all false leaves the screen open with nothing
                // returned.
                break;
            }
        }

        if (deletedCount != 0) {
            Intent intent = new Intent();
            intent.putExtra("flags", flags);
            setResult(RESULT_DELETED, intent);
            finish();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The adapter posts bitmaps under what 100, and each one replaces the preview
                // image.
                case 100:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    previewImage.setImageBitmap(bitmap);
                    break;
            }
        }
    };
}
