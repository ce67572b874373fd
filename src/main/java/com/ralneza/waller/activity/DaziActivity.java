/*
 * Builds a text image: the user picks a style from a horizontal list fetched over the network,
 * types 1 to 30 characters, and the style's background image is downloaded and the text drawn onto
 * it. The style list and the image are both fetched on the application executor, and results reach
 * the main thread only through handler messages. The required order is: styles load, a style is
 * selected, confirm downloads the image, MSG_IMAGE_READY renders the preview, then the toolbar
 * action saves it and opens PublishActivity. The chosen style object is shared state: the layout
 * routines change its per-line counts and sizes while fitting text and reset them afterwards.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.DaziTypeAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.DaziTypeInfo;
import com.ralneza.waller.net.DaziTypeRequest;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DaziActivity extends BaseAppCompatActivity implements View.OnClickListener, DaziTypeAdapter.OnItemSelectedListener {
    /**
     * Extra key for the Intent to PublishActivity; its value is a list holding only the one saved
     * file path.
     */
    public static final String SELECT_RESULT_EXTRA = "select_result";

    private RecyclerView styleList;
    private EditText inputText;
    private Button confirmButton;
    private ImageView resultImage;

    private View waitView;

    /**
     * Codes posted from worker threads to the handler; each names one outcome of the style fetch
     * or the image download.
     */
    private static final int MSG_STYLES_LOADED = 1;
    private static final int MSG_STYLE_LOAD_FAILED = 2;
    private static final int MSG_IMAGE_READY = 3;
    private static final int MSG_IMAGE_FAILED = 4;

    /**
     * Replaced whole on a worker thread by the request result, so it is null after a failed fetch;
     * the adapter is built from it only on success.
     */
    private ArrayList<DaziTypeInfo> styles = new ArrayList<>();
    /**
     * Stays -1 until onItemSelected runs, and while it is -1 the confirm button refuses to render.
     */
    private int selectedIndex = -1;
    /**
     * Holds the same object stored in styles, so changes that the layout routines make to its
     * counts and sizes persist until they reset them.
     */
    private DaziTypeInfo selectedStyle = new DaziTypeInfo();
    private String text;
    /**
     * Copied from the chosen style when confirm is pressed, then used to size the result bitmap.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * The downloaded background; resultBitmap is the composite shown and saved. saveBitmap
     * recycles and nulls both.
     */
    private Bitmap bitmap;
    private Bitmap resultBitmap;
    private Canvas canvas;
    private Paint paint;
    private float textSize;

    /**
     * Empty means no file was written; the toolbar action checks this after each save.
     */
    private String savedPath = "";

    /**
     * A Handler built with no Looper argument binds to the thread that creates it, which is the
     * main thread for an activity field, so view updates here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STYLES_LOADED:
                    // The listener is attached so that taps on list items reach onItemSelected;
                    // until this message arrives no style can be chosen.
                    DaziTypeAdapter adapter = new DaziTypeAdapter(DaziActivity.this, styles);
                    styleList.setAdapter(adapter);
                    adapter.setListener(DaziActivity.this);
                    break;

                case MSG_STYLE_LOAD_FAILED:
                    waitView.setVisibility(View.GONE);
                    showToast(R.string.dazi_style_get_failed);
                    break;

                // renderPreview runs here rather than on the worker because it sets the ImageView.
                case MSG_IMAGE_READY:
                    waitView.setVisibility(View.GONE);
                    renderPreview();
                    break;

                case MSG_IMAGE_FAILED:
                    waitView.setVisibility(View.GONE);
                    showToast(R.string.dazi_image_create_failed);

                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_da_zi;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The views are looked up here, and initListeners and onViewsReady dereference these
        // fields, so this must run before them.
        initToolbar( getString(R.string.dazi_activity_title));

        styleList = (RecyclerView) findViewById(R.id.dazi_style);
        inputText = (EditText) findViewById(R.id.dazi_input_data);
        confirmButton = (Button) findViewById(R.id.dazi_confirm);
        resultImage = (ImageView) findViewById(R.id.dazi_image_result);
        waitView = findViewById(R.id.dazi_wait);
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        styleList.setHasFixedSize(true);
        styleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts the style fetch as soon as the list is set up.
        execute2();
    }

    /**
     * Checks connectivity, then fetches the styles on the executor. With no network it only shows
     * a toast and does not retry.
     */
    private void execute2() {
        if (NetworkUtils.isAnyNetworkConnected(DaziActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    DaziTypeRequest daziTypeRequest = new DaziTypeRequest(DaziActivity.this);
                    // The assignment happens on the worker thread; the handler reads styles later
                    // on the main thread.
                    styles = daziTypeRequest.getDaziTypes();
                    if (styles != null) {
                        handler.sendEmptyMessage(MSG_STYLES_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_STYLE_LOAD_FAILED);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Issues a GET with a 6000 ms read timeout, reads the whole body, decodes it and posts
     * MSG_IMAGE_READY or MSG_IMAGE_FAILED. Without a network it only shows a toast, and the wait
     * view shown by onClick stays visible.
     */
    private void loadImage(final String url) {
        if (NetworkUtils.isAnyNetworkConnected(DaziActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url2 = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setReadTimeout(6000);

                        // Only a 200 response is decoded; other codes post the failure message.
                        // Exceptions are logged and also post the failure message.
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            byte[] b = readStream(inputStream);
                            int dataLen = b.length;
                            // decodeByteArray returns null for data it cannot decode, including an
                            // empty body, and that null leads to the failure message.
                            Bitmap decoded = BitmapFactory.decodeByteArray(b, 0, dataLen);
                            // The bitmap field is replaced only on a successful decode, so a
                            // failed decode leaves the earlier image in place and nothing is
                            // rendered.
                            if (decoded != null) bitmap = decoded;
                            handler.sendEmptyMessage(decoded != null ? MSG_IMAGE_READY : MSG_IMAGE_FAILED);
                            inputStream.close();
                        } else {
                            handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Copies the stream into memory through a 1024-byte buffer until read returns -1. For example,
     * a 2500-byte body could arrive as reads of 1024, 1024 and 452 bytes. It closes both streams
     * and returns the collected bytes, a zero-length array for an empty stream.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the menu item with a custom action view that shows the done text with its
        // compound drawables cleared.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem menuItem = menu.findItem(R.id.right_top_menu);
        menuItem.setActionView(R.layout.toolbar_menu_view);

        View actionView = menuItem.getActionView();
        if (actionView != null) {
            TextView optionText = (TextView) actionView.findViewById(R.id.toolbar_option);
            optionText.setCompoundDrawables(null, null, null, null);
            optionText.setText(R.string.mis_action_done);

            // Saves only when a preview exists. saveBitmap nulls resultBitmap, so a second tap
            // shows the not-created toast until confirm renders again.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (resultBitmap != null) {
                        saveBitmap(resultBitmap);
                        // saveBitmap resets savedPath to empty before writing, so a path left from
                        // an earlier save cannot pass this check.
                        if (savedPath.isEmpty()) {
                            Toast.makeText(DaziActivity.this, R.string.dazi_image_create_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<String> list = new ArrayList<>();
                        list.add(savedPath);
                        Intent intent = new Intent(DaziActivity.this, PublishActivity.class);
                        intent.putStringArrayListExtra(SELECT_RESULT_EXTRA, list);
                        // The publish type is passed as 0 alongside the single-path list.
                        intent.putExtra("publish_type", 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(DaziActivity.this, R.string.dazi_no_create, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Confirm requires a selected style and text of 1 to 30 characters. A 31-character text
        // gets the length reminder and an empty one gets the input reminder; only valid input
        // shows the wait view and starts the download.
        switch (view.getId()) {
            case R.id.dazi_confirm:
                if (selectedIndex == -1) {
                    Toast.makeText(this, R.string.dazi_no_style, Toast.LENGTH_SHORT).show();
                } else {
                    text = inputText.getText().toString();
                    if (text.length() > 30) {
                        Toast.makeText(this, R.string.dazi_text_length_reminder, Toast.LENGTH_SHORT).show();
                    } else if (text.isEmpty()) {
                        Toast.makeText(this, R.string.dazi_input_reminder, Toast.LENGTH_SHORT).show();
                    } else {
                        waitView.setVisibility(View.VISIBLE);
                        // The canvas size is captured here, before the download, so the bitmap
                        // takes the dimensions of the style chosen at confirm time.
                        canvasWidth = selectedStyle.width;
                        canvasHeight = selectedStyle.height;
                        loadImage(selectedStyle.url);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int position) {
        selectedIndex = position;
        selectedStyle = styles.get(position);
    }

    /**
     * Creates an ARGB_8888 bitmap of the captured size, stretches the whole downloaded image onto
     * it, then sets up a bold paint in the style's colour at its one-line size and picks a
     * single-line or multi-line layout.
     */
    private void renderPreview() {
        /** 开始背景图片绘制 */
        resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);

        /** 开启抗锯齿 */
        Paint paintSnap = new Paint();
        paintSnap.setDither(true);
        paintSnap.setFilterBitmap(true);

        // The full source rectangle maps to the full canvas, so each axis scales on its own; a
        // 400x200 image on an 800x400 canvas is doubled both ways.
        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectDst = new Rect(0, 0, canvasWidth, canvasHeight);
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paintSnap);

        /** 开始文字绘制 */
        textSize = selectedStyle.oneLineInitSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(selectedStyle.textColor);

        // For short text, oneLineStrNum is set to the single-line limit so that the next check
        // picks a single line; with a limit of 6, a 5-character text is drawn on one line.
        if (text.length() <= selectedStyle.SINGLE_LINE_STR_LENGTH) {
            selectedStyle.oneLineStrNum = selectedStyle.SINGLE_LINE_STR_LENGTH;
        }

        /** 如果在字数小于一行限制的字数内，直接一行显示 */
        if (text.length() <= selectedStyle.oneLineStrNum) {
            drawSingleLine();
        } else {
            drawTwoLines();
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Shows the composite, which the toolbar action later saves.
        resultImage.setImageBitmap(resultBitmap);

    }

    /**
     * Centres the text box vertically: half the canvas height, minus half of (bottom - ascent),
     * minus ascent, which is negative, plus yOneLineOffset. With height 400, ascent -40 and bottom
     * 10 that gives 200 - 25 + 40 = 215 before the offset.
     */
    private void drawSingleLine() {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline = selectedStyle.yOneLineOffset + canvasHeight / 2 - (fontMetricsInt.bottom - fontMetricsInt.ascent) / 2 - fontMetricsInt.ascent;
        float charWidth = paint.measureText(text) / text.length();
        for (int i = 0; i < text.length(); i++) {
            // Characters are placed one by one at the average width plus hSpace; with xOffset 20,
            // width 30 and hSpace 4, the character at index 2 starts at x 88.
            canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + i * charWidth + selectedStyle.hSpace * i, baseline, paint);
        }
    }

    /**
     * Finds how many characters fit per line by estimating the line width as size times characters
     * plus the gaps, using the one-line size when the text is just one over the single-line limit.
     * While that width fits in canvasWidth - xOffset - rightMargin, it adds a character per line
     * and recurses.
     */
    private void drawTwoLines() {
        float lineWidth;
        if (text.length() == selectedStyle.SINGLE_LINE_STR_LENGTH + 1) {
            lineWidth = selectedStyle.oneLineInitSize * selectedStyle.oneLineStrNum + (selectedStyle.oneLineStrNum - 1) * selectedStyle.hSpace;
        } else {
            lineWidth = selectedStyle.twoLineInitSize * selectedStyle.oneLineStrNum +
                    (selectedStyle.oneLineStrNum - 1) * selectedStyle.hSpace;
        }
        // Example: size 40, 6 characters and hSpace 4 give 240 + 20 = 260, which is under 800 - 20
        // - 20 = 760, so it tries 7 characters per line.
        if (lineWidth < canvasWidth - selectedStyle.xOffset - selectedStyle.rightMargin) {
            /** 两排仍然没有超出画布边界，则继续尝试更多样式 */
            selectedStyle.oneLineStrNum = selectedStyle.oneLineStrNum + 1;
            drawTwoLines();
        } else {
            /** 两排已经超出画布边界 */
            if (text.length() > selectedStyle.oneLineStrNum * 2) {
                selectedStyle.oneLineStrNum = selectedStyle.oneLineStrNum + 1;
                selectedStyle.twoLineInitSize = (canvasWidth - selectedStyle.xOffset - selectedStyle.rightMargin -
                        (selectedStyle.oneLineStrNum - 1) * selectedStyle.hSpace) / selectedStyle.oneLineStrNum;
                // Once the two-line size drops to twoLineEndSize or below, the layout switches to
                // three lines at the default two-line size.
                if (selectedStyle.twoLineInitSize <= selectedStyle.twoLineEndSize) {
                    selectedStyle.twoLineInitSize = selectedStyle.twoLineDefaultSize;
                    drawThreeLines();
                } else {
                    drawTwoLines();
                }
            } else {
                // Draws at the fitted two-line size. baseline1 centres a text that fills exactly
                // one line, baseline2 is the top row measured from yMultiLineOffset, and baseline4
                // sits one character width plus vSpace lower.
                textSize = selectedStyle.twoLineInitSize;
                paint.setTextSize(textSize);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                float charWidth = paint.measureText(text) / text.length();
                int baseline1 = selectedStyle.yOneLineOffset + canvasHeight / 2 - (fontMetricsInt.bottom - fontMetricsInt.ascent) / 2 - fontMetricsInt.ascent;
                int baseline2 = selectedStyle.yMultiLineOffset - fontMetricsInt.top - fontMetricsInt.descent;
                int baseline3 = selectedStyle.yMultiLineOffset - fontMetricsInt.top - fontMetricsInt.descent + (int) charWidth;
                int baseline4 = baseline3 + selectedStyle.vSpace;
                for (int i = 0; i < text.length(); i++) {
                    if (text.length() == selectedStyle.oneLineStrNum) {
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + i * charWidth + selectedStyle.hSpace * i, baseline1, paint);
                    } else if (i < selectedStyle.oneLineStrNum) {
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + i * charWidth + selectedStyle.hSpace * i, baseline2, paint);
                    } else {
                        // Second-row characters restart at xOffset by subtracting the per-line
                        // count from the index; with 8 per line, index 10 lands in column 2.
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + (i - selectedStyle.oneLineStrNum) * charWidth + (i - selectedStyle.oneLineStrNum) * selectedStyle.hSpace, baseline4, paint);
                    }
                }
                /** 重置参数 */
                selectedStyle.oneLineStrNum = selectedStyle.SINGLE_LINE_STR_LENGTH;
                selectedStyle.twoLineInitSize = selectedStyle.twoLineDefaultSize;
            }
        }
    }

    /**
     * Uses the same widening as the two-line layout with threeLineInitSize. When text is longer
     * than three full lines it adds a character per line and scales the size by 0.8, so 50 becomes
     * 40, then recurses.
     */
    private void drawThreeLines() {
        float lineWidth = selectedStyle.threeLineInitSize * selectedStyle.oneLineStrNum +
                (selectedStyle.oneLineStrNum - 1) * selectedStyle.hSpace;
        if (lineWidth < canvasWidth - selectedStyle.xOffset - selectedStyle.rightMargin) {
            /** 三排仍然没有超出画布边界，则继续尝试更多样式 */
            selectedStyle.oneLineStrNum = selectedStyle.oneLineStrNum + 1;
            drawThreeLines();
        } else {
            if (text.length() > selectedStyle.oneLineStrNum * 3) {
                selectedStyle.oneLineStrNum = selectedStyle.oneLineStrNum + 1;
                selectedStyle.threeLineInitSize = (float) (selectedStyle.threeLineInitSize * 0.8);
                drawThreeLines();
            } else {
                textSize = selectedStyle.threeLineInitSize;
                paint.setTextSize(textSize);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                // Row 0 uses this baseline, row 1 adds charWidth + vSpace and row 2 adds twice
                // that; with charWidth 30 and vSpace 6, rows sit 36 and 72 pixels lower.
                int baseline = selectedStyle.yMultiLineOffset - fontMetricsInt.top - fontMetricsInt.descent;
                float charWidth = paint.measureText(text) / text.length();
                for (int i = 0; i < text.length(); i++) {
                    if (i < selectedStyle.oneLineStrNum) {
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + i * charWidth + selectedStyle.hSpace * i, baseline, paint);
                    } else if (i < selectedStyle.oneLineStrNum * 2) {
                        baseline = selectedStyle.yMultiLineOffset - fontMetricsInt.top - fontMetricsInt.descent + (int) charWidth + selectedStyle.vSpace;
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + (i - selectedStyle.oneLineStrNum) * charWidth + (i - selectedStyle.oneLineStrNum) * selectedStyle.hSpace, baseline, paint);
                    } else {
                        baseline = (int) (selectedStyle.yMultiLineOffset - fontMetricsInt.top - fontMetricsInt.descent + 2 * (charWidth + selectedStyle.vSpace));
                        canvas.drawText("" + text.charAt(i), selectedStyle.xOffset + (i - selectedStyle.oneLineStrNum * 2) * charWidth + (i - selectedStyle.oneLineStrNum * 2) * selectedStyle.hSpace, baseline, paint);
                    }

                }
                /** 重置参数 */
                selectedStyle.oneLineStrNum = selectedStyle.SINGLE_LINE_STR_LENGTH;
                selectedStyle.threeLineInitSize = selectedStyle.threeLineDefaultSize;
            }
        }
    }

    /**
     * Creates the DAZI_DIR directory if needed and names the file from the current time to the
     * second. It encodes the bitmap as PNG, where the quality argument has no effect, and records
     * the path once compress has been called.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = new File(MagicFingerResources.DAZI_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has only second resolution, so two saves within the same second write to the
        // same file.
        String name = simpleDateFormat.format(System.currentTimeMillis());
        file = new File(MagicFingerResources.DAZI_DIR + name + ".jpg");
        savedPath = "";

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // savedPath is set only after compress is called; if the stream cannot be opened it
            // stays empty.
            savedPath = file.getPath();
            // Registers the file with the media scanner, then clears the ImageView before
            // recycling both bitmaps so the view never draws a recycled bitmap; a new render is
            // needed before the next save.
            DisplayUtils.scanMediaFile(DaziActivity.this, savedPath);
            resultImage.setImageDrawable(null);
            resultBitmap.recycle();
            this.bitmap.recycle();
            resultBitmap = null;
            this.bitmap = null;
            // Flush and close come after the recycling; compress has already written the data to
            // the stream.
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
