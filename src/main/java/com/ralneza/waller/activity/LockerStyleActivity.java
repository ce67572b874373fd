/*
 * Shows the locker styles the user can pick: a bundled default style read from assets, followed by
 * pages fetched from the server. loadDefaultStyle repairs the stored locker path and creates the
 * adapter with the default entry. loadFirstPage and loadNextPage fetch on the application executor
 * and post each page to handler, which runs appendStyles and showStyles on the main thread.
 * pageIndex, hasMore and onlineResult are written by those background tasks and read by the next
 * request and the list's auto-load setting. handler is also given to the adapter and handles the
 * public preview and loading message codes.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.LockerStyleAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.LockerStyleInfo;
import com.ralneza.waller.bean.OnlineLockerStyleInfoResult;
import com.ralneza.waller.locker.PreviewLockActivity;
import com.ralneza.waller.net.LockerStyleRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class LockerStyleActivity extends BaseAppCompatActivity {

    /**
     * Message codes that other code can send to handler; a preview message carries the style path
     * in obj and opens PreviewLockActivity with it as the locker extra.
     */
    public static final int MSG_PREVIEW_LOCKER = 32;
    public static final int MSG_SHOW_LOADING = 48;
    public static final int MSG_HIDE_LOADING = 50;
    private static final int MSG_REFRESH_STYLES = 0x01;
    private static final int MSG_APPEND_STYLES = 0x02;
    private static final int MSG_EMPTY_LIST = 0x10;
    private View loadingView;
    /**
     * Stays -1 until the bundled app.xml is parsed; appendStyles skips de-duplication while it is
     * not positive.
     */
    private int defaultStyleId = -1;
    private LoadMoreRecyclerView recyclerView;
    private LockerStyleAdapter styleAdapter;
    private ArrayList<LockerStyleInfo> styleList = new ArrayList<>();
    /**
     * The locker path as stored when the screen opened, read before loadDefaultStyle may replace
     * an empty or missing value; the adapter is built with it.
     */
    private String stylePath;
    /**
     * Next page number to request. The first request uses 0 directly, and each non-null page adds
     * one, so the first load-more asks for page 1.
     */
    private int pageIndex = 0;
    private OnlineLockerStyleInfoResult onlineResult;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first page goes through the non-append branch, which adds rows to the
                // adapter already holding the default style, or creates the adapter if the default
                // failed to load.
                case MSG_REFRESH_STYLES:
                    ArrayList<LockerStyleInfo> styleList = (ArrayList<LockerStyleInfo>) msg.obj;
                    appendStyles(styleList, false);
                    break;
                case MSG_PREVIEW_LOCKER:
                    loadingView.setVisibility(View.GONE);
                    String path = (String) msg.obj;
                    Intent intent = new Intent(LockerStyleActivity.this, PreviewLockActivity.class);
                    intent.putExtra("locker", path);
                    LockerStyleActivity.this.startActivity(intent);
                    break;
                case MSG_APPEND_STYLES:
                    ArrayList<LockerStyleInfo> temp = (ArrayList<LockerStyleInfo>) msg.obj;
                    appendStyles(temp, true);
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_LOADING:
                    loadingView.setVisibility(View.GONE);
                    break;
                // Sent when a load-more finds hasMore false; turning auto-load off stops further
                // requests.
                case MSG_EMPTY_LIST:
                    showToast(R.string.hint_list_empty);
                    recyclerView.setAutoLoadMoreEnable(false);
                    break;
            }
        }
    };
    /**
     * Set from the server's more flag by the background requests; it is false until the first page
     * arrives, so auto-loading starts disabled.
     */
    boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_style;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.settings_lockerstyle));
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.locker_style_list);
        loadingView = findViewById(R.id.locker_style_wait);
    }

    @Override
    protected void initListeners() {
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The 200 ms delay queues loadNextPage on the main thread, and loadNextPage then
                // starts the background request.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onViewsReady() {
        recyclerView.setHasFixedSize(false);
        stylePath = AppPreferences.getLockerStyle(this);
        File dir = new File(MagicFingerResources.LOCKER_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The default style is loaded first because it creates the adapter with one entry, and the
        // online pages are added after it.
        loadDefaultStyle();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until a style list has been shown; otherwise the in-use path is refreshed from
        // preferences and the selection is reset to the default style id.
        if (styleAdapter != null) {
            String inUsePath = AppPreferences.getLockerStyle(this);
            if (!TextUtils.isEmpty(inUsePath)) {
                styleAdapter.setInUsePath(inUsePath);
            }
            styleAdapter.setSelectedId(defaultStyleId);
        }
    }

    private void loadFirstPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    LockerStyleRequest request = new LockerStyleRequest(LockerStyleActivity.this);
                    // The first request always asks for page 0, whatever pageIndex holds.
                    onlineResult = request.getLockerStyles(0);
                    if (onlineResult != null) {
                        ArrayList<LockerStyleInfo> styleList = onlineResult.style;
                        hasMore = onlineResult.more;
                        // A null result or style list sends no message, so the list keeps only the
                        // default entry.
                        if (styleList != null) {
                            Message.obtain(handler, MSG_REFRESH_STYLES, styleList).sendToTarget();
                        }
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void loadNextPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // hasMore is checked on the worker thread; once the server reports no more
                    // pages, every later load-more only posts the empty-list message.
                    if (hasMore) {
                        LockerStyleRequest request = new LockerStyleRequest(LockerStyleActivity.this);
                        onlineResult = request.getLockerStyles(pageIndex);
                        if (onlineResult != null) {
                            ArrayList<LockerStyleInfo> styleList = onlineResult.style;
                            hasMore = onlineResult.more;
                            if (styleList != null) {
                                Message.obtain(handler, MSG_APPEND_STYLES, styleList).sendToTarget();
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_EMPTY_LIST);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void loadDefaultStyle() {
        // This fallback path is stored whenever the preference is empty or points to a file that
        // no longer exists.
        final String defaultPath = com.easy3d.core.utils.PathUtils.getBasePath(LockerStyleActivity.this) + "/assets/nativeLockCover/styledefault";
        String current = AppPreferences.getLockerStyle(LockerStyleActivity.this);
        if (TextUtils.isEmpty(current)) {
            AppPreferences.setLockerStyle(LockerStyleActivity.this, defaultPath);
        } else {
            File file = new File(current);
            if (!file.exists()) {
                AppPreferences.setLockerStyle(LockerStyleActivity.this, defaultPath);
            }
        }
        try {
            AssetManager assetManager = getResources().getAssets();
            StringBuilder sb = new StringBuilder();
            sb.append("nativeLockCover/styledefault");
            sb.append("/app.xml");
            InputStream xmlStream = assetManager.open(sb.toString());
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(xmlStream);
            xmlStream.close();
            // Takes the text of the first resource_id element as the default id; a missing asset
            // or element, or non-numeric text, jumps to the catch and leaves the default entry
            // out.
            NodeList nodeList = document.getElementsByTagName("resource_id");
            Node tor = nodeList.item(0);
            // The id is set before the preview is read, so if the preview fails the id is still
            // used for de-duplication but the entry is not added.
            defaultStyleId = Integer.parseInt(tor.getTextContent());

            LockerStyleInfo info = new LockerStyleInfo();
            info.id = defaultStyleId;
            info.localpath = defaultPath;
            sb = new StringBuilder();
            sb.append("nativeLockCover/styledefault");
            sb.append("/preview.png");
            InputStream previewStream = getAssets().open(sb.toString());
            info.preview = BitmapFactory.decodeStream(previewStream);
            previewStream.close();

            styleList.add(info);
            // hasMore is still false here, so auto-loading stays off until the first page sets it.
            showStyles(styleList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStyles(ArrayList<LockerStyleInfo> styles, boolean append) {
        loadingView.setVisibility(View.GONE);
        if (append) {
            // The load-more item is removed before rows are added; auto-loading is turned back on
            // only if the server reported more.
            recyclerView.removeLoadMoreItem();
            styleAdapter.addStyles(styles);
            recyclerView.setAutoLoadMoreEnable(hasMore);
            recyclerView.notifyDataChanged();
        } else {
            // Only the first non-append call builds the adapter and layout manager; later calls
            // add rows to that adapter.
            if (styleAdapter == null) {
                styleAdapter = new LockerStyleAdapter(this, handler, stylePath, styles);

                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(styleAdapter);
                recyclerView.setAutoLoadMoreEnable(hasMore);
            } else {
                styleAdapter.addStyles(styles);
                recyclerView.setAutoLoadMoreEnable(hasMore);
                recyclerView.notifyDataChanged();
            }
        }
    }

    private void appendStyles(ArrayList<LockerStyleInfo> styles, boolean append) {
        if (styles != null) {
            // The page is counted before de-duplication, so a page left empty after removing the
            // default still advances the page number.
            pageIndex++;

            // the bundled default style is already listed
            if (defaultStyleId > 0) {
                // Only the first row with the default id is removed and the loop stops there, so
                // the index shift after the removal does not matter.
                for (int i = 0; i < styles.size(); i++) {
                    if (styles.get(i).id == defaultStyleId) {
                        styles.remove(i);
                        break;
                    }
                }
            }

            showStyles(styles, append);
        } else {
            // A null list stops auto-loading and is logged.
            recyclerView.setAutoLoadMoreEnable(false);
            DebugLog.logError("appendStyles of styleList is null");
        }
    }

}
