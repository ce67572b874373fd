/*
 * Searches wallpapers by keyword through UserSearchClient and shows them in a two-column load-more
 * grid. startSearch fetches page 1 on the shared executor straight into wallpapers and posts
 * MSG_SEARCH_DONE, and the handler then binds a new adapter sized by itemSize. Reaching the end of
 * the grid makes the listener call execute2 after 200 ms. execute2 fetches the page held in page
 * and posts the list as the message object, and the handler appends it. The worker sets hasMore
 * and page after each fetch: a page of at least 12 items advances page, and a shorter one ends
 * paging.
 */
package com.ralneza.waller.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.request.wallpaper.UserSearchClient;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class OnlineWallpaperSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final int MSG_SEARCH_DONE = 0;
    private static final int MSG_SEARCH_EMPTY = 1;
    private static final int MSG_LOAD_MORE_DONE = 2;
    private static final int MSG_NO_MORE = 3;
    private EditText searchInput;
    private TextView searchButton;
    private LoadMoreRecyclerView resultList;
    /**
     * Replaced by the list returned for a new search, which is why updateResults builds a new
     * adapter then; load more appends to it in place.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
    private String keyword;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintText;
    private CharSequence loadingHint;
    private boolean hasMore;
    /**
     * Next page to fetch: a first search returning 12 items sets it to 2, and if page 2 then
     * returns 5 items it stays 2 with hasMore false.
     */
    private int page = 1;
    /**
     * Grid cell size computed once in computeItemSize and handed to each new adapter.
     */
    private Point itemSize = new Point();
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_DONE:
                    // A non-null but empty first result also arrives here, so an empty grid is
                    // shown instead of the empty hint.
                    loadingView.setVisibility(View.GONE);
                    updateResults(false);
                    break;
                case MSG_LOAD_MORE_DONE:
                    // On load more, the new items are appended to wallpapers here on the UI
                    // thread, then the footer is removed and the grid is told of the change.
                    wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                    updateResults(true);
                    resultList.notifyDataChanged();
                    break;
                // Sent only when the first page request returned null.
                case MSG_SEARCH_EMPTY:
                    loadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    hintText.setText(R.string.hint_list_empty);
                    break;
                case MSG_NO_MORE:
                    resultList.removeLoadMoreItem();
                    resultList.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_wp_search;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        initToolbar(getResources().getString(R.string.find_wallpapers));
        searchInput = (EditText) findViewById(R.id.online_wp_search_input);
        searchButton = (TextView) findViewById(R.id.online_wp_search_btn);
        resultList = (LoadMoreRecyclerView) findViewById(R.id.search_wp_list_view);

        loadingView = findViewById(R.id.my_search_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintText = (TextView) findViewById(R.id.loading_hint_textview);
        loadingHint = hintText.getText();
        loadingView.setVisibility(View.GONE);
    }
    @Override
    protected void onViewsReady() {
        // Must run before any adapter is built, since the adapter receives itemSize.
        computeItemSize();
        resultList.setHasFixedSize(true);
        resultList.setTouchEnable(true);
        RecyclerView.LayoutManager staggeredGridLayoutManager = new GridLayoutManager(this, 2);
        resultList.setLayoutManager(staggeredGridLayoutManager);
        resultList.addItemDecoration(new GridSpacingItemDecoration(2, 2, false));
        resultList.initAnimations();

    }
    @Override
    protected void initListeners() {

        // The fetch starts 200 ms after the list asks for more.
        resultList.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                resultList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        execute2();
                    }
                },200);
            }
        });

        searchButton.setOnClickListener(this);
    }

    private void execute2(){
        if(NetworkUtils.isAnyNetworkConnected(OnlineWallpaperSearchActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Once a short or null page has cleared hasMore, every later request goes
                    // straight to MSG_NO_MORE.
                    if (hasMore) {
                        UserSearchClient client = new UserSearchClient(OnlineWallpaperSearchActivity.this);
                        ArrayList<OnlineWallpaperInfo> list =  client.searchUsers(keyword, page);
                        if(list != null){
                            // a page shorter than 12 items is the last one
                            if (list.size() < 12) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                                // page advances only after a full page, so a short last page is
                                // never requested again.
                                page++;
                            }
                            // The list travels as the message object and is appended on the UI
                            // thread; an empty list appends nothing but still removes the footer.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE_DONE, list));
                        }else{
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_NO_MORE);
                            DebugLog.logError("search wp pullup request result is null!");
                        }

                    }else{
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        }else{
            resultList.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }
    }


    private void computeItemSize() {
        Point point = DisplayUtils.getScreenSize(MagicApplication.getInstance());
        // The screen width loses three 4 dp gaps and is split into two columns; if 4 dp is 12 px,
        // 1080 px gives (1080 - 36) / 2 = 522.
        itemSize.x = (point.x - 3 * DisplayUtils.dpToPx(getResources(), 4)) / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height follows the screen's aspect ratio for that width, minus 112 px; on 1080 by 1920 a
        // width of 522 gives 928 - 112 = 816.
        itemSize.y = (int) (metrics.heightPixels * itemSize.x * 1.0f / metrics.widthPixels - 112);
    }


    private void startSearch() {
        keyword = searchInput.getText().toString();
        if(keyword.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.search_wp_hint_txt), Toast.LENGTH_SHORT).show();
        }else {
            if (NetworkUtils.isAnyNetworkConnected(OnlineWallpaperSearchActivity.this)) {
                // Resets paging for the new keyword; the worker sets hasMore from the first page.
                page = 1;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                progressBar.setVisibility(View.VISIBLE);
                hintText.setText(loadingHint);
                loadingView.setVisibility(View.VISIBLE);
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        UserSearchClient client = new UserSearchClient(OnlineWallpaperSearchActivity.this);
                        // The worker swaps the whole list before posting, and the handler reads it
                        // only after the message arrives.
                        wallpapers = client.searchUsers(keyword, 1);
                        if (wallpapers != null) {
                            if (wallpapers.size() < 12) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                                page++;
                            }
                            handler.sendEmptyMessage(MSG_SEARCH_DONE);
                        } else {
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_SEARCH_EMPTY);
                            DebugLog.logError("wallpaper search request result is null!");
                        }
                    }
                });
            } else {
                loadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintText.setText(R.string.network_not_available);
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Only the search button starts a search.
        switch (v.getId()){
            case R.id.online_wp_search_btn:
                startSearch();
                break;
            default:
                break;

        }
    }

    private void updateResults(boolean loadMore) {
        if (loadMore) {
            // After load more only the footer is removed and auto load is left as it was, so a
            // later load-more with hasMore false ends in MSG_NO_MORE.
            resultList.removeLoadMoreItem();
        } else {
            WallpaperListAdapter wallpaperAdapter = new WallpaperListAdapter(this, wallpapers, itemSize, 2, false);
            resultList.setAdapter(wallpaperAdapter);
            resultList.setAutoLoadMoreEnable(hasMore);
        }
    }
}
