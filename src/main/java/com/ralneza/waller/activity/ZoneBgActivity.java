/*
 * Lets the user pick a zone background image from a list of URLs fetched from the server, with the
 * current URL from the intent checked at start. The fetch runs on the executor and posts
 * MSG_DATA_LOADED to bind the list. The adapter reports each pick as MSG_SELECTION_CHANGED with
 * the row in arg1. Back or home goes through confirmSelection: with no pick it finishes with no
 * data. Otherwise it submits the chosen URL through ModifyUserInfoRequest, whose MSG_SAVE_DONE
 * stores the URL in preferences and returns it to the caller.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.ZoneBgAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.net.ZoneBgRequest;
import com.ralneza.waller.network.ModifyUserInfoRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;

public class ZoneBgActivity extends BaseAppCompatActivity {

    private static final int MSG_DATA_LOADED = 1;
    private static final int MSG_SAVE_DONE = 2;
    private static final int MSG_SELECTION_CHANGED = 3;

    private ListView listView;
    private View loadingHintView;

    /**
     * Starts as the current URL from the intent and is used to pre-check a row. confirmSelection
     * overwrites it with the chosen URL before saving, so MSG_SAVE_DONE stores and returns the new
     * value.
     */
    private String zoneBgUrl;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * -1 means the user has not picked anything; only MSG_SELECTION_CHANGED changes it, and the
     * initial pre-check leaves it at -1.
     */
    private int selectedIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_backgound;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        zoneBgUrl = intent.getStringExtra("zonebg_url");
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_zonebg));
        listView = (ListView) findViewById(R.id.zone_bg_list);
        loadingHintView = findViewById(R.id.loading_hint_layout);
    }

    @Override
    protected void onViewsReady() {
        loadingHintView.setVisibility(View.VISIBLE);
        loadBackgrounds();
    }

    @Override
    protected void initListeners() {

    }

    private void loadBackgrounds() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            ZoneBgRequest zoneBgRequest = new ZoneBgRequest(ZoneBgActivity.this);
                            ArrayList<String> result = zoneBgRequest.getBackgroundUrls();
                            if(result != null){
                                // The field is replaced on the worker thread before the message is
                                // sent, so bindAdapter reads the fetched list.
                                urls = result;
                                handler.sendEmptyMessage(MSG_DATA_LOADED);
                            }else {
                                DebugLog.logError("ZoneBgActivity request result is null");
                                // On failure only the hint is hidden, on the main thread through
                                // post; the list stays without an adapter.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingHintView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
            );
        } else {
            loadingHintView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    loadingHintView.setVisibility(View.GONE);
                    bindAdapter();
                    break;
                case MSG_SAVE_DONE:
                    AppPreferences.setZonebgImage(ZoneBgActivity.this, zoneBgUrl);
                    returnResult();
                    break;
                case MSG_SELECTION_CHANGED:
                    // arg1 is an index into urls, which confirmSelection later uses with urls.get.
                    selectedIndex = msg.arg1;
                default:
                    break;
            }
        }
    };

    private void bindAdapter() {
        // The first equal URL wins; for urls a, b, c with zoneBgUrl b the result is 1. No match,
        // including a null zoneBgUrl, gives -1 and no row is checked.
        int check = findSelectedIndex();
        ZoneBgAdapter adapter = new ZoneBgAdapter(this, urls, handler, MSG_SELECTION_CHANGED);
        listView.setAdapter(adapter);
        if (check != -1) {
            listView.setItemChecked(check, true);
        }
    }

    private int findSelectedIndex() {
        int checked = -1;
        for (int i = 0, size = urls.size(); i < size; i++) {
            if (urls.get(i).equals(zoneBgUrl)) {
                checked = i;
                break;
            }
        }
        return checked;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled here and reports true; any other item is left to the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmSelection();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing happens only through confirmSelection or the
        // MSG_SAVE_DONE handler.
        confirmSelection();
    }

    private void confirmSelection() {
        if (selectedIndex != -1) {
            OnlineUserInfo userInfo = new OnlineUserInfo();
            zoneBgUrl = urls.get(selectedIndex);
            userInfo.magic_spaceimage = zoneBgUrl;
            updateSpaceImage(userInfo);
        } else {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("zonebg_url", zoneBgUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateSpaceImage(final OnlineUserInfo userInfo) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The handler and MSG_SAVE_DONE are passed in, so the finish and the
                            // preferences update run when that message reaches the handler.
                            new ModifyUserInfoRequest(ZoneBgActivity.this,
                                    handler, -1, MSG_SAVE_DONE)
                                    .submitUserInfo(ZoneBgActivity.this, userInfo);
                        }
                    }
            );
        } else {
            // Without a network the activity stays open and selectedIndex is kept, so pressing
            // back again retries the save.
            showToast(R.string.network_not_available);
        }
    }
}
