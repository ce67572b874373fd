package com.ralneza.waller.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.MyPagerSlidingTabStrip;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.ShopResViewPageAdapter;
import com.ralneza.waller.utils.AppPreferences;

/**
 * 在线素材商店：每类素材一页（ShopResourceFragment）
 * come_from is handed to the pages; resType (category 1..4) picks the first page shown.
 */
public class ResShopCenterActivity extends BaseAppCompatActivity {

    /**
     * Implemented by the shop pages. filterResources receives the download address of a resource
     * that was just paid for, so the page can mark it bought.
     */
    public interface ShopFilterListener {
        void filterResources(String purchases);
    }

    private ShopFilterListener shopFilterListener;
    private JazzyViewPager viewPager;
    private MyPagerSlidingTabStrip tabStrip;
    private int comeFrom;
    private int resType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_shop_center;
    }

    @Override
    protected void initViews() {
        comeFrom = getIntent().getIntExtra("come_from", 10);
        resType = getIntent().getIntExtra("resType", 1);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_shop_center));
        viewPager = (JazzyViewPager) findViewById(R.id.shop_center_pager);
        tabStrip = (MyPagerSlidingTabStrip) findViewById(R.id.shop_center_tabs);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onViewsReady() {
        ShopResViewPageAdapter adapter = new ShopResViewPageAdapter(getSupportFragmentManager(),
                this, viewPager, comeFrom);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setFadeEnabled(true);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Page i shows category i + 1.
        if (resType > 1) {
            viewPager.setCurrentItem(resType - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A payment screen sets this flag and the bought resource's address before it closes.
        if (AppPreferences.getUpdateShopres(this)) {
            AppPreferences.setUpdateShopres(this, false);
            if (shopFilterListener != null) {
                shopFilterListener.filterResources(AppPreferences.getPayApkurl(this));
            }
        }
    }

    public void setShopFilterListener(ShopFilterListener listener) {
        this.shopFilterListener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView option = (TextView) view.findViewById(R.id.toolbar_option);
            option.setCompoundDrawables(null, null, null, null);
            option.setText(R.string.shop_manage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Manages the downloaded resources of the category on the current page.
                    Intent intent = new Intent(ResShopCenterActivity.this, LocalResShopCenterActivity.class);
                    intent.putExtra("effect_type", viewPager.getCurrentItem() + 1);
                    startActivity(intent);
                }
            });
        }
        return true;
    }
}
