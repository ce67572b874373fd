/*
 * Supplies the rows of an effect picker and the sticky group headers over them, using the editor
 * activity's current category and its maps of applied effects. Binding loads each effect's
 * thumbnail, either from another package's assets or from its unpacked folder, and highlights rows
 * whose effect is already applied. Each effect row gets its own click listener, which decides
 * whether a tap removes, swaps or adds an effect. When an effect's files are missing, the listener
 * downloads a zip and passes the result back through a Handler before registering it. The adapter
 * both reads and writes the activity's effectInfos and exclusiveInfos maps.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.MainEditorActivity;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.bean.EffectInfo;
import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.bean.ExclusiveInfo;
import com.ralneza.waller.database.EffectResDao2;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.download.DownloadListener;
import com.ralneza.waller.download.EffectZipDownloader;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.view.VerticalTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the effects of activity.category. Outside category 4, position 0 is the shop entry and
 * position 1 clears effects. Group header ids and views come from getHeaderId,
 * onCreateHeaderViewHolder and onBindHeaderViewHolder below.
 */
public class EffectAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * These are message codes for the click listener's Handler. A finished zip download carries
     * the category in arg1 and the item in obj; a failed one carries nothing.
     */
    private static final int MSG_LOAD_SUCCESS = 0x000000120;
    private static final int MSG_NETWORK_ERROR = 0x000000121;
    /**
     * Edge length in pixels, read once from the bottom-menu height dimension. Every bind applies
     * it to the icon and label, and to the width of the download indicator.
     */
    private int itemSize;
    private ArrayList<EffectResItem> effects = new ArrayList<EffectResItem>();
    /**
     * Holds effects bound from another package's assets, keyed by their image asset path. A tap on
     * such an effect finds its stored record here, and that record exists once a row showing the
     * effect has been bound.
     */
    private HashMap<String, EffectResItem> effectMap = new HashMap<String, EffectResItem>();
    private MainEditorActivity activity;
    /**
     * New-item flags for the shop row, indexed by category minus one for categories 1 to 4. Each
     * starts true, so the badge shows until the shop is opened for that category; after that the
     * badge follows the shop database.
     */
    private boolean[] shopNewFlags = new boolean[]{true, true, true, true};

    /**
     * The given list is kept by reference and its size is the row count. Outside category 4 it
     * must therefore hold entries at positions 0 and 1 for the shop and clear rows, although those
     * entries are never read.
     */
    public EffectAdapter(MainEditorActivity activity, ArrayList<EffectResItem> items) {
        // Stable ids are declared, but getItemId below uses the position as the id, so a row keeps
        // its id only while it stays at the same position.
        setHasStableIds(true);
        this.effects = items;
        this.activity = activity;
        itemSize = activity.getResources().getDimensionPixelSize(R.dimen.edit_bottom_menu_height);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public EffectResItem getEffectItem(int position) {
        return effects == null ? null : effects.get(position);
    }

    // 分组头的id
    @Override
    public long getHeaderId(int position) {
        // Rows in one run of equal group names share an id. The method returns -1 for category 4,
        // for positions 0 and 1, and for a null item. Otherwise the id is the number of group-name
        // changes from position 2 up to and including this row, compared ignoring case. Example:
        // names A, A, B at positions 2, 3, 4 give ids 1, 1, 2.
        if (effects != null && effects.size() > 0) {
            if (activity.category == 4) {
                return -1;
            }
            if (position <= 1) {
                return -1;
            }

            EffectResItem item = effects.get(position);
            if (item == null) {
                return -1;
            }

            String groupName = item.groupName;
            long headerId = 0;
            // Starting from the empty string makes the first named group at position 2 count as a
            // change, so ids start at 1.
            String previousName = "";
            // Each call rescans every earlier grouped row, so the cost grows with the position.
            for (int i = 2; i < position; i++) {
                EffectResItem previous = effects.get(i);
                if (previous != null && !previous.groupName.equalsIgnoreCase(previousName)) {
                    headerId++;
                    previousName = previous.groupName;
                }
            }
            // The row itself counts as one more change when its name differs from the last name
            // seen before it.
            if (!groupName.equalsIgnoreCase(previousName)) {
                headerId++;
            }
            return headerId;
        }

        return -1;
    }

    // 创建分组头
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycleview_header, parent, false);

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // header view.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored: every row, including the shop and clear entries, uses the same
        // layout and holder class.
        return createContentViewHolder(parent, viewType);
    }

    public EffectViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout attributes on its root element are not
        // resolved against the list. bindContentViewHolder sizes the inner views instead.
        View view = View.inflate(parent.getContext(), R.layout.item_recycleview_content, null);

        return new EffectViewHolder(view);
    }

    // 绑定分组头
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        if (effects != null && effects.size() > 0) {
            // The header takes its text from the item at the given position. An empty group name
            // shows the original-resource label string instead.
            EffectResItem item = effects.get(position);

            if (item != null) {
                String groupName = item.groupName;
                RelativeLayout layout = (RelativeLayout) viewholder.itemView;
                VerticalTextView verticalTextView = (VerticalTextView) layout.findViewById(R.id.item_vertical_textview);
                verticalTextView.setText(TextUtils.isEmpty(groupName) ? activity.getResources().getString(R.string.original_res_mark) : groupName);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder unsafeViewHolder, int position) {
        // The cast holds because every content holder is made by createContentViewHolder.
        bindContentViewHolder((EffectViewHolder) unsafeViewHolder, position);
    }

    //绑定内容
    public void bindContentViewHolder(EffectViewHolder viewholder, int position) {
        if (effects != null && effects.size() > 0) {
            EffectViewHolder holder = viewholder;

            // Sizes are reapplied on every bind by changing the existing layout params, so a
            // recycled holder always ends up at itemSize, whatever it showed before.
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            iconParams.width = itemSize;
            iconParams.height = itemSize;
            holder.icon.setLayoutParams(iconParams);

            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
            rlParams.width = itemSize;
            rlParams.height = itemSize;
            holder.label.setLayoutParams(rlParams);

            RelativeLayout.LayoutParams downloadRlParams = (RelativeLayout.LayoutParams)
                    holder.downloadIndicator.getLayoutParams();
            downloadRlParams.width = itemSize;
            holder.downloadIndicator.setLayoutParams(downloadRlParams);

            // In category 4 every position is an effect and there is no shop or clear row.
            // Otherwise position 0 is the shop, position 1 clears the category, and positions 2
            // onward are effects.
            if (activity.category == 4) {
                bindEffectEntry(holder, position);
            } else if (position < 1) {
                bindShopEntry(holder, position);
            } else if (position == 1) {
                bindNoneEntry(holder);
            } else if (position == 0) {
                bindNoneEntry(holder);
            } else {
                bindEffectEntry(holder, position);
            }
        }
    }

    private void bindNoneEntry(EffectViewHolder holder) {
        holder.icon.setImageResource(R.drawable.none);
        holder.newBadge.setVisibility(View.GONE);
        // Clearing effectItem stops a recycled holder from keeping the effect it showed before.
        holder.effectItem = null;
        holder.label.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_effect_bottom_bg));
        holder.label.setOnClickListener(new ClearEffectListener());
    }

    private void bindShopEntry(EffectViewHolder holder, int position) {
        holder.effectItem = null;
        holder.icon.setImageResource(R.drawable.shop_icon);
        // The in-memory flag is checked first. Once it is false, or when the category is -1, the
        // badge depends on whether the shop database marks any item of this category as new.
        if (activity.category != -1 && shopNewFlags[activity.category - 1]) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            if (hasNewShopItems(activity.category)) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        }

        holder.label.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_effect_bottom_bg));
        holder.label.setOnClickListener(new OpenShopListener());
    }

    private boolean hasNewShopItems(int category) {
        // This runs a database query on every bind of the shop row and stops at the first item
        // whose isnew is 1.
        for (EffectStroeInfo shopItem : ShopResDao.getInstance(activity).queryByCategory(category)) {
            if (shopItem.isnew == 1) {
                return true;
            }
        }
        return false;
    }

    private void bindEffectEntry(EffectViewHolder holder, int position) {
        // With a null entry none of the steps below run, so the row keeps whatever its previous
        // bind set.
        holder.effectItem = getEffectItem(position);

        //获取本地或者下载解压目录中的图片
        if (holder.effectItem != null && holder.effectItem.fromApk == 1) {
            try {
                // Effects shipped inside another installed package are read from that package's
                // assets through a package context. The context is also stored on the item for
                // later use.
                Context remoteContext = activity.createPackageContext(holder.effectItem.getPackage_name(), 0);
                holder.effectItem.otherContext = remoteContext;
                final InputStream ims = holder.effectItem.otherContext.getAssets().open(holder.effectItem.
                        getEffect_image_url());
                final Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(ims);
                } finally {
                    ims.close();
                }
                holder.icon.setImageBitmap(bitmap);
                holder.newBadge.setVisibility(View.GONE);
                // The item is recorded here so that a later tap on this effect finds it in
                // onClick's fetch step.
                effectMap.put(holder.effectItem.getEffect_image_url(), holder.effectItem);
            } catch (IOException e) {
                // A missing asset or package is logged and the placeholder is shown.
                e.printStackTrace();
                holder.icon.setImageResource(R.drawable.noneload);
                holder.newBadge.setVisibility(View.GONE);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                holder.icon.setImageResource(R.drawable.noneload);
                holder.newBadge.setVisibility(View.GONE);
            }
        } else if (null != holder.effectItem) {
            // Downloaded effects show thumbnail.jpg from their unpacked folder, loaded through the
            // image loader with noneload as the placeholder.
            String imagePath = holder.effectItem.getLocal_res_path() + "/thumbnail.jpg";

            // 加载本地缩略图
            ImageLoaderManager.getInstance().displayResource("file://" + imagePath, holder.icon,
                    R.drawable.noneload);
            //隐藏newbadge
            holder.newBadge.setVisibility(View.GONE);
        }

        if (holder.effectItem != null) {
            boolean isSelect;
            // Transition categories hold one effect at a time, stored in exclusiveInfos by
            // category. Other categories keep any number of effects in effectInfos, keyed by local
            // resource path.
            if (activity.isTransitionCategory(activity.category)) {
                ExclusiveInfo info = activity.exclusiveInfos.get(activity.category);
                if (info != null && info.mEffectInfo != null) {
                    isSelect = info.mEffectInfo.mLocalPath.equals(holder.effectItem.getLocal_res_path());
                    if (isSelect) {
                        // Remembering the holder lets a later tap on another transition clear this
                        // row's highlight.
                        info.mEffectViewHolder = holder;
                    }
                } else {
                    isSelect = false;
                }
            } else {
                isSelect = activity.effectInfos.containsKey(holder.effectItem.getLocal_res_path());
                EffectInfo info = activity.effectInfos.get(holder.effectItem.getLocal_res_path());
                if (info != null) {
                    if (isSelect) {
                        // The holder is stored on the applied effect so that its row highlight can
                        // be reached later.
                        info.mViewHolder = holder;
                    } else {
                        info.mViewHolder = null;
                    }
                }
            }
            setSelectedBackground(holder.layout, holder.label, isSelect);
            holder.label.setOnClickListener(new EffectClickListener(holder));
        }
    }

    public void setEntrySelected(EffectViewHolder holder, boolean selected) {
        if (holder != null) {
            setSelectedBackground(holder.layout, holder.label, selected);
        }
    }

    /**
     * The label carries the highlight: the chosen-background drawable when selected, a transparent
     * colour otherwise.
     */
    private void setSelectedBackground(RelativeLayout layout, TextView label, boolean selected) {
        if (selected) {
            label.setBackgroundResource(R.drawable.effect_bg_choosed);
        } else {
            label.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }
    }

    public void setEffects(ArrayList<EffectResItem> effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    /**
     * The caller must notify the adapter itself.
     */
    public void setEffectsWithoutNotify(ArrayList<EffectResItem> effects) {
        this.effects = effects;
    }

    /**
     * A new listener is created on each effect-row bind and holds that holder; its download
     * results update that holder's views when they arrive.
     */
    private class EffectClickListener implements View.OnClickListener {
        private EffectViewHolder holder;
        /**
         * A Handler made without a Looper argument runs on the creating thread's looper, here the
         * thread binding rows. Download callbacks therefore reach the views on that thread.
         */
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_SUCCESS:
                        holder.downloadProgress.setVisibility(View.GONE);
                        // The category comes from the message, fixed at tap time, not from the
                        // activity's current category.
                        int category = msg.arg1;
                        EffectResItem item = (EffectResItem) msg.obj;
                        try {
                            loadEffect(category, item);
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_NETWORK_ERROR:
                        Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                        holder.downloadProgress.setVisibility(View.GONE);
                        break;
                }
            }
        };

        public EffectClickListener(EffectViewHolder viewHolder) {
            holder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            final EffectResItem item = holder.effectItem;
            int groupId;

            final boolean isSelect;
            boolean isTransitionCategory = activity.isTransitionCategory(activity.category);
            if (isTransitionCategory) {
                ExclusiveInfo info = activity.exclusiveInfos.get(activity.category);
                if (info != null && info.mEffectInfo != null) {
                    // A transition counts as selected only when it matches the stored path and is
                    // not the category's default entry.
                    isSelect = info.mEffectInfo.mLocalPath.equals(item.getLocal_res_path()) && !info.isDefault;
                } else {
                    isSelect = false;
                }
            } else {
                isSelect = activity.effectInfos.containsKey(item.getLocal_res_path());
            }

            boolean isFetch;
            boolean isRemove;
            // In a transition category, a tap on the selected effect does nothing and a tap on
            // another swaps it in through the remove branch. Elsewhere, a tap removes a selected
            // effect and fetches an unselected one.
            if (isTransitionCategory) {
                if (isSelect) {
                    isRemove = false;
                    isFetch = false;
                } else {
                    isRemove = true;
                    isFetch = false;
                }
            } else {
                if (isSelect) {
                    isRemove = true;
                    isFetch = false;
                } else {
                    isRemove = false;
                    isFetch = true;
                }
            }

            // 当前选中项对应的视图
            EffectViewHolder selectedHolder = null;
            // The group id identifies what is currently applied. In transition categories it comes
            // from the stored exclusive entry, and selectedHolder is that entry's row. Elsewhere
            // it comes from this effect's own EffectInfo and is -2 when the effect is not applied.
            if (isTransitionCategory) {
                ExclusiveInfo info = activity.exclusiveInfos.get(activity.category);
                if (info != null) {
                    if (info.mEffectInfo != null) {
                        groupId = info.mEffectInfo.mGroupId;
                    } else {
                        groupId = -2;
                        Log.i("liuzx", "error ExclusiveInfo.mEffectInfo must not be null in current context!");
                    }
                    selectedHolder = info.mEffectViewHolder;
                } else {
                    groupId = -1;
                    Log.i("liuzx", "error ExclusiveInfo must not be null in current context!");
                }
            } else {
                EffectInfo info = activity.effectInfos.get(item.getLocal_res_path());
                if (info != null) {
                    groupId = info.mGroupId;
                    selectedHolder = holder;
                } else {
                    groupId = -2;
                }
            }
            // A group id of -1 cancels both actions, so the tap does nothing. This happens when
            // the exclusive entry is missing or when it still holds the -1 it was created with.
            if (groupId == -1) {
                isFetch = false;
                isRemove = false;
            }

            if (isRemove) {
                // For transitions, the old entry is dropped from both maps first.
                // loadExclusiveEffect, which returns early while an entry exists, then registers
                // the tapped effect in its place and passes on the old group id.
                if (isTransitionCategory) {
                    activity.exclusiveInfos.remove(activity.category);
                    activity.defaultExclusiveInfos.remove(activity.category);
                    loadExclusiveEffect(groupId, activity.category, item);
                } else {
                    activity.effectInfos.remove(item.getLocal_res_path());
                    activity.removeEffect(groupId);
                }
                // selectedHolder is the row to un-highlight: the previous transition's row, or
                // this row when a normal effect is removed.
                if (selectedHolder != null) {
                    setSelectedBackground(selectedHolder.layout, selectedHolder.label, false);
                } else {
                    if (isTransitionCategory) {
                        Log.i("liuzx", "error vHolder must not be null in current context!");
                    }
                }
            }

            if (isFetch) {
                // The stored record is looked up by source: fromApk 1 from effectMap, 2 from
                // EffectResDao3 by effect id, and anything else from EffectResDao2 by id.
                EffectResItem fetchItem = null;
                if (item.fromApk == 1) {
                    fetchItem = effectMap.get(item.getEffect_image_url());
                } else if (item.fromApk == 2) {
                    fetchItem = EffectResDao3.getInstance(activity).findByEffectId(item.getEffect_id());
                } else {
                    fetchItem = EffectResDao2.getInstance(activity).findById(item.getEffect_id());
                }

                EffectResItem oldItem = fetchItem;
                boolean exeStatus;
                // 本地数据库存数据 如果本地res不存在 需要重新下载
                if (oldItem != null) {
                    // A record with an empty local path counts as absent, so the zip is downloaded
                    // again.
                    if (TextUtils.isEmpty(oldItem.getLocal_res_path())) {
                        exeStatus = false;
                    } else {
                        exeStatus = true;
                    }
                } else {
                    exeStatus = false;
                }

                try {
                    if (exeStatus) {
                        // The tapped item is applied, not the record just found.
                        loadEffect(activity.category, item);
                    } else {
                        final EffectZipDownloader effectZipDownloader = new
                                EffectZipDownloader(activity, item);
                        // The category is captured now so the result is registered under the
                        // category that was current at the tap.
                        final int category = activity.category;
                        effectZipDownloader.setListener(new DownloadListener() {
                            @Override
                            public void onSuccess(EffectResItem item, String path) {
                                Message msg = messageHandler.obtainMessage(MSG_LOAD_SUCCESS, item);
                                msg.arg1 = category;
                                messageHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailed() {
                                messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                            }
                        });
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        effectZipDownloader.download();
                    }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Registers a newly applied effect with the activity, queues it for loading, then
         * highlights the row. It returns without change when the transition category or the local
         * path is already registered. Both kinds of entry start with group id -1.
         */
        private void loadEffect(int category, EffectResItem item) throws NameNotFoundException {
            final EffectInfo info;
            final boolean isTransitionCategory = activity.isTransitionCategory(category);
            if (isTransitionCategory) { //转场特殊处理
                ExclusiveInfo exclusiveInfo = activity.exclusiveInfos.get(category);
                if (exclusiveInfo != null) {
                    Log.i("liuzx", "loadEffectResExist loading exclusive...");
                    return;
                }
                exclusiveInfo = new ExclusiveInfo();
                String groupName = item.getEffect_name();

                exclusiveInfo.mEffectInfo = new EffectInfo();
                exclusiveInfo.mEffectInfo.mPackageName = item.getPackage_name();
                exclusiveInfo.mEffectInfo.mLocalPath = item.getLocal_res_path();
                exclusiveInfo.mEffectInfo.mGroupId = -1;
                exclusiveInfo.mEffectInfo.mResGroupName = groupName;
                exclusiveInfo.mEffectInfo.mCategory = category;
                exclusiveInfo.mEffectInfo.mEffectId = item.getEffect_id();
                exclusiveInfo.mEffectViewHolder = holder;
                if (item.fromApk == 1) {
                    // createPackageContext can throw NameNotFoundException here, after the entry
                    // is built but before it goes into the maps, so nothing is registered in that
                    // case.
                    Context remoteContext = activity.createPackageContext(item.getPackage_name(), 0);
                    exclusiveInfo.mEffectInfo.mOtherContext = remoteContext;
                    exclusiveInfo.mEffectInfo.fromApk = 1;
                }
                exclusiveInfo.mEffectInfo.mResItem = item;

                info = exclusiveInfo.mEffectInfo;

                activity.exclusiveInfos.put(category, exclusiveInfo);
                activity.defaultExclusiveInfos.put(category, exclusiveInfo);
            } else {
                EffectInfo faceOnEffectInfo = activity.effectInfos.get(item.getLocal_res_path());
                if (faceOnEffectInfo != null) {
                    Log.i("liuzx", "error loadEffectResExist loading...");
                    return;
                }
                String groupName = item.getEffect_name();
                info = new EffectInfo();
                info.mLocalPath = item.getLocal_res_path();
                info.mGroupId = -1;
                info.mResGroupName = groupName;

                info.mEffectId = item.getEffect_id();

                info.mCategory = category;
                info.mViewHolder = holder;
                if (item.fromApk == 1) {
                    Context remoteContext = activity.createPackageContext(item.getPackage_name(), 0);
                    info.mOtherContext = remoteContext;
                    info.fromApk = 1;
                }
                info.mResItem = item;

                activity.effectInfos.put(item.getLocal_res_path(), info);
            }

            activity.queueEffectLoad(info);
            setSelectedBackground(holder.layout, holder.label, true);
            if (isTransitionCategory) {
                ExclusiveInfo current = activity.exclusiveInfos.get(category);
                if (current != null) {
                    current.mEffectViewHolder = holder;
                } else {
                    Log.i("liuzx", "error loadEffectResExist ExclusiveInfo must not null in current context!");
                }
            }
        }

        /**
         * Same registration as loadEffect's transition branch, with three differences: the package
         * name and effect id are not copied, a missing package is only logged, and the effect is
         * applied through activity.loadEffect with the group id of the effect it replaces.
         */
        private void loadExclusiveEffect(int groupId, int category, EffectResItem item) {
            ExclusiveInfo exclusiveInfo = activity.exclusiveInfos.get(category);
            // onClick removes the category's entry before calling this method, so on that path the
            // guard passes.
            if (exclusiveInfo != null) {
                Log.i("liuzx", "loadEffectResExist loading exclusive...");
                return;
            }

            exclusiveInfo = new ExclusiveInfo();
            String groupName = item.getEffect_name();

            exclusiveInfo.mEffectInfo = new EffectInfo();
            exclusiveInfo.mEffectInfo.mLocalPath = item.getLocal_res_path();
            exclusiveInfo.mEffectInfo.mGroupId = -1;
            exclusiveInfo.mEffectInfo.mResGroupName = groupName;
            exclusiveInfo.mEffectInfo.mCategory = category;
            exclusiveInfo.mEffectViewHolder = holder;
            if (item.fromApk == 1) {
                try {
                    Context remoteContext = activity.createPackageContext(item.getPackage_name(), 0);
                    exclusiveInfo.mEffectInfo.mOtherContext = remoteContext;
                    exclusiveInfo.mEffectInfo.fromApk = 1;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            exclusiveInfo.mEffectInfo.mResItem = item;
            activity.exclusiveInfos.put(category, exclusiveInfo);
            activity.defaultExclusiveInfos.put(category, exclusiveInfo);

            EffectInfo info = exclusiveInfo.mEffectInfo;
            activity.loadEffect(groupId, info);
            setSelectedBackground(holder.layout, holder.label, true);
            ExclusiveInfo current = activity.exclusiveInfos.get(category);
            if (current != null) {
                current.mEffectViewHolder = holder;
            } else {
                Log.i("liuzx", "error loadEffectResExist ExclusiveInfo must not null in current context!");
            }
        }
    }

    private class ClearEffectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears all effects of the current category through the activity; the adapter changes
            // no row state itself.
            activity.removeEffectsByCategory(activity.category);
        }
    }

    private class OpenShopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ResShopCenterActivity.class);
            String category = "";
            // The category number becomes the label for the click event; a category outside 1 to 4
            // logs an empty label.
            switch (activity.category) {
                case 1:
                    category = "Sticker";
                    break;
                case 2:
                    category = "Touch";
                    break;
                case 3:
                    category = "Particle";
                    break;
                case 4:
                    category = "Tansition";
                    break;
            }

            if (activity.category != -1) {
                // Opening the shop clears the new flag for this category, so afterwards the badge
                // shows only if the shop database marks an item as new.
                shopNewFlags[activity.category - 1] = false;
            }
            EventTracker.logClick("ShopEvents", category);
            // The shop is started for a result with the category as resType, so its result comes
            // back to the activity's onActivityResult.
            intent.putExtra("resType", activity.category);
            intent.putExtra("come_from", 11);
            activity.startActivityForResult(intent, 1004);
        }
    }
}
