/*
 * Lets the user crop a picture from a file path to the screen's aspect ratio, rotate or mirror it,
 * then hands the result to ImageFilterActivity and relays that screen's chosen path back to its
 * own caller. initViews checks the path, onViewsReady decodes a screen-sized bitmap into the crop
 * view, the toolbar crop action writes the cropped image to a temporary JPEG and opens the filter
 * screen, and onActivityResult passes the filter result on.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropPictureActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = CropPictureActivity.class.getSimpleName();
    private static final int ROTATION_DEGREES = 90;
    /**
     * Request code for the filter screen; its result is relayed only for this code.
     */
    private static final int REQUEST_CODE_FILTER = 1;
    /**
     * Decoded source picture, held here and recycled in onDestroy.
     */
    private Bitmap bitmap = null;

    private String imagePath;
    private CropImageView cropImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initViews() {
        Intent _intent = getIntent();
        imagePath = _intent.getStringExtra("picUri");
        // Finishes when the picUri extra is empty or names a file that does not exist; only the
        // missing-file case shows a toast.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else if (!new File(imagePath).exists()) {
            showToast(R.string.hint_load_picture_failed);
            finish();
        }
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.action_bar_crop));
        cropImageView = findViewById(R.id.cropImageView);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.cropImageView).setOnClickListener(this);
        findViewById(R.id.ninetyDegreen).setOnClickListener(this);
        findViewById(R.id.verticalRotate).setOnClickListener(this);
        findViewById(R.id.horizontalRotate).setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        try {
            Point _size = ScreenUtils.getScreenSize(this);
            // Decoding is scaled to the screen size; any exception leaves bitmap null, which the
            // check below treats as a load failure.
            bitmap = BitmapUtils.decodeScaledToFit(imagePath, _size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            Log.e(TAG, " ******** bitmap is null !");
            showToast(R.string.hint_load_picture_failed);
            finish();
        } else {
            DebugLog.logInfo("************bitmap=" + bitmap.getWidth() + ", " + bitmap.getHeight());
            Point p = ScreenUtils.getScreenSize(this);
            // The crop frame is fixed to the screen's ratio, e.g. a 1080 by 1920 screen gives a
            // 9:16 frame.
            cropImageView.setAspectRatio(p.x, p.y);
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("CropPage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps recycle from running on a bitmap that is already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks on the crop view itself are registered but do nothing.
            case R.id.cropImageView:
                break;
            case R.id.ninetyDegreen:
                trackClick("CropPageEvents", "90Plus");
                cropImageView.rotateImage(ROTATION_DEGREES);
                break;
            case R.id.verticalRotate:
                trackClick("CropPageEvents", "Verticle");
                // Scale (1, -1) negates y, mirroring top to bottom; the (-1, 1) below negates x,
                // mirroring left to right.
                flipImage(1f, -1f);
                break;
            case R.id.horizontalRotate:
                trackClick("CropPageEvents", "Horizontal");
                flipImage(-1f, 1f);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors the picture now shown (rotations included) with the given scale signs, then shows
     * the mirrored copy; like rotateImage, this resets the crop frame. CropImageView has no flip.
     */
    private void flipImage(float scaleX, float scaleY) {
        ImageView shown = cropImageView.findViewById(R.id.ImageView_image);
        // Reads the bitmap currently displayed, so earlier rotations and flips carry over; the
        // cast needs the drawable to be a BitmapDrawable.
        Bitmap current = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        cropImageView.setImageBitmap(Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true));
    }

    /**
     * Writes the cropped image to a file in TMP_BG_DIR, named from the current time to the second,
     * then opens the filter screen on it.
     */
    private void execute2() {
        Bitmap bitmap = cropImageView.getCroppedImage();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = format.format(new Date()) + ".gpj";
        File file = new File(MagicFingerResources.TMP_BG_DIR + File.separator + str);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        if (bitmap != null) {
            FileOutputStream fileOutput = null;
            boolean written = false;
            try {
                fileOutput = new FileOutputStream(file);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutput);
                // The cropped bitmap is recycled right after compressing, since from here on only
                // the file is used.
                bitmap.recycle();
                fileOutput.close();
                fileOutput = null;
                written = compressed;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // A failed write shows a toast and returns before the filter screen opens, leaving the
            // source file in place.
            if (!written) {
                showToast(R.string.hint_load_picture_failed);
                return;
            }
        }

        File sourceFile = new File(imagePath);
        // The shared background.jpg source is deleted once its crop has been written.
        if (sourceFile.getAbsolutePath().equals(MagicFingerResources.SHARED_DIR + "/background.jpg")) {
            sourceFile.delete();
        }

        // The filter screen receives the new file's path under image-path.
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("image-path", file.toString());
        intent.putExtra("from", 0);
        startActivityForResult(intent, REQUEST_CODE_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful filter result is forwarded: its path extra becomes this activity's
        // result and the crop screen closes, while a cancel leaves the user on the crop screen.
        if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", data.getStringExtra("path"));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This toolbar action, labelled with the crop string, is the only trigger for saving the
        // crop.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View _optionLayout = item.getActionView();
        if (_optionLayout != null) {
            TextView _optionTV = _optionLayout.findViewById(R.id.toolbar_option);
            _optionTV.setText(R.string.action_bar_crop);
            _optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("CropPageEvents", "Crop");
                    execute2();
                }
            });
        }
        return true;
    }
}
