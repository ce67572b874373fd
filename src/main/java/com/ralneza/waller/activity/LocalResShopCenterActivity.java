/*
 * Lists the downloaded effect resources of one category and lets the user reorder them by dragging
 * or remove them. The category comes from the launching intent and picks both the toolbar title
 * and the ShopResDao query. refreshList either shows an empty hint or binds a fresh
 * EffectStoreAdapter. Removal messages on handler either uninstall an app or delete a zip
 * resource's files and records, and a package-removed receiver clears the matching rows.
 * effectList is shared by the list, the handler and the receiver, which all run on the main
 * thread.
 */
package com.ralneza.waller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.EffectStoreAdapter;
import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DisplayUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class LocalResShopCenterActivity extends BaseAppCompatActivity {

    /**
     * Created only in initReceiver, which onStart's registerReceiver relies on; onDestroy
     * unregisters it only when it exists.
     */
    ShopResBroadcastReceiver receiver;
    /**
     * initReceiver fills this with the package-removed action and the package data scheme.
     */
    IntentFilter intentFilter = new IntentFilter();
    private View loadingView;
    private ProgressBar loadingProgressBar;
    private TextView loadingText;
    private DragSortListView listView;
    /**
     * Category code read from the intent; it picks the title and is passed to
     * queryDownloadedByCategory.
     */
    private int effectType;
    private EffectStoreAdapter adapter;
    /**
     * Rows handed to the adapter; it is replaced by every database query and edited in place by
     * the handler and the receiver.
     */
    private ArrayList<EffectStroeInfo> effectList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_shop_resource;
    }

    @Override
    protected void initViews() {
        // When the extra is absent the category defaults to 1, which selects the sticker title.
        effectType = getIntent().getIntExtra("effect_type", 1);
    }

    @Override
    protected void initData() {
        initToolbar("");
        listView = (DragSortListView) findViewById(R.id.local_shop_res_list);

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        loadingView = findViewById(R.id.local_shop_loading_wait);
        loadingProgressBar = (ProgressBar) findViewById(R.id.local_shop_loading_pb);
        loadingText = (TextView) findViewById(R.id.local_shop_loading_pb_tv);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        // The title needs effectType, already read in initViews; the receiver is only created
        // here, after the list is loaded.
        initTitle();
        loadEffects();
        initReceiver();
    }


    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initTitle() {
        // Values outside 1 to 4 keep the empty title set by initToolbar.
        switch (effectType) {
            case 1:
                setToolbarTitle(R.string.title_activity_shop_sticker);
                break;
            case 2:
                setToolbarTitle(R.string.title_activity_shop_touch);
                break;
            case 3:
                setToolbarTitle(R.string.title_activity_shop_particle);
                break;
            case 4:
                setToolbarTitle(R.string.title_activity_shop_transition);
                break;
        }
    }

    private void initReceiver() {
        receiver = new ShopResBroadcastReceiver();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
    }

    private void loadEffects() {
        effectList = ShopResDao.getInstance(this).queryDownloadedByCategory(effectType);
        refreshList();
    }

    private void refreshList() {
        // Null or empty results show the hint text without the progress bar; otherwise a new
        // adapter is built on each call and is given the handler.
        if (effectList == null || effectList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.hint_shop_reslist_empty);
        } else {
            loadingView.setVisibility(View.GONE);
            adapter = new EffectStoreAdapter(this, effectList, handler, 1);
            listView.setAdapter(adapter);
        }

    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Dropping a row where it started changes nothing, so no weights are written.
            if (from == to) {
                return;
            }
            EffectStroeInfo fromInfo = adapter.getInfo(from);
            EffectStroeInfo toInfo = adapter.getInfo(to);

            // Example: rows A,B,C dragged from 0 to 2 become B,C after remove and B,C,A after
            // insert, so the loop writes weights B=0, C=1, A=2.
            adapter.remove(fromInfo);
            adapter.insert(fromInfo, to);

            // Every row stores its new position as its weight, because remove and insert shift
            // the rows in between and stored weights need not match positions (new rows get 0).
            for (int i = 0; i < adapter.getCount(); i++) {
                ShopResDao.getInstance(LocalResShopCenterActivity.this).updateWeight(adapter.getInfo(i).id, i);
            }
            // toInfo was read before the move, so this passes the category of the row that first
            // held the target slot.
            AppPreferences.setNeddSort(LocalResShopCenterActivity.this, toInfo.category);
        }

    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Only the adapter loses the row here; effectList is then reloaded from the database,
            // which this listener does not change.
            EffectStroeInfo info = adapter.getInfo(which);
            adapter.remove(info);
            effectList = ShopResDao.getInstance(LocalResShopCenterActivity.this).queryDownloadedByCategory(effectType);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("ShopPage");
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj carries the package name of the row being removed.
                case 0x01:
                    String packageName = (String) msg.obj;
                    // arg1 == 0: the resource is an installed app; otherwise a downloaded zip resource
                    if (msg.arg1 == 0) {
                        AppUtils.uninstallApp(LocalResShopCenterActivity.this, packageName);
                    } else {
                        List<EffectResItem> effectResItems = EffectResDao3.getInstance(LocalResShopCenterActivity.this).getByPackageName(packageName);
                        if (effectResItems != null && !effectResItems.isEmpty()) {
                            String resPath = effectResItems.get(0).getLocal_res_path();
                            // Keeps the path up to the separator before the package name, so
                            // /x/res/com.a.b/img.png with com.a.b gives /x/res. A path that does
                            // not contain the name gives a negative end index, and substring
                            // throws.
                            String packageRes = resPath.substring(0, resPath.indexOf(packageName) - 1);
                            DisplayUtils.clearDirectory(packageRes);
                            EffectResDao3.getInstance(LocalResShopCenterActivity.this).deleteByPackageName(packageName);
                            ShopResDao.getInstance(LocalResShopCenterActivity.this).updateDownloaded(packageName, 0);

                            // The break right after remove ends the for-each loop; another
                            // iteration step after the removal would throw
                            // ConcurrentModificationException.
                            for (EffectStroeInfo effectStroeInfo : effectList) {
                                if (effectStroeInfo.apkname.equals(packageName)) {
                                    ShopResDao.getInstance(LocalResShopCenterActivity.this).updateWeight(effectStroeInfo.id, 0);
                                    effectList.remove(effectStroeInfo);
                                    break;
                                }
                            }
                            // This is the same -4 value that the package-removed receiver stores.
                            AppPreferences.setNeddSort(LocalResShopCenterActivity.this, -4);

                            refreshList();

                            // Tells other components which zip resource was removed, keyed by its
                            // package name.
                            final Intent intent = new Intent("ZIP_RESOURCE_REMOVED");
                            intent.putExtra("apkname", packageName);
                            sendBroadcast(intent);
                        }
                    }
                    // Logged for both branches, even when no zip records were found.
                    trackClick("ShopEvents", "Remove[" + packageName + "]");
                    break;
            }
        }
    };

    public class ShopResBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_REMOVED:
                    Uri uri = intent.getData();
                    // For a package:com.a.b URI this yields com.a.b.
                    String pkg = uri.getSchemeSpecificPart();
                    for (int i = 0; i < effectList.size(); i++) {
                        EffectStroeInfo info = effectList.get(i);
                        // Each match resets the downloaded flag, weight and type, deletes its
                        // effect records and leaves effectList; the view is rebuilt once after the
                        // loop.
                        if (info.apkname.equals(pkg)) {
                            ShopResDao.getInstance(LocalResShopCenterActivity.this).updateDownloaded(pkg, 0);
                            ShopResDao.getInstance(LocalResShopCenterActivity.this).updateWeight(info.id, 0);
                            ShopResDao.getInstance(LocalResShopCenterActivity.this).updateTypeByPackage(pkg, 1);
                            EffectResDao3.getInstance(LocalResShopCenterActivity.this).deleteByPackageName(pkg);
                            effectList.remove(info);
                            AppPreferences.setNeddSort(LocalResShopCenterActivity.this, -4);
                        }
                    }
                    refreshList();
                    break;
            }

        }

    }


}
