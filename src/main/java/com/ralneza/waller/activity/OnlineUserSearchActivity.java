/*
 * Searches users by keyword in pages of 15 and shows them in a load-more list. The search button
 * calls startSearch, which reads the keyword, hides the keyboard, shows the loading view and fires
 * a SearchRequest for page 1 on the shared executor. The request is given the handler and a
 * message code, and the handler reads the resulting list from the bundle key "data". Reaching the
 * end of the list makes the load-more listener call execute2 after 200 ms. execute2 derives the
 * next page from how many results are held and appends them through MSG_NEXT_PAGE. updateResults
 * sets hasMore only when a page came back full.
 */
package com.ralneza.waller.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.SearchUserAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.SearchInfo;
import com.ralneza.waller.network.SearchRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class OnlineUserSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final int MSG_FIRST_PAGE = 1;
    private static final int MSG_NEXT_PAGE = 2;
    private static final int MSG_NO_MORE = 3;
    private EditText searchInput;
    private TextView searchButton;
    private LoadMoreRecyclerView resultList;
    /**
     * The adapter holds this same list, so it is cleared and refilled or appended in place, never
     * replaced.
     */
    private ArrayList<SearchInfo> results = new ArrayList<>();
    private String keyword;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Saved from the layout so a new search can restore the loading text after the empty or
     * network hint replaced it.
     */
    private CharSequence loadingHint;
    private boolean hasMore;
    private int page = 1;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIRST_PAGE:
                    ArrayList<SearchInfo> infos = msg.getData().getParcelableArrayList("data");
                    // A null or empty first page leaves the loading view up with the empty hint
                    // instead of binding a list.
                    if (infos != null && infos.size() != 0) {
                        loadingView.setVisibility(View.GONE);
                        updateResults(infos,false);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        hintText.setText(R.string.hint_list_empty);
                    }
                    break;
                case MSG_NEXT_PAGE:
                    ArrayList<SearchInfo> info2 = msg.getData().getParcelableArrayList("data");
                    // May be null; updateResults then adds nothing but still removes the load-more
                    // row.
                    updateResults(info2,true);
                    break;
                case MSG_NO_MORE:
                    // Removes the footer and turns auto load off so the listener stops firing.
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
        return R.layout.activity_online_user_search;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        initToolbar(getResources().getString(R.string.add_new_user));
        searchInput = (EditText) findViewById(R.id.act_online_user_search_input_ET);
        searchButton = (TextView) findViewById(R.id.act_online_user_search_tv);
        resultList = (LoadMoreRecyclerView) findViewById(R.id.search_user_list_view);

        loadingView = findViewById(R.id.my_search_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintText = (TextView) findViewById(R.id.loading_hint_textview);
        loadingHint = hintText.getText();
        loadingView.setVisibility(View.GONE);
    }
    @Override
    protected void onViewsReady() {

        resultList.setHasFixedSize(true);
        resultList.setTouchEnable(true);
        RecyclerView.LayoutManager staggeredGridLayoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(staggeredGridLayoutManager);
        resultList.addItemDecoration(new GridSpacingItemDecoration(2, 2, false, true));
        resultList.initAnimations();

        resultList.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Runs the next page fetch 200 ms later rather than inside the scroll callback.
                resultList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        execute2();
                    }
                    },200);
            }
        });
    }
    @Override
    protected void initListeners() {
        searchInput.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void execute2(){
        if(NetworkUtils.isAnyNetworkConnected(OnlineUserSearchActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // pages hold 15 entries each
                    if (results != null) {
                        int size = results.size();
                        // Pages are counted from what is already held: 30 results give page 2 and
                        // request page 3, while fewer than 15 give page 0.
                        page = size / 15;
                    } else {
                        page = 0;
                    }
                    // Either no more pages or fewer than one full page held ends paging with
                    // MSG_NO_MORE.
                    if (hasMore && page > 0) {
                        SearchRequest request = new SearchRequest(OnlineUserSearchActivity.this, handler, MSG_NEXT_PAGE);
                        request.search(OnlineUserSearchActivity.this, keyword, page + 1, 15);
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }

                }
            });
        }else{
            resultList.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }

    }

    private void updateResults(ArrayList<SearchInfo> infos,boolean isLoadMore) {
        // Only a full page of 15 can have a successor, so 15 entries give true and 14 give false.
        hasMore = infos != null && infos.size() >= 15;
        if (isLoadMore) {
            // An empty or null next page adds nothing, but the load-more row is still removed.
            if (infos != null && infos.size() > 0) {
                results.addAll(infos);
            }
            resultList.removeLoadMoreItem();
            resultList.setAutoLoadMoreEnable(hasMore);
            resultList.notifyDataChanged();
        } else {
            // A fresh search replaces the old results and binds a new adapter and layout manager,
            // and the header is switched off.
            if (infos != null && infos.size() > 0) {
                results.clear();
                results.addAll(infos);
                resultList.setLayoutManager(new LinearLayoutManager(this));
                SearchUserAdapter adapter = new SearchUserAdapter(this, results);
                resultList.setAdapter(adapter);
                resultList.setHeaderEnable(false);
                resultList.setAutoLoadMoreEnable(hasMore);
            }
        }

    }

    private void startSearch() {
        keyword = searchInput.getText().toString();
        // Only a fully empty string is rejected; a keyword of spaces is still sent.
        if(keyword.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.search_hint_txt), Toast.LENGTH_SHORT).show();
       }else {
            if (NetworkUtils.isAnyNetworkConnected(OnlineUserSearchActivity.this)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles the soft keyboard rather than only hiding it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                progressBar.setVisibility(View.VISIBLE);
                hintText.setText(loadingHint);
                loadingView.setVisibility(View.VISIBLE);
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SearchRequest request = new SearchRequest(OnlineUserSearchActivity.this, handler, MSG_FIRST_PAGE);
                        // Asks for page 1 with 15 entries, and the request later posts
                        // MSG_FIRST_PAGE to the handler.
                        request.search(OnlineUserSearchActivity.this, keyword, 1, 15);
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
        // Only the search button starts a search; clicks on the input fall to the default branch.
        switch (v.getId()){
            case R.id.act_online_user_search_tv:
                startSearch();
                break;
            default:
                break;

        }
    }
}
