/*
 * Applies a chosen GPU filter to the image at the passed path and writes the result back to that
 * same path. The filter list adapter posts a message with what 1 and the filter type in arg1, and
 * the handler looks the filter up in FilterPool and sets it on the GPUImageView. The toolbar
 * action captures the filtered view and writes it as a JPEG beside the original before swapping it
 * in. Depending on the "from" extra, it then opens the main editor or returns the path to the
 * caller. Back and home instead clear the temporary background folder and close.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.ImageFilterAdapter;
import com.ralneza.waller.filter.FilterBase;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FilterPool;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageFilterActivity extends BaseAppCompatActivity {

    private static final String TAG = ImageFilterActivity.class.getSimpleName();

    private GPUImageView imageView;

    private ImageFilterAdapter filterAdapter;
    private RecyclerView filterList;

    private String[] filterNames;

    private String imagePath;
    /**
     * Comes from the "from" extra and is FROM_EDITOR when the extra is missing; 0 means the caller
     * expects a result.
     */
    private int fromSource;

    private static final int FROM_EDITOR = 1;
    private static final int FROM_RESULT = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_filter;
    }

    @Override
    protected void initViews() {
        // The same path is decoded in onViewsReady and overwritten by saveFilteredImage.
        imagePath = getIntent().getStringExtra("image-path");
        fromSource = getIntent().getIntExtra("from", FROM_EDITOR);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.imagefilter_title));
        imageView = (GPUImageView) findViewById(R.id.gpuimage_imageview);
        filterList = (RecyclerView) findViewById(R.id.gpuimage_filter_listview);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // Registered before the image is set, so the size is corrected before the first draw.
        adjustPreviewAspect();
        imageView.setImage(bitmap);
        filterNames = getResources().getStringArray(R.array.imagefilter);
        // The adapter pairs names and preview drawables by position.
        filterAdapter = new ImageFilterAdapter(this, handler, filterNames, FILTER_PREVIEWS);
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void adjustPreviewAspect() {
        Point point = ScreenUtils.getScreenSize(this);
        // Screen width over height: for a 1080 by 1920 screen this is 0.5625, so a measured height
        // of 1600 gives a preview 900 wide, matching the screen's shape.
        final float aspectRatio = (float) point.x / point.y;
        // The listener stays registered and returns true, so the width is recomputed from the
        // height before every draw.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int measuredHeight = imageView.getMeasuredHeight();
                int measuredWidth = (int) (measuredHeight * aspectRatio);
                // This cast requires the view's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.height = measuredHeight;
                layoutParams.width = measuredWidth;
                imageView.setLayoutParams(layoutParams);
                return true;
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1: {
                    int filterType = message.arg1;
                    FilterBase filter = FilterPool.getFilter(ImageFilterActivity.this, filterType);
                    // A null lookup leaves the current filter in place.
                    if (filter != null) {
                        imageView.setFilter(filter);
                    }
                }
                break;
            }
        }
    };

    /**
     * Preview images, one for each filter position in the horizontal list.
     */
    private static int[] FILTER_PREVIEWS = {
            R.drawable.filter_image_00, R.drawable.filter_image_01, R.drawable.filter_image_02,
            R.drawable.filter_image_03, R.drawable.filter_image_04, R.drawable.filter_image_05,
            R.drawable.filter_image_06, R.drawable.filter_image_07, R.drawable.filter_image_08,
            R.drawable.filter_image_09, R.drawable.filter_image_10, R.drawable.filter_image_11,
            R.drawable.filter_image_12
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    void saveFilteredImage() {
        BufferedOutputStream stream = null;
        try {
            File imageFile = new File(imagePath);
            String imageFilepath = imageFile.getAbsolutePath();
            // Captures what the view renders, so the saved image includes the applied filter.
            Bitmap imageBitmap = imageView.capture();
            File tmpFile = new File(imageFilepath + ".tmp");
            stream = new BufferedOutputStream(new FileOutputStream(tmpFile));
            // JPEG at quality 100. The bitmap is recycled right after compressing, so it must not
            // be used past this point.
            boolean written = imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageBitmap.recycle();
            stream.close();
            // Cleared so the finally block does not close the stream a second time.
            stream = null;
            if (!written) {
                throw new IOException("compress failed");
            }
            if (imageFile.exists()) {
                // The old file is removed only once the capture is fully written beside it,
                // which then takes its place at the same path.
                DisplayUtils.deleteRecursively(imageFile);
            }
            if (!tmpFile.renameTo(imageFile)) {
                throw new IOException("rename failed");
            }

            // FROM_EDITOR reopens the editor flagged FROM_RESULT, and 0 hands the path back to the
            // caller and finishes. Any other value, FROM_RESULT included, only saves.
            if(fromSource == FROM_EDITOR){
                Intent intent = new Intent(this, MainEditorActivity.class);
                intent.putExtra("from", FROM_RESULT);
                startActivity(intent);
            } else if(fromSource == 0){
                Intent intent = new Intent();
                // This absolute path now holds the filtered image.
                intent.putExtra("path", imageFilepath);
                setResult(RESULT_OK, intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View actionView = item.getActionView();
        if (actionView != null) {
            TextView text = (TextView) actionView.findViewById(R.id.toolbar_option);
            text.setCompoundDrawables(null, null, null, null);
            text.setText(R.string.filter_sure);
            // Taps on a custom action view go to its own listener rather than
            // onOptionsItemSelected, so saving is wired up here.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveFilteredImage();
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                discardAndExit();
                handled = true;
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and home both delete the temporary background folder before closing, and neither
        // one saves the filtered image.
        discardAndExit();
    }

    private void discardAndExit() {
        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
        finish();
    }
}
