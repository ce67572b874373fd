/*
 * Shows a three-column grid of online backgrounds inside ChoosePicturesActivity, which the code
 * casts to for its wait layout and uiHandler. onCreate reads the category, init way and album from
 * the arguments. The first time the fragment is visible with an activity, loadData builds a
 * PhotoAdapter and starts a page fetch on the shared executor. The fetched list goes to the
 * handler, where handleResult turns each thumbnail into a PhotoItem. On the first page it replaces
 * the album; on later pages it appends to it. loadMoreBackgrounds works out the next page from the
 * number of rows held in bgList.
 */
package com.ralneza.waller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.ChoosePicturesActivity;
import com.ralneza.waller.adapter2.PhotoAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineBgInfo;
import com.ralneza.waller.bean.OnlineBgInfoResult;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.net.OnlineBgInfoRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.ConfirmDialog;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OnlineBgDetailFragment extends BaseFragment {

    /**
     * ADAPTER_TYPE_BG is passed to PhotoAdapter. The other constants are the handler's message
     * codes.
     */
    private static final int ADAPTER_TYPE_BG = 4;
    private static final int MSG_LOAD_FIRST = 5;
    private static final int MSG_LOAD_MORE = 7;
    private static final int MSG_LIST_EMPTY = 9;

    private LoadMoreRecyclerView recyclerView;
    private PhotoAdapter adapter;
    private PhotoAlbum album;
    /**
     * initWay picks the loader in loadData. category is sent with every request and stamped on
     * every result.
     */
    private int initWay;
    private int category;
    private boolean firstLoad = true;
    private ArrayList<OnlineBgInfo> bgList;
    /**
     * Set to 0 by loadData and recomputed from bgList by loadMoreBackgrounds.
     */
    private int page = 0;
    private OnlineBgInfoResult bgResult;
    private boolean hasMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getInt("onlinegb_category");
        initWay = getArguments().getInt("init_way");
        album = (PhotoAlbum) getArguments().getSerializable("album");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent.
        View view = inflater.inflate(R.layout.fragment_onlinebg_children, null);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.refresh_grid_onlinebg);
        recyclerView.setHasFixedSize(true);
        // Three columns. loadData sizes each cell to a third of the screen width, e.g. 1080 / 3 =
        // 360.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreBackgrounds();
                    }
                }, 200);
            }
        });
        // The pager marks its first page visible before onAttach, when loadData had no activity.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // firstLoad is reset in onDestroyView, so a recreated view loads again on its next
        // visibility. Before onAttach there is no activity to load with yet.
        if (isVisibleToUser && firstLoad && activity != null) {
            loadData();
            firstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstLoad = true;
    }

    private void loadData() {
        // A new adapter is made on each load, with cells a third of the screen width wide.
        adapter = new PhotoAdapter(activity, ((ChoosePicturesActivity) activity).uiHandler, (int) (ScreenUtils.getScreenSize(activity).x / 3.0f), ADAPTER_TYPE_BG);
        adapter.setLoadEnabled(true);
        page = 0;
        ((ChoosePicturesActivity) activity).waitLayout.setVisibility(View.VISIBLE);
        // Init ways -1 and 5 load the online list and 0 loads by category. Any other value starts
        // no fetch.
        switch (initWay) {
            case -1:
                loadOnlineBackgrounds();
                break;
            case 0:
                loadCategoryBackgrounds();
                break;
            case 5:
                loadOnlineBackgrounds();
                break;
        }
    }

    private void loadOnlineBackgrounds() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only fetches while the album is named with the picture_online string.
                    // handleResult sets that name on every result.
                    if (album.getName().equals(activity.getString(R.string.picture_online))) {
                        OnlineBgInfoRequest request = new OnlineBgInfoRequest(activity);
                        bgResult = request.getOnlineBgInfo(activity, category, page);
                        if (bgResult != null) {
                            bgList = tagCategory(bgResult.imge, category);
                            hasMore = bgResult.more;
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST, bgList));
                        } else {
                            // A null result still posts MSG_LOAD_FIRST, with no list, so the wait
                            // layout is hidden.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST));
                        }
                    }
                }
            });
        } else {
            showNoNetworkDialog();
        }
    }

    private void loadCategoryBackgrounds() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    bgList = new ArrayList<>();
                    if (bgList.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST, bgList));
                    } else {
                        OnlineBgInfoRequest request = new OnlineBgInfoRequest(activity);
                        // Fetches the category using the page that loadData reset to 0.
                        bgResult = request.getOnlineBgInfo(activity, category, page);
                        if (bgResult != null) {
                            bgList = tagCategory(bgResult.imge, category);
                            hasMore = bgResult.more;
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST, bgList));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST));
                        }
                    }
                }
            });
        } else {
            // Offline, the footer is removed before the dialog is shown.
            recyclerView.removeLoadMoreItem();
            showNoNetworkDialog();
        }
    }

    private void loadMoreBackgrounds() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (album.getName().equals(activity.getString(R.string.picture_online))) {
                        if (bgList != null) {
                            int count = bgList.size();
                            // Assumes 18 rows per page, plus one. For example, 36 rows gives page
                            // 3.
                            page = count / 18 + 1;
                        } else {
                            page = 0;
                        }

                        if (hasMore) {
                            OnlineBgInfoRequest request = new OnlineBgInfoRequest(activity);
                            bgResult = request.getOnlineBgInfo(activity, category, page);
                            if (bgResult != null) {
                                ArrayList<OnlineBgInfo> imge = tagCategory(bgResult.imge, category);
                                hasMore = bgResult.more;
                                // The message carries the new rows themselves. bgList grows after
                                // the message is posted, so the next page number counts them.
                                handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE, imge));
                                if (imge != null && imge.size() > 0) {
                                    bgList.addAll(imge);
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE));
                            }
                        } else {
                            // Once the server reports no more, the handler turns off auto
                            // load-more.
                            handler.sendMessage(handler.obtainMessage(MSG_LIST_EMPTY));
                        }
                    }
                }
            });
        } else {
            recyclerView.removeLoadMoreItem();
            showNoNetworkDialog();
        }
    }

    /**
     * Sets the category on each item as a decimal string, e.g. 7 becomes "7". The same objects are
     * put into a new list, and bgs must not be null.
     */
    private ArrayList<OnlineBgInfo> tagCategory(ArrayList<OnlineBgInfo> bgs, int category) {
        ArrayList<OnlineBgInfo> list = new ArrayList<>();
        for (OnlineBgInfo bg : bgs) {
            bg.setCategory(category + "");
            list.add(bg);
        }

        return list;
    }

    /**
     * Runs the results on the main thread. The first page and later pages share handleResult,
     * which the flag tells apart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_FIRST:
                    handleResult(msg, false);
                    break;
                case MSG_LOAD_MORE:
                    handleResult(msg, true);
                    break;
                case MSG_LIST_EMPTY:
                    recyclerView.removeLoadMoreItem();
                    recyclerView.setAutoLoadMoreEnable(false);
                    showResToast(R.string.hint_list_empty);
                    break;
            }
        }
    };

    private void handleResult(Message msg, boolean isAppend) {
        if (((ChoosePicturesActivity) activity).waitLayout != null) {
            ((ChoosePicturesActivity) activity).waitLayout.setVisibility(View.GONE);
        }
        ArrayList<OnlineBgInfo> wallpapers = (ArrayList<OnlineBgInfo>) msg.obj;
        List<PhotoItem> images = new ArrayList<>();
        // Each row becomes a PhotoItem built from its thumbnail path, with the source info
        // attached.
        if (wallpapers != null && wallpapers.size() > 0) {
            for (OnlineBgInfo info : wallpapers) {
                String path = info.getThumbnail();
                PhotoItem image = new PhotoItem(path);
                image.setInfo(info);
                images.add(image);
            }
        }

        if (isAppend) {
            if (!images.isEmpty()) {
                // Appends to the album built by the first page.
                album.getBitList().addAll(images);
            }
            recyclerView.removeLoadMoreItem();
        } else {
            // The first page replaces the album from the arguments with a new type-5 album, then
            // attaches the adapter and sets auto load-more from hasMore.
            album = new PhotoAlbum();
            album.setType(5);
            if (!images.isEmpty()) {
                album.setBitList(images);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setAutoLoadMoreEnable(hasMore);
            adapter.setPhotos(album.getBitList());
            recyclerView.notifyDataChanged();
        }
        // The name is set again on every result, so the picture_online check in
        // loadMoreBackgrounds keeps passing for the album built here.
        album.setName(activity.getString(R.string.picture_online));
        album.setCount("");
        adapter.setLocalFirst(false);
    }

    private void showNoNetworkDialog() {
        // The wait layout is only hidden if it is currently on screen.
        if (((ChoosePicturesActivity) activity).waitLayout.isShown()) {
            ((ChoosePicturesActivity) activity).waitLayout.setVisibility(View.GONE);
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(R.string.dialog_no_network_title);
        dialog.setMessage(R.string.dialog_no_network_content);
        dialog.setNegativeButton(activity.getString(R.string.dialog_no_network_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.dialog_no_network_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This is the system Wi-Fi picker action, the value of
                // WifiManager.ACTION_PICK_WIFI_NETWORK.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
