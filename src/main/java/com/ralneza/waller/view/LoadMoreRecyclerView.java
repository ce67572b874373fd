/*
 * Extends a RecyclerView so that the caller's adapter is wrapped in WrapperAdapter, which adds an
 * optional header row, footer row and ad rows around the caller's items. A scroll listener calls
 * LoadMoreListener.onLoadMore when a downward scroll reaches the wrapper's last position; the
 * loadingMore flag blocks further calls until the caller clears it. A touch listener fades a
 * separate back-to-top view in or out as the vertical scroll offset changes. The inner adapter
 * reads autoLoadMoreEnabled and the current layout manager from this view, so the row types it
 * reports depend on both. Call setAdapter before any wrapper setter, and call initAnimations
 * before enabling touch handling.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ralneza.waller.R;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.MagicFingerResources;

public class LoadMoreRecyclerView extends RecyclerView {
    /**
     * View type codes returned by WrapperAdapter.getItemViewType. The wrapper inflates HEADER,
     * FOOTER and AD rows itself, and every other code goes to the wrapped adapter's
     * onCreateViewHolder. TYPE_NORMAL is also compared against position 0 to place the header.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_LINEAR = 3;
    public static final int TYPE_STAGGERED = 4;
    public static final int TYPE_GRID = 5;
    public static final int TYPE_AD = 6;
    public static final int TYPE_GDT_AD = 7;
    public static final int TYPE_XF_AD = 8;
    /**
     * Controls both the load trigger in onScrolled and the extra footer row counted in
     * getItemCount.
     */
    private boolean autoLoadMoreEnabled = false;
    /**
     * Set when onLoadMore fires and cleared by setLoadingMore(false) or removeLoadMoreItem, so
     * each scroll to the end makes at most one request.
     */
    private boolean loadingMore;
    private LoadMoreListener loadMoreListener;
    /**
     * Wrapper position of the last visible row when loading began, which is the footer row when a
     * footer is enabled. removeLoadMoreItem later notifies its removal.
     */
    private int loadMorePosition;
    /**
     * Gates every branch of the touch listener. The listener still returns false, so scrolling
     * itself is never blocked.
     */
    private boolean touchEnabled = false;
    private View backToTopView;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    private WrapperAdapter wrapperAdapter;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initListeners();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    /**
     * Called by each constructor so that the scroll and touch listeners are attached however the
     * view is inflated.
     */
    private void initListeners() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger a load. wrapperAdapter must already
                // exist, which means setAdapter was called with a non-null adapter.
                if (null != loadMoreListener && autoLoadMoreEnabled && !loadingMore && dy > 0) {
                    int lastVisiblePosition = getLastVisiblePosition();
                    // The trigger fires only when the wrapper's last position is visible. With 20
                    // items, no header or ad, and auto-load on, the count is 21, so it fires when
                    // position 20 (the footer) shows.
                    if (lastVisiblePosition + 1 == wrapperAdapter.getItemCount()) {
                        setLoadingMore(true);
                        loadMorePosition = lastVisiblePosition;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
        // Registered through super, so the scroll offset tracking here works independently of any
        // listener a caller installs.
        super.setOnTouchListener(new OnTouchListener() {
            private int scrollOffset;
            private int startY;
            private int currentY;
            // 判断是否是第一次移动
            boolean firstMove = true;
            private int deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchEnabled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            if (firstMove) {// 第一次移动
                                // The baseline is the scroll offset at the first MOVE event, not
                                // at DOWN, so the DOWN case needs no work.
                                startY = computeVerticalScrollOffset(); // 记录起始滚动偏移
                                firstMove = false;
                            }
                            currentY = computeVerticalScrollOffset();
                            // Change in scroll offset since the first move. Beyond 200 in either
                            // direction the view is faded out or in. The isShown and animation
                            // checks keep a running fade from being restarted.
                            deltaY = currentY - startY;
                            if (deltaY > 200) { // 上滑一段距离
                                if (null != backToTopView && backToTopView.isShown()
                                        && backToTopView.getAnimation() != fadeOutAnimation) {
                                    backToTopView.startAnimation(fadeOutAnimation);
                                    // The listener is attached to the shared fadeOutAnimation each
                                    // time, replacing the previous one. When the fade ends, the
                                    // view is set to GONE so it no longer takes clicks.
                                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            backToTopView.setVisibility(GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            } else if (deltaY < -200) {// 下滚一段距离
                                // The isShown check makes the fade-in start only once per
                                // appearance, even though MOVE events keep arriving.
                                if (null != backToTopView && !backToTopView.isShown()) {
                                    backToTopView.setVisibility(VISIBLE);
                                    backToTopView.startAnimation(fadeInAnimation);
                                }
                            }
                        }
                        break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture resets the baseline, so the next gesture
                            // measures from its own first move.
                            firstMove = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // When a gesture ends within 200 of the top, the button is faded out
                            // because the list is already near position 0.
                            scrollOffset = computeVerticalScrollOffset();
                            firstMove = true;
                            if (null != backToTopView && backToTopView.isShown() && scrollOffset < 200) {
                                backToTopView.startAnimation(fadeOutAnimation);
                                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        backToTopView.setVisibility(GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }


    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The button is looked up inside the given view by id. Clicking it hides the button at once
     * and jumps the layout manager to position 0 without animation.
     */
    public void setBackToTopView(View view, int viewId) {
        this.backToTopView = view.findViewById(viewId);
        backToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopView.setVisibility(GONE);
                LoadMoreRecyclerView.this.getLayoutManager().scrollToPosition(0);
            }
        });
    }

    public void setTouchEnable(boolean b) {
        touchEnabled = b;
    }

    /**
     * Both fades last 1500 ms. They must exist before touch handling is enabled, because the touch
     * listener starts them without checking for null.
     */
    public void initAnimations() {
        AlphaAnimation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation = mHiddenAction;
        mHiddenAction.setDuration(1500);

        AlphaAnimation mShowAction = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation = mShowAction;
        mShowAction.setDuration(1500);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * The wrapper is built only for a non-null adapter. Passing true to swapAdapter removes and
     * recycles the existing views, so no holders from the old adapter are reused under the new
     * view types.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            wrapperAdapter = new WrapperAdapter(adapter);
        }
        swapAdapter(adapter == null ? null : wrapperAdapter, true);
    }


    /**
     * The first visible position is read from the old layout manager before the swap. If no layout
     * manager was set yet, the position is 0.
     */
    public void setLayoutManagerKeepPosition(LayoutManager layout) {
        int currentFirstVisiblePosition = getFirstVisiblePosition();
        setLayoutManager(layout);
        getLayoutManager().scrollToPosition(currentFirstVisiblePosition);
    }


    /**
     * For a staggered grid, each span reports its own first visible item and the smallest is used.
     * A manager of any other kind gives 0.
     */
    public int getFirstVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
            position = findMinPosition(lastPositions);
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * For example, span values [4, 7, 5] give 4. An empty array would return Integer.MAX_VALUE.
     */
    private int findMinPosition(int[] lastPositions) {
        int min = Integer.MAX_VALUE;
        for (int p : lastPositions) {
            min = Math.min(min, p);
        }
        return min;
    }

    /**
     * For a staggered grid, the largest of the per-span last positions is used. A manager of any
     * other kind reports the last item as visible, so onScrolled treats the list as scrolled to
     * the end.
     */
    private int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            position = findMaxPosition(lastPositions);
        } else {
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * For example, span values [9, 11, 10] give 11.
     */
    private int findMaxPosition(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int p : lastPositions) {
            max = Math.max(max, p);
        }
        return max;
    }

    /**
     * The setters from here down only change wrapper flags and send no notification, so a change
     * shows after a notify call. setAdapter must run first, or wrapperAdapter is null.
     */
    public void setHeaderEnable(boolean b) {
        wrapperAdapter.setHeaderEnabled(b);
    }

    public void setAdEnable(boolean b) {
        wrapperAdapter.setAdEnabled(b);
    }

    public void setGdtAdEnable(boolean b) {
        wrapperAdapter.setGdtAdEnabled(b);
    }

    public void setXfAdEnable(boolean b) {
        wrapperAdapter.setXfAdEnabled(b);
    }

    public void setHeaderLayoutId(int headerLayoutId) {
        wrapperAdapter.setHeaderLayoutId2(headerLayoutId);
    }

    public void setModifyBgEnable(boolean b) {
        wrapperAdapter.setModifyBgEnabled(b);
    }


    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMoreEnabled = enable;
    }

    /**
     * Clearing loadingMore here re-arms the scroll trigger, so the next scroll to the end can call
     * onLoadMore again.
     */
    public void removeLoadMoreItem() {
        getAdapter().notifyItemRemoved(loadMorePosition);
        loadingMore = false;
    }

    public void notifyItemChangedAt(int currentPosition) {
        getAdapter().notifyItemChanged(currentPosition);
    }

    /**
     * The full data-set notification after the removal rebinds every row, so position-based header
     * and ad types are recomputed for the shifted rows.
     */
    public void removeItemAt(int currentPosition) {
        getAdapter().notifyItemRemoved(currentPosition);
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * getAdapter() returns the wrapper, so positions here count the header and ad rows as well as
     * the caller's items.
     */
    public void notifyItemsInserted(int prePosition, int addCount) {
        getAdapter().notifyItemRangeInserted(prePosition, addCount);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * A non-static inner class: it reads autoLoadMoreEnabled and getLayoutManager() from the
     * enclosing view when it decides row types.
     */
    public class WrapperAdapter extends Adapter<ViewHolder> {

        private Adapter adapter;
        private boolean headerEnabled;
        private boolean adEnabled;
        private int headerLayoutId;
        private boolean modifyBgEnabled;
        private boolean gdtAdEnabled;
        private boolean xfAdEnabled;

        public WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            this.headerEnabled = false;
            this.modifyBgEnabled = false;
            this.adEnabled = false;
            this.gdtAdEnabled = false;
            this.xfAdEnabled = false;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are tested in order: header at position 0, then footer at the last position,
            // then the single TYPE_AD row at position dataColumns. After that come the other ad
            // rows, placed at multiples of dataColumns, and finally a type based on the layout
            // manager. The header comes first, so it wins if it also falls on the last position.
            final int appendViewPosition = getItemCount() - 1;
            int dataColumns = 0;
            if (headerEnabled) {
                dataColumns = MagicFingerResources.displayQuality;
            } else {
                dataColumns = MagicFingerResources.defaultQuality;
            }
            if (TYPE_NORMAL == position && headerEnabled) {
                return TYPE_HEADER;
            } else if (appendViewPosition == position && autoLoadMoreEnabled) {
                return TYPE_FOOTER;
            } else if (dataColumns == position && adEnabled) {
                return TYPE_AD;
            } else {
                if (headerEnabled) {
                    if (adEnabled) {
                        if (gdtAdEnabled && !xfAdEnabled) {
                            //ad,gdt
                            if (position > dataColumns && position <= dataColumns * (AppConfig.PREVIEW_COLUMNS + 1)) {
                                if (position % dataColumns == 0) {
                                    return TYPE_GDT_AD;
                                }
                            }
                        } else if (!gdtAdEnabled && xfAdEnabled) {
                            //ad,xf
                            if (position > dataColumns && position <= dataColumns * (AppConfig.THUMB_COLUMNS + 1)) {
                                if (position % dataColumns == 0) {
                                    return TYPE_XF_AD;
                                }
                            }
                        } else if (gdtAdEnabled && xfAdEnabled) {
                            //ad,gdt+xf
                            if (position % dataColumns == 0 && position > dataColumns
                                    && position <= dataColumns * (AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS + 1)) {
                                // With dataColumns 6, PREVIEW_COLUMNS 1 and THUMB_COLUMNS 3, the
                                // range holds 12, 18, 24 and 30. Position 12 (row 2) is GDT, 18
                                // (row 3) is XF, and 24 and 30 lie past 6·3 and are XF. This gives
                                // one GDT and three XF rows.
                                int row = position / dataColumns;
                                if (AppConfig.PREVIEW_COLUMNS < AppConfig.THUMB_COLUMNS) {
                                    // gdt and xf alternate until the gdt ads run out, the rest are xf
                                    if (position > dataColumns * (AppConfig.PREVIEW_COLUMNS * 2 + 1)) {
                                        return TYPE_XF_AD;
                                    }
                                    if (row % 2 == 0) {
                                        return TYPE_GDT_AD;
                                    }
                                    if (row % 2 == 1) {
                                        return TYPE_XF_AD;
                                    }
                                } else {
                                    if (row % 2 == 0) {
                                        return TYPE_GDT_AD;
                                    }
                                    if (row % 2 == 1) {
                                        return TYPE_XF_AD;
                                    }
                                }
                            }
                        }
                    } else if (!adEnabled) {
                        if (gdtAdEnabled && !xfAdEnabled) {
                            //gdt
                            if (position > 0 && position <= dataColumns * AppConfig.PREVIEW_COLUMNS) {
                                if (position % dataColumns == 0) {
                                    return TYPE_GDT_AD;
                                }
                            }
                        } else if (!gdtAdEnabled && xfAdEnabled) {
                            //xf
                            if (position > 0 && position <= dataColumns * AppConfig.THUMB_COLUMNS) {
                                if (position % dataColumns == 0) {
                                    return TYPE_XF_AD;
                                }
                            }
                        } else if (gdtAdEnabled && xfAdEnabled) {
                            //gdt+xf
                            if (position % dataColumns == 0 && position > 0
                                    && position <= dataColumns * (AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS)
                                    && (position / dataColumns) % 2 == 1) {
                                return TYPE_GDT_AD;
                            }
                            if (position % dataColumns == 0 && position > dataColumns
                                    && position <= dataColumns * (AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS)
                                    && (position / dataColumns) % 2 == 0) {
                                return TYPE_XF_AD;
                            }
                        }
                    }
                } else if (!headerEnabled) {
                    if (gdtAdEnabled && !xfAdEnabled) {
                        // Without a header, the i-th slot sits at dataColumns·(i+1)+i, so each
                        // slot follows dataColumns items plus the earlier slots. With dataColumns
                        // 6, that gives positions 6, 13 and 20.
                        for (int i = 0; i < AppConfig.PREVIEW_COLUMNS; i++) {
                            //gdt
                            if (position == dataColumns * (i + 1) + i) {
                                return TYPE_GDT_AD;
                            }
                        }
                    } else if (!gdtAdEnabled && xfAdEnabled) {
                        for (int i = 0; i < AppConfig.THUMB_COLUMNS; i++) {
                            //xf
                            if (position == dataColumns * (i + 1) + i) {
                                return TYPE_XF_AD;
                            }
                        }
                    } else if (gdtAdEnabled && xfAdEnabled) {
                        // The first 2·PREVIEW_COLUMNS slots alternate GDT on even i and XF on odd
                        // i, and later slots are XF. With dataColumns 6, PREVIEW_COLUMNS 1 and
                        // THUMB_COLUMNS 2, position 6 is GDT, and 13 and 20 are XF.
                        for (int i = 0; i < AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS; i++) {
                            //gdt+xf
                            if (i < AppConfig.PREVIEW_COLUMNS * 2) {
                                if (position == dataColumns * (i + 1) + i && i % 2 == 0) {//gdt
                                    return TYPE_GDT_AD;
                                }
                                if (position == dataColumns * (i + 1) + i && i % 2 == 1) {//xf
                                    return TYPE_XF_AD;
                                }
                            } else if (position == dataColumns * (i + 1) + i) {//xf
                                return TYPE_XF_AD;
                            }
                        }
                    }
                }
                // GridLayoutManager is a subclass of LinearLayoutManager, so it must be excluded
                // here, or grids would report TYPE_LINEAR.
                if (getLayoutManager() instanceof LinearLayoutManager && !(getLayoutManager() instanceof GridLayoutManager)) {
                    return TYPE_LINEAR;
                } else if (getLayoutManager() instanceof GridLayoutManager) {
                    return TYPE_GRID;
                } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    return TYPE_STAGGERED;
                } else {
                    return TYPE_NORMAL;
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (TYPE_HEADER == viewType) {
                // headerLayoutId must be set through setHeaderLayoutId before a header row is
                // created, because this inflates whatever id is stored.
                View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                if (modifyBgEnabled) {
                    ImageView userCommunicationHeadbg = (ImageView) view.findViewById(R.id.user_communication_headbg);
                    // The background URL comes from AppPreferences. The loader receives it along
                    // with the target ImageView and the userzone_background drawable.
                    String url = AppPreferences.getZonebgImage(parent.getContext());
                    ImageLoaderManager.getInstance().displayResource(url, userCommunicationHeadbg, R.drawable.userzone_background);
                }
                holder = new HeaderViewHolder(view);
            } else if (TYPE_AD == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_adview, parent, false);
                holder = new AdViewHolder(view);
            } else if (TYPE_FOOTER == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_foot_loading, parent, false);
                holder = new FooterViewHolder(view);
            } else {
                // All other types reach the wrapped adapter, including TYPE_GDT_AD, TYPE_XF_AD and
                // the layout-based types, so it must accept them.
                holder = adapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // This runs only when the adapter is attached, so a GridLayoutManager set later does
            // not get this span lookup. Header, footer and every ad type then span the full row,
            // and other rows take one span.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanSize = 1;
                        if (getItemViewType(position) == TYPE_HEADER) {
                            spanSize = gridManager.getSpanCount();
                        } else if (getItemViewType(position) == TYPE_FOOTER) {
                            spanSize = gridManager.getSpanCount();
                        } else if (getItemViewType(position) == TYPE_AD) {
                            spanSize = gridManager.getSpanCount();
                        } else if (getItemViewType(position) == TYPE_GDT_AD) {
                            spanSize = gridManager.getSpanCount();
                        } else if (getItemViewType(position) == TYPE_XF_AD) {
                            spanSize = gridManager.getSpanCount();
                        }
                        return spanSize;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Header, footer and TYPE_AD rows carry no data and are never bound. Other rows are
            // bound by the wrapped adapter using the wrapper's position.
            if (TYPE_FOOTER != viewType && TYPE_HEADER != viewType && TYPE_AD != viewType) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Adds one each for the footer, header and TYPE_AD row. For example, 20 items with all
            // three enabled gives 23. The TYPE_AD row counts only once the rows before it reach its
            // position dataColumns, so a shorter list has no ad row and no empty slot.
            int count = adapter.getItemCount();
            if (headerEnabled) {
                count++;
            }
            // The threshold is checked after the header is counted. With the header on, adapter
            // items plus one must reach displayQuality; with it off, the items alone must reach
            // defaultQuality.
            if (adEnabled && count >= (headerEnabled ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality)) {
                count++;
            }
            if (autoLoadMoreEnabled) {
                count++;
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setHeaderEnabled(boolean b) {
            this.headerEnabled = b;
        }

        public void setAdEnabled(boolean b) {
            this.adEnabled = b;
        }

        public void setGdtAdEnabled(boolean gdtAdEnabled) {
            this.gdtAdEnabled = gdtAdEnabled;
        }

        public void setXfAdEnabled(boolean xfAdEnabled) {
            this.xfAdEnabled = xfAdEnabled;
        }

        public void setHeaderLayoutId2(int headerLayoutId2) {
            this.headerLayoutId = headerLayoutId2;
        }

        public void setModifyBgEnabled(boolean modifyBgEnabled) {
            this.modifyBgEnabled = modifyBgEnabled;
        }

        public class HeaderViewHolder extends ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class AdViewHolder extends ViewHolder {
            public AdViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
