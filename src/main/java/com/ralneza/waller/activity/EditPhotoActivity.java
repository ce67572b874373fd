/*
 * Shows the photos found in MagicFingerResources.SHARED_DIR as swipeable pages. Pages can be
 * copied, deleted or added, and text can be styled through a font and colour panel. When done,
 * every page is written back as JPEG data. Three index-aligned lists (bitmaps, editors,
 * pageViews), together with pageCount and currentPage, hold the shared page state; each copy, add
 * or delete edits them together, installs a new pager adapter and returns to the first page. The
 * font and colour adapters and each d are built with the one handler and a message code, and the
 * handler's cases apply colour and font choices to the editor at currentPage or refresh the panel.
 * Adding a photo goes through a storage permission request, the gallery picker and a crop step,
 * and the toolbar done action saves all pages in order before finishing.
 */
package com.ralneza.waller.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.a.c;
import com.aviary.android.feather.sdk.a.d;
import com.aviary.android.feather.sdk.internal.services.e;
import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.FontAdapter;
import com.ralneza.waller.adapter.TextColorAdapter;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.ImageUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.ConfirmDialog;
import com.ralneza.waller.view.EditPhotoViewPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EditPhotoActivity extends BaseAppCompatActivity
        implements View.OnClickListener, e {
    /**
     * Message codes read by handler. MSG_SET_FONT, MSG_SET_COLOR and MSG_SHOW_PANEL are given to
     * the font adapter, the colour adapter and every d when they are built, so these values must
     * stay distinct and match the cases below.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_SYNC_SESSION = 9;
    private static final int MSG_SET_COLOR = 10;
    private static final int MSG_SET_FONT = 11;
    private static final int MSG_SHOW_PANEL = 12;
    private static final int MSG_HIDE_PANEL = 13;
    /**
     * Request code for the gallery pick started in pickImage and matched in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    // 图片路径
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Parallel to editors and pageViews: index i in all three lists is the same page. pageCount is
     * kept equal to their size by hand in every branch that adds or removes a page.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<c> editors = new ArrayList<c>();
    // 总页数与现页数及图片页面集合
    private int pageCount;
    /**
     * Index of the page shown in the pager. PageChangeListener sets it, and it is reset to 0
     * whenever the adapter is replaced. Text edits, copy and delete all act on the page at this
     * index.
     */
    private int currentPage;
    private ArrayList<View> pageViews;
    // 切换区视图
    private EditPhotoViewPage viewPager;
    private Button pageCountButton;
    // 编辑区视图
    private TextView copyButton;
    private TextView textButton;
    private TextView deleteButton;
    private TextView addButton;
    // 文字设置区视图
    private RelativeLayout textSettingLayout;
    private RelativeLayout waitLayout;
    private ImageView fontSettingButton;
    private ImageView colorSettingButton;
    private Button doneButton;
    // 字体与颜色列表
    private ListView fontList;
    private GridView colorList;
    private TextColorAdapter colorAdapter;
    private HorizontalScrollView colorScroll;

    // 默认文字颜色与字体
    private int textColor = Color.BLACK;
    /**
     * Style last chosen in the text panel. New pages get it when they are created, and the panel's
     * done button pushes it to every page.
     */
    private Typeface typeface = Typeface.SANS_SERIF;
    private boolean modified = false; // 标记是否编辑图片，如果编辑图片，退出时提示退出
    /**
     * Set by saveEditorImages or closeQuietly when a write or close throws. The done action clears
     * it before saving and stays on screen if it is set afterwards.
     */
    private boolean saveFailed = false;

    // 根据不同消息更新UI
    private Handler handler = new Handler() {
        // The handler is built with the no-argument Handler constructor, so its messages run on
        // the looper of the thread that creates the activity. That lets every case below touch
        // views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reached only from the toolbar done action, after every page saved without
                // failure. The resume preference is set before the activity finishes.
                case MSG_FINISH: {
                    waitLayout.setVisibility(View.GONE);
                    AppPreferences.setDiyResume(EditPhotoActivity.this, true);
                    finish();
                }
                break;
                // Posted 250 ms after the text button is pressed. It re-applies textColor to the
                // current editor, then uses G() as the colour to highlight and H() as the font row
                // to check, so the panel reflects that page.
                case MSG_SYNC_SESSION: {
                    c editor = editors.get(currentPage);
                    ((d) editor).b(textColor);

                    int overlayTextColor = ((d) editor).G();
                    int fontPosition = ((d) editor).H();

                    fontList.setItemChecked(fontPosition, true);
                    colorAdapter.select(overlayTextColor);
                }
                break;
                // arg1 carries the chosen colour and arg2 its grid position. Both are applied only
                // to the page at currentPage, while textColor is remembered for pages created
                // later.
                case MSG_SET_COLOR: {
                    textColor = msg.arg1;
                    int position = msg.arg2;

                    c editor = editors.get(currentPage);
                    ((d) editor).b(textColor);
                    ((d) editor).c(position);
                }
                break;
                // obj carries the Typeface and arg1 its row in the font list. As with colour, only
                // the page at currentPage changes.
                case MSG_SET_FONT: {
                    typeface = (Typeface) msg.obj;
                    int position = msg.arg1;

                    c editor = editors.get(currentPage);
                    ((d) editor).a(typeface);
                    ((d) editor).d(position);
                }
                break;
                // arg1 is a colour and arg2 a font row. The panel controls are synced first. The
                // panel is opened only if it is not already showing, so a repeat message does not
                // switch back to the colour tab.
                case MSG_SHOW_PANEL: {
                    int color = msg.arg1;
                    int position = msg.arg2;

                    fontList.setItemChecked(position, true);
                    colorAdapter.select(color);

                    if (!textSettingLayout.isShown()) {
                        showTextPanel();
                    }
                }
                break;
                // Same three steps that onBackPressed and the home button use to leave the text
                // panel.
                case MSG_HIDE_PANEL: {
                    hideTextPanel();
                    pageCountButton.setVisibility(View.VISIBLE); // 显示切换图片页数
                    viewPager.setScanScroll(true); // 切换区域可正常滑动
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initViews() {
        //做空处理
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_editor_photo));
        waitLayout = (RelativeLayout) this
                .findViewById(R.id.wait_layout); // 等待进度条
        pageCountButton = (Button) findViewById(R.id.number_promote); // 切换区域
        // 顶部图片编辑区域
        textSettingLayout = (RelativeLayout) findViewById(R.id.text_setting);
        copyButton = (TextView) findViewById(R.id.tv_editor_copy);
        textButton = (TextView) findViewById(R.id.tv_editor_text);
        deleteButton = (TextView) findViewById(R.id.tv_editor_delete);
        addButton = (TextView) findViewById(R.id.tv_editor_add);

        // 中间图片编辑区域
        viewPager = (EditPhotoViewPage) findViewById(R.id.viewPager);

        // 文字编辑区域
        fontSettingButton = (ImageView) findViewById(R.id.bt_font_setting);
        fontList = (ListView) findViewById(R.id.font_list);
        colorSettingButton = (ImageView) findViewById(R.id.bt_color_setting);
        colorList = (GridView) findViewById(R.id.color_list);
        colorScroll = (HorizontalScrollView) findViewById(R.id.color_hrizontal);
        doneButton = (Button) findViewById(R.id.bt_done_setting);
        doneButton.setVisibility(View.GONE); // 将doneBtn设为隐藏，只有当文字编辑时才会显示
    }

    @Override
    protected void initListeners() {
        copyButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        colorSettingButton.setOnClickListener(this);
        fontSettingButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /**
     * Builds all page state. Paths are read first, then bitmaps, so pageCount counts only the
     * files that decoded, which can be fewer than the paths found.
     */
    @Override
    protected void onViewsReady() {
        loadPhotoPaths(); // 从目录读取图片地址
        currentPage = 0; // 设置处于第一页
        loadBitmaps(); // 根据路径加载Bitmap对象
        pageCount = bitmaps.size();

        pageViews = new ArrayList<View>();
        // For each bitmap, the loop inflates a root_layout page and creates a d tied to handler
        // and MSG_SHOW_PANEL. It adds the returned view at full size (-1 is MATCH_PARENT), then
        // loads the bitmap and applies the default typeface and colour. The copy and crop branches
        // repeat this sequence, and editors and pageViews must be appended in this same order to
        // stay aligned with bitmaps.
        for (int i = 0; i < bitmaps.size(); i++) {
            // 将初始化页面保存在View对象上
            ViewGroup page = (ViewGroup) LinearLayout.inflate(this,
                    R.layout.root_layout, null);
            c editor = new d(
                    this, this.getResources(), handler, MSG_SHOW_PANEL);
            View view = ((d) editor).a(LayoutInflater.from(this));
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            editors.add(editor);
            page.addView(view);
            // 将某张图片加载到imageview上面
            editor.a(bitmaps.get(i), null);
            pageViews.add(page);
            // 加入文字
            ((d) editor).a(typeface, textColor);
        }
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Labels are 1-based: currentPage 0 with 3 pages shows "1 of 3".
        pageCountButton.setText((currentPage + 1) + " of " + pageCount); // 设置切换图片页数

        // 初始化字体设置: 所谓的字体是一种String
        String[] fonts = this.getResources().getStringArray(
                R.array.aviary_text_fill_font);
        FontAdapter fontAdapter = new FontAdapter(this, fonts,
                handler, MSG_SET_FONT);
        fontList.setAdapter(fontAdapter);
        // Row 0 is checked up front so a font is highlighted before any page has been synced.
        fontList.setItemChecked(0, true);

        // 初始化字体颜色
        int[] colors = getResources().getIntArray(
                R.array.aviary_text_fill_colors);
        float density = this.getResources().getDisplayMetrics().density;
        // The grid is one row with one column per colour. For example, 10 colours at density 2
        // give a 1500 px wide grid with 148 px columns: 10 × 148 plus 9 gaps of 2 px is 1498 px,
        // which fits inside the scroll view.
        int gridViewWidth = (int) (colors.length * 75 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        colorList.setLayoutParams(params);
        colorList.setColumnWidth((int) (74 * density));
        colorList.setHorizontalSpacing(2);
        colorList.setStretchMode(GridView.NO_STRETCH);
        colorList.setNumColumns(colors.length);
        colorAdapter = new TextColorAdapter(this, colors,
                handler, MSG_SET_COLOR);
        colorList.setAdapter(colorAdapter);

        // 根据页数是否为1或6来设置Copy和Delete按钮颜色及状态---针对有<=6张图片的初始化操作
        if (pageCount == 1) {
            // Only the counts 1 and 6 are handled here; any other count, including 0 when nothing
            // decoded, leaves the three buttons as the layout defines them.
            this.updateToolbarButtons(R.id.tv_editor_delete, pageCount); // 不能删除最后一张
        } else if (pageCount == 6) { // 6张图片,不能再copy了
            this.updateToolbarButtons(R.id.tv_editor_copy, pageCount);
            this.updateToolbarButtons(R.id.tv_editor_add, pageCount);
        }
    }

    /**
     * 根据路径加载Bitmap
     */
    private void loadBitmaps() {
        Point screenSize = ScreenUtils.getScreenSize(this);
        if (photoPaths.size() > 0) {
            for (String photoPath : photoPaths) {
                Bitmap bitmap = BitmapUtils.decodeScaledToFit(photoPath,
                        screenSize);
                // Each file is decoded scaled to the screen size. Files that yield null are
                // skipped, so bitmaps may be shorter than photoPaths.
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
    }

    /**
     * 读取所选图片路径
     */
    private int loadPhotoPaths() {
        // Keeps names ending in .jpg or .gpj; .gpj is the extension saveEditorImages writes. A
        // missing or unreadable directory gives null and so no paths. listFiles does not promise
        // any order, so page order after a reload is not tied to the saved index.
        File[] files = new File(MagicFingerResources.SHARED_DIR)
                .listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.toString().endsWith(".jpg")
                        || f.toString().endsWith(".gpj"))
                    photoPaths.add(f.toString());
            }
        }
        // Returns the number of paths in the list, including any added before this call.
        return photoPaths.size();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        // 在toolbar添加done按钮
        MenuItem doneItem = menu.findItem(R.id.right_top_menu);
        // The done action is a custom action view, so its click is handled by the listener below
        // and never reaches onOptionsItemSelected.
        doneItem.setActionView(R.layout.toolbar_menu_view);
        View doneView = doneItem.getActionView();
        if (doneView != null) {
            TextView doneText = (TextView) doneView.findViewById(R.id.toolbar_option);
            doneText.setText("");
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    waitLayout.setVisibility(View.VISIBLE);
                    saveFailed = false;
                    // Pages are saved in list order starting at index 0. This order matters
                    // because index 0 clears both output directories first; saving in any other
                    // order would delete files written earlier. E() is called on each editor
                    // before its bitmap is read.
                    int index = 0;
                    for (c editor : editors) {
                        ((d) editor).E();
                        saveEditorImages(editor, index);
                        index++;
                    }
                    // On failure the wait layout is hidden and the activity stays open. Files
                    // already written for earlier pages remain on disk.
                    if (saveFailed) {
                        waitLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Finishing goes through MSG_FINISH, so it runs on the handler after this
                    // click returns.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FINISH;
                    handler.sendMessage(msg);
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home follows the same steps as onBackPressed: first close the text panel, then
                // ask before discarding edits, otherwise clear temp files and finish.
                if (textSettingLayout.isShown()) { // 如果处于文字设置则退出该面板
                    hideTextPanel();
                    pageCountButton.setVisibility(View.VISIBLE); // 显示切换图片页数
                    viewPager.setScanScroll(true); // 切换区域可正常滑动
                } else {
                    if (modified) {
                        confirmDiscard();
                    } else {
                        // 删掉临时文件
                        clearTempFiles();
                        finish();
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //两条消息,如果点击相册出现选择对话框,选择相册后
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK
                && data != null) {
            // The picked content URI is resolved to a file path through the MediaStore DATA
            // column. A null cursor, an empty result or an absent column leaves picPath null, and
            // nothing happens.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                String picPath = null;
                try {
                    int column = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && column >= 0) {
                        picPath = cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
                if (picPath != null) {
                    Uri croppedUri = Uri.parse("file://" + picPath);
                    ImageUtils.cropImageDefault(this, croppedUri, 1);
                }
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK
                && data != null) {
            // 裁剪后的图片
            String croppedPath = data.getStringExtra("path");
            // Results with request code 1003 carry the cropped file's path in the "path" extra. If
            // that file fails to decode, no page is added.
            Bitmap bitmap = BitmapUtils.decodeScaledToFit(croppedPath,
                    ScreenUtils.getScreenSize(this));
            if (bitmap != null) {
                // Appends a page the same way onViewsReady does, keeping bitmaps, editors and
                // pageViews aligned. The new adapter plus currentPage 0 make the label read "1 of
                // N", for example "1 of 4" after adding to three pages.
                bitmaps.add(bitmap);
                // 总页数加一
                pageCount++;
                ViewGroup page = (ViewGroup) LinearLayout.inflate(this,
                        R.layout.root_layout, null);
                c editor = new d(
                        this, this.getResources(), handler, MSG_SHOW_PANEL);
                View view = ((d) editor).a(LayoutInflater.from(this));
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                editors.add(editor);
                page.addView(view);
                // 将某张图片加载到imageview上面
                editor.a(bitmap, null);
                pageViews.add(page);
                viewPager.setAdapter(new PhotoPagerAdapter());
                currentPage = 0;
                pageCountButton.setText((currentPage + 1) + " of "
                        + pageCount);
                // 加入文字
                ((d) editor).a(typeface, textColor);
            }
        }
        // Runs for every result, cancelled ones included. At 6 pages it greys copy and add, and
        // otherwise it only re-enables delete when more than one page remains.
        updateToolbarButtons(R.id.tv_editor_copy, pageCount);
        updateToolbarButtons(R.id.tv_editor_add, pageCount);
    }


    // 删除临时的.js文件
    public void clearTempFiles() {
        // Sets the resume preference first, then creates the directory if it is absent. Only files
        // ending in .js are deleted; saved .gpj and .jpg images are left in place.
        AppPreferences.setDiyResume(this, true);
        String folderPath = MagicFingerResources.SHARED_DIR;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //清除临时文件
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.toString().endsWith(".js"))
                    f.delete();
            }
        }
    }

    /**
     * 响应按钮的点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_editor_copy:
                // Copy appends the same Bitmap object as the current page rather than a duplicate,
                // so both pages share it. The new page goes to the end of the list and the pager
                // returns to the first page. For example, with 3 pages and page 2 shown, the copy
                // becomes page 4 and the label reads "1 of 4".
                if (bitmaps.size() > 0) {
                    modified = true;
                    // 复制当前图片
                    Bitmap bitmap = bitmaps.get(currentPage);
                    bitmaps.add(bitmap);
                    // 总页数加一
                    pageCount++;
                    ViewGroup page = (ViewGroup) LinearLayout.inflate(this,
                            R.layout.root_layout, null);
                    c editor = new d(
                            this, this.getResources(), handler, MSG_SHOW_PANEL);
                    View view1 = ((d) editor).a(LayoutInflater.from(this));
                    view1.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    editors.add(editor);
                    page.addView(view1);
                    // 将某张图片加载到imageview上面
                    editor.a(bitmap, null);
                    pageViews.add(page);
                    viewPager.setAdapter(new PhotoPagerAdapter());
                    currentPage = 0;
                    pageCountButton.setText((currentPage + 1) + " of "
                            + pageCount);
                    // 加入文字
                    ((d) editor).a(typeface, textColor);
                    // Greys copy and add when this copy reaches 6 pages, and re-enables delete
                    // once more than one page exists.
                    updateToolbarButtons(R.id.tv_editor_copy, pageCount);
                    updateToolbarButtons(R.id.tv_editor_add, pageCount);
                }
                break;
            case R.id.tv_editor_text:
                // Opens the panel for the current page. y() runs on that editor now, and
                // MSG_SYNC_SESSION reads its settings back 250 ms later. Swiping is disabled so
                // currentPage cannot change while the panel edits that page.
                modified = true;
                showTextPanel();
                pageCountButton.setVisibility(View.GONE); // 隐藏切换图片页数

                // 切换到文字设置界面, 把ViewPager的滑动切换图片功能禁掉
                c editor = editors.get(currentPage);
                editor.y();
                handler.sendEmptyMessageDelayed(MSG_SYNC_SESSION, 250);
                viewPager.setScanScroll(false);
                break;
            case R.id.tv_editor_add:
                // Adding goes through the storage permission request; pickImage runs only once the
                // permission is granted.
                EditPhotoPermissions.requestStoragePermissions(this);
                break;
            case R.id.tv_editor_delete:
                // Removes index currentPage from all three lists so they stay aligned, then
                // rebuilds the adapter at the first page. For example, with 4 pages and page 3
                // shown, page 3 is removed and the label reads "1 of 3". Only the delete state is
                // refreshed, and that refresh also restores copy and add if they were greyed.
                if (bitmaps.size() > 0) {
                    modified = true;
                    bitmaps.remove(currentPage);
                    editors.remove(currentPage);
                    pageCount--;
                    pageViews.remove(currentPage);
                    viewPager.setAdapter(new PhotoPagerAdapter());
                    currentPage = 0;
                    pageCountButton.setText((currentPage + 1) + " of "
                            + pageCount);
                    updateToolbarButtons(R.id.tv_editor_delete, pageCount);
                }
                break;
            case R.id.bt_font_setting:
                // The font and colour tabs swap which list is visible and which tab icon looks
                // pressed. colorScroll wraps the colour grid and is toggled with it.
                colorScroll.setVisibility(View.GONE);
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.VISIBLE);
                fontSettingButton.setBackgroundResource(R.drawable.bt_text_font_press);
                colorSettingButton.setBackgroundResource(R.drawable.bt_text_color_norm);
                break;
            case R.id.bt_color_setting:
                fontList.setVisibility(View.GONE);
                colorList.setVisibility(View.VISIBLE);
                colorScroll.setVisibility(View.VISIBLE);
                fontSettingButton.setBackgroundResource(R.drawable.bt_text_font_norm);
                colorSettingButton.setBackgroundResource(R.drawable.bt_text_color_press);
                break;
            case R.id.bt_done_setting:
                // Closing through done pushes the current typeface and textColor to every page,
                // not only the one edited, and then calls I() on the current editor. The editor
                // variable here is the local declared in the text case; switch scope allows this,
                // and it is assigned before use.
                hideTextPanel();
                pageCountButton.setVisibility(View.VISIBLE); // 显示切换图片页数

                // 重置所有页面的文字字体与颜色
                for (c editor0 : editors) {
                    ((d) editor0).a(typeface, textColor);
                }
                viewPager.setScanScroll(true);
                editor = editors.get(currentPage);
                ((d) editor).I();
                break;
            default:
                break;
        }
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void pickImage() {
        // The session is marked modified as soon as the picker opens, so leaving later asks for
        // confirmation even if the pick is cancelled.
        modified = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @OnShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")
    public void showRationale(PermissionRequest request) {
        // Passes the PermissionRequest on so the dialog's answer can proceed with or cancel the
        // pending request.
        showPermissionDialog(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onPermissionDenied() {
        // A single denial only shows a toast; no picker opens.
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onPermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        EditPhotoPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * 显示文字设置面板
     */
    private void showTextPanel() {
        // The panel always opens on the colour tab, matching the pressed colour icon. Callers
        // handle the page counter and swipe state.
        textSettingLayout.setVisibility(View.VISIBLE);
        fontList.setVisibility(View.GONE);
        colorList.setVisibility(View.VISIBLE);
        colorScroll.setVisibility(View.VISIBLE);
        showToolButtons();
        fontSettingButton.setBackgroundResource(R.drawable.bt_text_font_norm);
        colorSettingButton.setBackgroundResource(R.drawable.bt_text_color_press);
    }

    /**
     * 显示工具按钮
     */
    private void showToolButtons() {
        fontSettingButton.setVisibility(View.VISIBLE);
        colorSettingButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏文字设置面板
     */
    private void hideTextPanel() {
        // Hides the panel and its three buttons but leaves the font and colour lists as last set;
        // showTextPanel resets them on the next open.
        textSettingLayout.setVisibility(View.GONE);
        fontSettingButton.setVisibility(View.GONE);
        colorSettingButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * 根据照片编辑的页数来更新Toolbar的复制，删除，添加按钮的状态
     * 6:显示灰色并不能点击
     * 1:只剩一张图片禁止删除
     */
    private void updateToolbarButtons(int toolbarId, int pageCount) {
        // Only the case for the given id runs. For copy or add, at exactly 6 pages both buttons
        // are greyed and made unclickable, then delete is re-enabled if it is disabled and more
        // than one page remains. For delete, at exactly 1 page delete is greyed, then copy and add
        // are both re-enabled if either is disabled.
        switch (toolbarId) {
            case R.id.tv_editor_copy:
            case R.id.tv_editor_add:
                if (pageCount == 6) { // 设为不可点击
                    Drawable topDrawable_copy = this.getResources().getDrawable(
                            R.drawable.edit_ico_copy_limit);
                    copyButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_copy, null, null);
                    copyButton.setTextColor(this.getResources().getColor(R.color.edit_text_limit));
                    copyButton.setClickable(false);

                    Drawable topDrawable_add = this.getResources().getDrawable(
                            R.drawable.edit_ico_add_limit);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_add, null, null);
                    addButton.setTextColor(this.getResources().getColor(R.color.edit_text_limit));
                    addButton.setClickable(false);
                }
                // 要更新删除键状态
                if (!deleteButton.isClickable() && pageCount > 1) {
                    Drawable topDrawable_delete = this.getResources().getDrawable(
                            R.drawable.edit_ico_delete);
                    deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_delete, null, null);
                    deleteButton.setTextColor(Color.WHITE);
                    deleteButton.setClickable(true);
                }
                break;
            case R.id.tv_editor_delete:
                if (pageCount == 1) { // 设为不可点击
                    Drawable topDrawable_delete1 = this.getResources().getDrawable(
                            R.drawable.edit_ico_delete_limit);
                    deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_delete1, null, null);
                    deleteButton.setTextColor(this.getResources().getColor(R.color.edit_text_limit));
                    deleteButton.setClickable(false);
                }
                // 要更新copy,add键状态
                if (!copyButton.isClickable() || !addButton.isClickable()) {
                    Drawable topDrawable_copy = this.getResources().getDrawable(
                            R.drawable.edit_ico_copy);
                    copyButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_copy, null, null);
                    copyButton.setTextColor(Color.WHITE);
                    copyButton.setClickable(true);

                    Drawable topDrawable_add = this.getResources().getDrawable(
                            R.drawable.edit_ico_add);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable_add, null, null);
                    addButton.setTextColor(Color.WHITE);
                    addButton.setClickable(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存编辑图片
     */
    private void saveEditorImages(c editor, int index) {
        // Index 0 wipes SHARED_DIR and TMP_BG_DIR, so index 0 must be saved first and the rest in
        // ascending order. Each page becomes "<index>.gpj"; page 2, for example, writes 2.gpj in
        // both directories, holding JPEG data at quality 100.
        if (index == 0) { // 删除原有图片
            FileHelper.clearDirectory(MagicFingerResources.SHARED_DIR);
            FileHelper.clearDirectory(MagicFingerResources.TMP_BG_DIR);
        }
        // 保存图片
        Bitmap imageBitmap = editor.f();
        String name = index + ".gpj";
        File imageFile = new File(MagicFingerResources.SHARED_DIR
                + File.separator + name);
        File tempFile = new File(MagicFingerResources.TMP_BG_DIR
                + File.separator + name);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        if (imageBitmap != null) {
            FileOutputStream imageFos = null, tempFos = null;
            try {
                imageFos = new FileOutputStream(imageFile);
                tempFos = new FileOutputStream(tempFile);
                // The same bitmap is compressed twice, once into each stream. A throw while
                // opening either stream or during either compress marks the save as failed, and
                // both streams are still closed in finally.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageFos);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempFos);
            } catch (Exception e) {
                e.printStackTrace();
                saveFailed = true;
            } finally {
                closeQuietly(imageFos);
                closeQuietly(tempFos);
            }
        }
    }

    private void closeQuietly(FileOutputStream fos) {
        // A close that throws also sets saveFailed, which keeps the done action from finishing the
        // activity.
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                saveFailed = true;
            }
        }
    }

    /**
     * 当文字设置的界面可见时, 也不应该直接退出.
     */
    @Override
    public void onBackPressed() {
        if (textSettingLayout.isShown()) {
            hideTextPanel();
            pageCountButton.setVisibility(View.VISIBLE); // 显示切换图片页数
            viewPager.setScanScroll(true); // 切换区域可正常滑动
        } else {
            if (modified) {    //判断是否编辑了图片
                confirmDiscard();
            } else {
                // Unlike the home path, super.onBackPressed runs before clearTempFiles here; the
                // cleanup still runs within this same call.
                super.onBackPressed();
                clearTempFiles();
            }
        }
    }

    /**
     * 如果已经编辑过图片了, 提示用户确定是否丢弃
     */
    private void confirmDiscard() {
        // Discard clears temp files and finishes without saving; cancel only closes the dialog and
        // keeps all page state.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogTitle(R.string.dialog_edit_quit_title);
        dialog.setDialogContent(R.string.dialog_edit_quit_content);
        dialog.setPositiveButton(getString(R.string.text_discard),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        clearTempFiles();
                        finish();
                    }
                });
        dialog.setNegativeButton(getString(R.string.text_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 图片切换适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the live pageViews list, so a freshly installed adapter reflects the latest
            // additions and removals.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so object identity is the match.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result reports every page as unchanged. When the page list changes, this
            // activity installs a new adapter rather than calling notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            if (pageViews.size() != 0) {
                // position % size maps the pager position into the list before the view is
                // attached to the container.
                view = pageViews.get(position % pageViews.size());
                ((ViewPager) container).addView(view);
            } else {
                view = pageViews.get(0);
            }
            return view;
        }
    }

    /**
     * 图片切换监听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            // Keeps currentPage in step with swipes so handler messages and toolbar actions target
            // the visible page. For example, selecting index 2 of 5 shows "3 of 5".
            currentPage = arg0;
            pageCountButton.setText((currentPage + 1) + " of " + pageCount);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Every e method in this class either returns null or has an empty body, so this activity
     * supplies no service, Activity, Matrix or DragLayer through them.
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
    public void c(){
    }

    @Override
    public void a(int messageId) {
    }

    @Override
    public void a(CharSequence message) {
    }

    @Override
    public void j_() {
    }

    @Override
    public void a(boolean modified) {
    }

    @Override
    public DragLayer e() {
        return null;
    }
}
