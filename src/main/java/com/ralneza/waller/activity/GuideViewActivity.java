/*
 * Shows a full-screen, four-page image guide with a dot indicator and, while it is on screen, runs
 * a first-launch setup chain. Once the pages and dots are built, the phone-state permission is
 * requested. When it is granted, an anonymous registration runs on the shared executor if no user
 * token is stored, and the storage permission is requested next; granting that clears and
 * recreates the resource folders. Registration reports back through the handler, which starts an
 * anonymous login with the value it returns. The start button opens the home screen and records
 * the version code, and refusing either permission finishes the activity.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.net.AnonymousLoginRequest;
import com.ralneza.waller.net.AnonymousRegisterRequest;
import com.ralneza.waller.net.ApkEffectScanner;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates GuideViewPermissions from the annotated methods below, and
 * requests must go through it so the results reach those methods.
 */
@RuntimePermissions
public class GuideViewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final int MSG_REGISTER_RESULT = 2;

    /**
     * Sets both the number of guide pages and their order; each drawable added here also adds a
     * page and an indicator dot.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.gg_1, R.drawable.gg_2, R.drawable.gg_3, R.drawable.gg_4};

    private ArrayList<View> guidePages;

    /**
     * Reassigned for every page built in initData, so it ends up holding the last page's button,
     * which is the one onPageSelected makes visible.
     */
    private TextView startButton;

    private ViewPager guidePager;

    /**
     * One dot per page, indexed like guidePages, so a page position selects its dot directly.
     */
    private ImageView[] indicatorViews;
    private LinearLayout indicatorContainer;

    /**
     * Window features must be requested before any content view is set, so the title removal and
     * fullscreen flags are applied ahead of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏显示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // 隐藏导航栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT > 13) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        return R.layout.activity_guideview;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // Builds every page up front; the adapter only attaches and detaches these same views and
        // never inflates new ones.
        indicatorContainer = (LinearLayout) findViewById(R.id.viewGroup);
        guidePager = (ViewPager) findViewById(R.id.guidePages);
        LayoutInflater inflater = getLayoutInflater();
        guidePages = new ArrayList<>();
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            // Inflated without a parent because the adapter adds each page to the ViewPager
            // itself.
            View page = inflater.inflate(R.layout.item_guide_view, null);
            ImageView iv = (ImageView) page.findViewById(R.id.view_image);
            iv.setImageResource(GUIDE_IMAGES[i]);
            startButton = (TextView) page.findViewById(R.id.btn_start);
            // Every page's button gets the listener, but page selection only ever reveals the last
            // page's button.
            startButton.setOnClickListener(this);
            guidePages.add(page);
        }
    }

    @Override
    protected void onViewsReady() {
        indicatorViews = new ImageView[guidePages.size()];
        // Dot size and spacing in pixels, derived from 8 dp. At a density of 2, m is 16, so each
        // dot is 16 by 16 with a margin of 8 on each side, which puts neighbouring dots 16 apart.
        int m = ScreenUtils.dipToPx(getResources(), 8);
        for (int i = 0; i < guidePages.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m, m);
            params.leftMargin = m / 2;
            params.rightMargin = m / 2;
            imageView.setLayoutParams(params);
            imageView.setPadding(m, 0, m, 0);
            indicatorViews[i] = imageView;
            if (i == 0) {//默认选中第一张图片
                imageView.setBackgroundResource(R.drawable.page_indicator_focuse);
            } else {
                imageView.setBackgroundResource(R.drawable.page_indicator_normal);
            }
            //当前的点
            indicatorContainer.addView(imageView);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        guidePager.setAdapter(adapter);
        guidePager.setOnPageChangeListener(new GuidePageChangeListener());
        // Starts the permission chain; the storage request follows only from fetchDeviceInfo, that
        // is, after phone state has been granted.
        GuideViewPermissions.requestPhoneStatePermissions(GuideViewActivity.this);


        int appcode = AppPreferences.getMagicAppcode(this);
        // Runs the record sync when the stored app code is 0 or above 20; a stored value of 5, for
        // instance, skips it.
        if(appcode == 0 || appcode > 20){
            syncEffectRecords();
        }
        // Runs straight away on the main thread, without waiting for either permission result.
        deleteStaleMaterials();
    }


    @Override
    protected void initListeners() {
    }


    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Leaves the selected dot focused and every other dot normal.
            for (int i = 0; i < indicatorViews.length; i++) {
                indicatorViews[arg0].setBackgroundResource(R.drawable.page_indicator_focuse);
                if (arg0 != i) {
                    indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_normal);
                }
            }
            // Reveals the start button on the last page; nothing hides it again if the user pages
            // back.
            if (arg0 == indicatorViews.length - 1) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 if the adapter is asked for its size before initData has filled the list.
            return guidePages == null ? 0 : guidePages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Only detaches the prebuilt page, so a later instantiateItem can add the same view again.
         */
        @Override
        public void destroyItem(View view, int item, Object arg2) {
            ((ViewPager) view).removeView(guidePages.get(item));
        }

        @Override
        public Object instantiateItem(View view, int item) {
            ((ViewPager) view).addView(guidePages.get(item));
            return guidePages.get(item);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * Runs once storage is granted. The deletions and the folder recreation share one executor
     * task, so createFolders runs only after all the deletes have finished.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void resetResourceFolders() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteRecursively(new File(MagicFingerResources.MAGIC_FINGER_DIR + "wholesource.zip"));
                FileHelper.deleteRecursively(new File(MagicFingerResources.PARTICLE_DIR));
                FileHelper.deleteRecursively(new File(MagicFingerResources.STICKER_DIR));
                FileHelper.deleteRecursively(new File(MagicFingerResources.TOUCH_DIR));
                FileHelper.deleteRecursively(new File(MagicFingerResources.TOUCH_DIR));
                FileHelper.deleteRecursively(new File(MagicFingerResources.WHOLE_SOURCE_DIR));
                MagicFingerResources.createFolders(GuideViewActivity.this);
            }
        });
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageDenied() {
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        // A denial ends the guide without reaching the home screen, whereas never-ask-again below
        // only shows a toast and leaves the activity open.
        finish();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //权限申请

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void fetchDeviceInfo() {
        // Registration starts only when no token is stored; in either case the storage request
        // follows, chained behind phone state.
        String token = AppPreferences.getUserToken(this);
        if (TextUtils.isEmpty(token)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new AnonymousRegisterRequest(GuideViewActivity.this, handler, MSG_REGISTER_RESULT).register(GuideViewActivity.this);
                }
            });
        }
        GuideViewPermissions.requestStoragePermissions(GuideViewActivity.this);
    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void showPhoneStateRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_phonestate_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateDenied() {
        Toast.makeText(this, R.string.permission_phonestate_denied, Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateNeverAskAgain() {
        Toast.makeText(this, R.string.permission_phonestate_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to the generated helper, which calls the granted, denied or
        // never-ask-again method for the matching request.
        GuideViewPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Created on the main thread, so the registration result is handled there, and
     * downloadResource moves the login back onto the executor.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REGISTER_RESULT: {
                    // The message object is converted to a string and passed on as the URL for the
                    // anonymous login.
                    downloadResource(msg.obj.toString());
                }
                break;
            }
        }
    };

    private void downloadResource(final String url) {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new AnonymousLoginRequest(GuideViewActivity.this).requestLogin(GuideViewActivity.this, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press, back included, so the activity closes only through the start
        // button or a permission denial.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start: {
                // finish only schedules the teardown, so the preference write on the following
                // lines still runs.
                startActivity(new Intent(GuideViewActivity.this, HomeActivity.class));
                finish();
                AppPreferences.setHasExhi(GuideViewActivity.this, AppUtils.getVersionCode(GuideViewActivity.this));
            }
            break;
        }
    }

    /**
     * Finds installed packages with the resource action string, sets type 0 on every stored shop
     * record whose apkname matches one of them, and then imports asset effects through a new
     * scanner. The nested loops check each package name against every record.
     */
    private void syncEffectRecords() {
        ArrayList<String> apkPackageNames = new ApkEffectScanner().getPackageNames(this, "com.magic.finger.RESOURCE");

        ArrayList<EffectStroeInfo> records = ShopResDao.getInstance(this).queryAll();
        if (records != null && !records.isEmpty()) {
            for (String apkname : apkPackageNames) {
                for (EffectStroeInfo record : records) {
                    if (apkname.equals(record.apkname)) {
                        ShopResDao.getInstance(this).updateType(record.id, 0);
                    }
                }
            }
        }

        if (apkPackageNames != null) {
            new ApkEffectScanner().importAssetEffects(this, "com.magic.finger.RESOURCE", "RESOURCE_TYPE");
        }
    }

    private void deleteStaleMaterials() {
        String basePath = MagicFingerResources.ONLINE_SHOP_RES_DIR;
        String stickerPath = basePath + "sticker/";
        String bubblePath = basePath + "touch/";
        String backgroundPath = basePath + "particle/";
        String transitionPath = basePath + "transition/";

        File stickerFile = new File(stickerPath);
        File bubbleFile = new File(bubblePath);
        File particleFile = new File(backgroundPath);
        File transitionFile = new File(transitionPath);

        // listFiles returns null when a folder is missing or is not a directory, so absent folders
        // are skipped; the same check guards each of the four folders below.
        File[] stickerFiles = stickerFile.listFiles();
        if (stickerFiles != null && stickerFiles.length > 0) {
            for (File f : stickerFiles) {
                DisplayUtils.processPackageFiles(this, f);
            }
        }
        File[] bubbleFiles = bubbleFile.listFiles();
        if (bubbleFiles != null && bubbleFiles.length > 0) {
            for (File f : bubbleFiles) {
                DisplayUtils.processPackageFiles(this, f);
            }
        }
        File[] bgFiles = particleFile.listFiles();
        if (bgFiles != null && bgFiles.length > 0) {
            for (File f : bgFiles) {
                DisplayUtils.processPackageFiles(this, f);
            }
        }

        File[] transitionFiles = transitionFile.listFiles();
        if (transitionFiles != null && transitionFiles.length > 0) {
            for (File f : transitionFiles) {
                DisplayUtils.processPackageFiles(this, f);
            }
        }
    }

}
