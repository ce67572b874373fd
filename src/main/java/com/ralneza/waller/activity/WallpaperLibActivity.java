package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.LocalWorksAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.database.Task;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 壁纸库：本地保存的作品（localwallpaper表）
 * isfrom 0 comes from the Me tab and just closes; 1 comes from the save page and goes back to the
 * home Me tab.
 */
public class WallpaperLibActivity extends BaseAppCompatActivity implements Task {

    private static final int MSG_SHOW_LIST = 1;

    private int fromType;
    private GridView gridView;
    private TextView emptyView;
    private View waitView;
    private LocalWorksAdapter adapter;
    private Point itemSize = new Point();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    ArrayList<LocalWallpaperInfo> wallpapers = (ArrayList<LocalWallpaperInfo>) msg.obj;
                    waitView.setVisibility(View.GONE);
                    emptyView.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        adapter = new LocalWorksAdapter(WallpaperLibActivity.this, wallpapers, itemSize);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.replaceData(wallpapers);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallpaper_lib;
    }

    @Override
    protected void initViews() {
        fromType = getIntent().getIntExtra("isfrom", 0);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_wplib));
        gridView = (GridView) findViewById(R.id.wplib_grid);
        emptyView = (TextView) findViewById(R.id.wplib_empty);
        waitView = findViewById(R.id.wplib_wait);
    }

    @Override
    protected void initListeners() {
        // Deleting a work (or saving a new one) reloads the list through execute2.
        LocalWallpaperDao.getInstance(this).addListener(this);
    }

    @Override
    protected void onViewsReady() {
        calculateItemSize();
        loadWallpapers();
    }

    @Override
    protected void onDestroy() {
        LocalWallpaperDao.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void execute2() {
        loadWallpapers();
    }

    private void calculateItemSize() {
        // Two columns with three 4 dp gaps; the height keeps the display's aspect ratio.
        Point screenSize = DisplayUtils.getScreenSize(MagicApplication.getInstance());
        itemSize.x = (screenSize.x - DisplayUtils.dpToPx(getResources(), 4) * 3) / 2;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        itemSize.y = (int) (displayMetrics.heightPixels * itemSize.x * 1.0f / displayMetrics.widthPixels);
    }

    private void loadWallpapers() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalWallpaperInfo> wallpapers =
                        LocalWallpaperDao.getInstance(WallpaperLibActivity.this).getLocalWallpapers();
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_LIST, wallpapers));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (fromType == 1) {
                backToHome();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (fromType == 1) {
            backToHome();
        }
        super.onBackPressed();
    }

    private void backToHome() {
        AppPreferences.setHomeMe(this, true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
