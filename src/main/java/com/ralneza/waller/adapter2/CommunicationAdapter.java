/*
 * Binds a feed of shared posts to a RecyclerView, each row showing the poster's avatar and name,
 * text, zero, one or several images, praise and comment lists, contact icons and an action menu.
 * Adapter positions are one ahead of mItems indexes, so position 1 shows mItems index 0. Praise
 * toggles go out through OnPraiseListener. Comment posting, comment reloading and wallpaper
 * lookups run on the application executor and come back to the main thread through Handler
 * objects. mHolders links a shareid to its bound holder, so a reloaded comment list can refresh
 * that row and the matching CommunicationInfo in mItems.
 */
package com.ralneza.waller.adapter2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.CommunicationImageActivity;
import com.ralneza.waller.activity.OnlineWpDetailActivity;
import com.ralneza.waller.activity.OtherUserMomentsActivity;
import com.ralneza.waller.adapter.CommunicationCommentAdapter;
import com.ralneza.waller.adapter.CommunicationImageAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.ActionItem;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.bean.FavortItem;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineCommentInfo;
import com.ralneza.waller.bean.OnlineCommentInfoResult;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.popup.ActionMenu;
import com.ralneza.waller.i.comment.CommentListLoader;
import com.ralneza.waller.i.comment.CommentPoster;
import com.ralneza.waller.request.wallpaper.WallpaperInfoClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.AddFriendDialog;
import com.ralneza.waller.view.PraiseListView;
import com.ralneza.waller.view.ReplyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommunicationAdapter extends RecyclerView.Adapter {

    /**
     * Receives praise toggles from the action menu with the shareid and the adapter position
     * captured at bind time; the position is an adapter position, so addPraise and removePraise
     * subtract one from it.
     */
    public static interface OnPraiseListener {
        void onPraise(String shareId, int pos);

        void onCancelPraise(String shareId, int pos);
    }

    /**
     * Codes handled by mHandler: MSG_FETCH_COMMENTS carries a shareid to reload, and
     * MSG_SHOW_COMMENTS carries the shareid whose comments were just stored in mComments.
     */
    private static final int MSG_FETCH_COMMENTS = 1;
    private static final int MSG_SHOW_COMMENTS = 2;

    private static final String TAG = CommunicationAdapter.class.getSimpleName();

    /**
     * Targets handed from the contact icons through showShareDialog to shareToApp, which compares
     * them to pick the app to launch.
     */
    private static int SHARE_TARGET_QQ = 0;
    private static int SHARE_TARGET_WECHAT = 1;

    private OnPraiseListener mListener;
    private Context mContext;
    private ArrayList<CommunicationInfo> mItems;
    /**
     * Keyed by shareid and filled on every bind, so each entry holds the holder most recently
     * bound for that share. A holder's entry is removed when it is bound to another share.
     */
    private HashMap<String, CommunicationViewHolder> mHolders = new HashMap<>();
    private OnlineCommentInfoResult mCommentInfoResult;
    /**
     * Last fetched comment list, set on the main thread just before MSG_SHOW_COMMENTS is handled
     * and then shared by reference with the matching item.
     */
    private ArrayList<OnlineCommentInfo> mComments;
    private DisplayImageOptions mOptions;

    public CommunicationAdapter(Context context, ArrayList<CommunicationInfo> items) {
        mContext = context;
        mItems = items;
        // One placeholder serves loading, empty URI and failure, with memory and disk caching;
        // only the single-image case uses these options.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error)
                .showImageOnFail(R.drawable.mis_default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    @Override
    public int getItemCount() {
        // Counts every element of mItems, so the highest bound position is mItems.size() - 1.
        return mItems != null ? mItems.size() : 0;
    }

    public CommunicationInfo getItem(int position) {
        // Maps an adapter position to a list index by subtracting one, e.g. position 3 reads
        // mItems index 2.
        return mItems == null ? null : mItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot, not the CommunicationInfo shown in it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommunicationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The row is inflated with no parent, so its root gets no layout params from the RecyclerView.
     */
    public CommunicationViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.item_communication_info, null);
        return new CommunicationViewHolder(root);
    }

    /**
     * Sets every view state on each bind, including GONE branches, because a recycled holder still
     * carries the state of the row it showed before.
     */
    public void bindHolder(CommunicationViewHolder holder, final int position) {
        if (mItems != null) {

            final CommunicationInfo info = getItem(position);

            ImageLoaderManager.getInstance().displayResource(
                    info.avatar, holder.userImage, R.drawable.visitor);

            // Html.fromHtml renders any markup in the nickname instead of showing it as raw text.
            holder.userName.setText(Html.fromHtml(info.nick));

            // content, qq and wx are checked with isEmpty, so each must be non-null on every item.
            if (!info.content.isEmpty()) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(info.content);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // A new listener is made per bind so the tap uses this row's id, not one left from a
            // recycled row.
            if (!info.qq.isEmpty()) {
                holder.qqIcon.setVisibility(View.VISIBLE);
                holder.qqIcon.setOnClickListener(new QqClickListener(info.qq));
            } else {
                holder.qqIcon.setVisibility(View.GONE);
            }

            if (!info.wx.isEmpty()) {
                holder.wechatIcon.setOnClickListener(new WechatClickListener(info.wx));
                holder.wechatIcon.setVisibility(View.VISIBLE);
            } else {
                holder.wechatIcon.setVisibility(View.GONE);
            }

            // Zero images hides all image views, one image shows contentImage, and two or more
            // show the grid; a null urls list is treated like zero.
            if (info.urls != null) {
                int imagesCount = info.urls.size();
                if (imagesCount == 0) {
                    holder.contentImage.setVisibility(View.GONE);
                    holder.workFlag.setVisibility(View.GONE);
                    holder.imagesGrid.setVisibility(View.GONE);
                } else if (imagesCount == 1){
                    holder.contentImage.setVisibility(View.VISIBLE);
                    ImageLoaderManager.getInstance().displayImageWithOptions(
                            info.urls.get(0).image, holder.contentImage, mOptions);

                    // Type 0 hides the flag and type 1 shows it; any other type leaves the flag as
                    // the holder's earlier bind set it.
                    if (info.type == 0) {
                        holder.workFlag.setVisibility(View.GONE);
                    } else if (info.type == 1) {
                        holder.workFlag.setVisibility(View.VISIBLE);
                    }

                    holder.imagesGrid.setVisibility(View.GONE);
                } else {
                    // The grid adapter is rebuilt with this item's urls and a width computed for
                    // three columns.
                    bindImageGrid(holder, info);

                    holder.contentImage.setVisibility(View.GONE);
                    holder.workFlag.setVisibility(View.GONE);
                    holder.imagesGrid.setVisibility(View.VISIBLE);
                }
            } else {
                holder.contentImage.setVisibility(View.GONE);
                holder.workFlag.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
            }

            // Recorded so a comment reload, which only knows the shareid, can find the view to
            // update.
            mHolders.values().remove(holder);
            mHolders.put(info.shareid, holder);

            // Also replaces a null praise list with an empty one, which addPraise relies on when
            // it appends.
            bindPraiseAndComments(holder, info);

            holder.timeView.setText(info.sharetime);

            holder.userImage.setOnClickListener(new UserClickListener(info));
            holder.userName.setOnClickListener(new UserClickListener(info));
            holder.contentImage.setOnClickListener(new WallpaperClickListener(info));

            final ActionMenu menu = holder.helper;
            // The first menu item's title records whether the current user has already praised
            // this post; ActionMenuHandler later compares that title to decide between praise and
            // cancel.
            if (!TextUtils.isEmpty(findMatchingPraiseUid(info, AppPreferences.getUserId(mContext)))) {
                menu.getActionItems().get(0).mTitle =
                        mContext.getString(R.string.communication_praise_cancel);
            } else {
                menu.getActionItems().get(0).mTitle =
                        mContext.getString(R.string.communication_praise_add);
            }
            menu.update();

            // A new handler per bind captures this position and item, and starts its tap throttle
            // afresh.
            menu.setActionListener(new ActionMenuHandler(position, info));

            // The reply icon only opens the action menu anchored to itself; praise and reply are
            // chosen inside it.
            holder.replyIcon.setOnClickListener(new MenuButtonClickListener(menu));
        }
    }

    /**
     * Returns uid when any praise entry has that uid and an empty string otherwise, so callers
     * test the result with TextUtils.isEmpty.
     */
    private String findMatchingPraiseUid(CommunicationInfo info, String uid) {
        ArrayList<FavortItem> praiseList = info.praise;
        String praiseUid = "";
        if (praiseList != null && info.praise.size() > 0) {
            for (int i = 0; i < praiseList.size(); i++) {
                if (praiseList.get(i).getUid().equals(uid)) {
                    praiseUid = uid;
                    break;
                }
            }
        }
        return praiseUid;
    }

    /**
     * hasPraise and hasComment are taken before the null praise list is replaced. E.g. one praise
     * and no comments shows the layout with only praiseList and hides the divider; neither hides
     * the whole layout.
     */
    private void bindPraiseAndComments(CommunicationViewHolder holder, final CommunicationInfo info) {
        boolean hasPraise = info.praise != null && info.praise.size() > 0;
        boolean hasComment = info.comment != null && info.comment.size() > 0;

        if (info.praise == null) {
            info.praise = new ArrayList<>();
        }

        if (!hasPraise && !hasComment) {
            holder.praiseCommentLayout.setVisibility(View.GONE);
        } else {
            holder.praiseCommentLayout.setVisibility(View.VISIBLE);

            if (hasPraise) {
                holder.praiseList.setDatas(info.praise);
                holder.praiseList.setVisibility(View.VISIBLE);
                // A tap on a praiser opens that user's moments, reading the entry at the tapped
                // index from info.praise.
                holder.praiseList.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext,OtherUserMomentsActivity.class);
                        intent.putExtra("uid",info.praise.get(position).getUid());
                        intent.putExtra("nick",info.praise.get(position).getNick());
                        intent.putExtra("avatar",info.praise.get(position).getAvatar());
                        intent.putExtra("sign",info.praise.get(position).getSign());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.praiseList.setVisibility(View.GONE);
            }

            if (hasComment) {
                // Each comment adapter gets this share's id and mHandler, so anything it sends to
                // the handler reaches the switch below.
                CommunicationCommentAdapter commentAdapter =
                        new CommunicationCommentAdapter(mContext,
                                info.comment,
                                info.shareid,
                                mHandler,
                                1);
                holder.commentList.setAdapter(commentAdapter);
                holder.commentList.setVisibility(View.VISIBLE);
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
        }

        // The divider between praise and comments shows only when both lists have entries.
        if (hasPraise && hasComment) {
            holder.praiseCommentLine.setVisibility(View.VISIBLE);
        } else {
            holder.praiseCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the online name and local path into the local record and flags it as uploaded before
     * opening the detail screen.
     */
    private void openWallpaper(LocalWallpaperInfo info,
                               OnlineWallpaperInfo onlineWpInfo) {
        info.setRes_name(onlineWpInfo.getName());
        info.setLocal_res_path(onlineWpInfo.getLocal_path());
        info.setIsupload(1);
        OnlineWpDetailActivity.start(mContext, info, onlineWpInfo, 5);
    }

    /**
     * The fetch runs on the executor; a non-null comment list is handed back through mHandler.post
     * so mComments and the views change only on the main thread. A null result is only logged, a
     * null comment list does nothing, and with no network only a toast appears.
     */
    private void loadComments(final String shareId) {
        if (NetworkUtils.isAnyNetworkConnected(mContext)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentListLoader cl = new CommentListLoader(mContext, 1);
                    final OnlineCommentInfoResult result = cl.fetch(shareId, 0);
                    mCommentInfoResult = result;

                    if (result != null) {

                        final ArrayList<OnlineCommentInfo> comments = result.comment;
                        if (comments != null) {
                            // mComments is set inside the posted task, right before
                            // MSG_SHOW_COMMENTS is processed with this shareId.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mComments = comments;
                                    mHandler.handleMessage(
                                            mHandler.obtainMessage(MSG_SHOW_COMMENTS, shareId));
                                }
                            });
                        }
                    } else {
                        DebugLog.logError(TAG + "the request comments result is null!");
                    }

                }
            });
        } else {
            Toast.makeText(mContext,R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posting runs off the main thread; CommentPoster is handed mHandler, the only route back to
     * this adapter. Without a network only a toast is shown and the text is dropped.
     */
    private void sendComment(final String content, final String shareId) {
        if (NetworkUtils.isAnyNetworkConnected(mContext)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentPoster fp =
                            new CommentPoster(mContext, 1, mHandler, 1);
                    fp.postComment(shareId, "", "", content);
                }
            });
        } else {
            Toast.makeText(mContext,
                    R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Width per cell is screen width less 132 dp and two 2 dp gaps, split in three. With dipToPx
     * giving 396 and 6 on a 1080 px screen: (1080 - 396 - 12) / 3 = 224 px.
     */
    private void bindImageGrid(CommunicationViewHolder holder, CommunicationInfo info) {
        int itemWidth = (ScreenUtils.getScreenSize(mContext).x
                - ScreenUtils.dipToPx(mContext.getResources(), 132)
                - ScreenUtils.dipToPx(mContext.getResources(), 2) * 2) / 3;
        CommunicationImageAdapter gridviewAdapter =
                new CommunicationImageAdapter(mContext, info.urls, itemWidth, info.type);

        holder.imagesGrid.setAdapter(gridviewAdapter);
    }

    /**
     * targetApp and shareId are copied to finals for the button listeners; cancel only dismisses,
     * confirm shares and then dismisses.
     */
    private void showShareDialog(int targetApp, String shareId, String title, String desc) {
        final int target = targetApp;
        final String content = shareId;
        final AddFriendDialog dialog = new AddFriendDialog(mContext, R.style.my_dialog);
        dialog.setCancelable(true);
        dialog.setTitle(title);
        dialog.setDesc(desc);
        dialog.setNegativeButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToApp(target, content);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The id is placed on the clipboard before the target app is launched, so it stays copied even
     * if the launch throws.
     */
    private void shareToApp(int target, String content) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);

            if (target == SHARE_TARGET_QQ) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp =
                        new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.SplashActivity");
                intent.setComponent(comp);
                mContext.startActivity(intent);
            } else if (target == SHARE_TARGET_WECHAT) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp =
                        new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(comp);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list; the handler and the praise methods change its elements in place.
     */
    public ArrayList<CommunicationInfo> getItems() {
        return mItems;
    }

    /**
     * Only replaces the reference; rows redraw after a notify call on this adapter.
     */
    public void setItems(ArrayList<CommunicationInfo> items) {
        mItems = items;
    }

    /**
     * Built when the adapter is constructed, so its messages run on that thread's looper.
     */
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FETCH_COMMENTS:
                    loadComments(msg.obj.toString());
                    break;
                case MSG_SHOW_COMMENTS:
                    String shareId = msg.obj.toString();
                    // Looks up the holder last bound for this shareid. If that share was never
                    // bound, or its holder now shows another share, there is no holder to update.
                    CommunicationViewHolder holder = mHolders.get(shareId);
                    if (holder != null) {
                        holder.praiseCommentLayout.setVisibility(View.VISIBLE);

                        // If praises are shown, the divider and comment list are made visible;
                        // otherwise the praise list and divider stay hidden and only comments
                        // show.
                        if (holder.praiseList.isShown()) {
                            if (!holder.commentList.isShown()) {
                                holder.praiseCommentLine.setVisibility(View.VISIBLE);
                                holder.commentList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.praiseList.setVisibility(View.GONE);
                            holder.praiseCommentLine.setVisibility(View.GONE);

                            if (!holder.commentList.isShown()) {
                                holder.commentList.setVisibility(View.VISIBLE);
                            }
                        }

                        // A new adapter over mComments replaces whatever the comment list showed
                        // before.
                        CommunicationCommentAdapter adapter =
                                new CommunicationCommentAdapter(mContext, mComments,
                                        shareId, mHandler, 1);
                        holder.commentList.setAdapter(adapter);
                    }

                    // The first item with this shareid takes the new list, so a later rebind shows
                    // it too.
                    for (CommunicationInfo item : mItems) {
                        if (shareId.equals(item.shareid)) {
                            item.comment = mComments;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setListener(OnPraiseListener listener) {
        mListener = listener;
    }

    /**
     * Appends the current user, built from stored preferences, to the item's praise list; the list
     * must be non-null, which bindPraiseAndComments ensures. No view is refreshed here.
     */
    public void addPraise(int adapterPos) {
        FavortItem selfItem = new FavortItem();
        selfItem.setUid(AppPreferences.getUserId(mContext));
        selfItem.setNick(AppPreferences.getUserNick(mContext));
        selfItem.setAvatar(AppPreferences.getAvatarUrl(mContext));
        selfItem.setSign(AppPreferences.getUserSignature(mContext));

        mItems.get(adapterPos - 1).praise.add(selfItem);
    }

    /**
     * Removes only the first entry whose uid equals the current user's; with no match the list is
     * unchanged. Only the uid of selfItem is compared.
     */
    public void removePraise(int adapterPos) {
        FavortItem selfItem = new FavortItem();
        selfItem.setUid(AppPreferences.getUserId(mContext));
        selfItem.setNick(AppPreferences.getUserNick(mContext));
        selfItem.setAvatar(AppPreferences.getAvatarUrl(mContext));
        selfItem.setSign(AppPreferences.getUserSignature(mContext));

        ArrayList<FavortItem> list = mItems.get(adapterPos - 1).praise;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUid().equals(selfItem.getUid())) {
                mItems.get(adapterPos - 1).praise.remove(i);
                break;
            }
        }
    }

    /**
     * Handles the two menu keys: 0 toggles praise through mListener, which must be set before use,
     * and 1 opens a reply dialog.
     */
    private class ActionMenuHandler implements ActionMenu.ActionListener {
        private long lastClickTime = 0;
        private int position;
        private CommunicationInfo info;

        public ActionMenuHandler(int position, CommunicationInfo info) {
            this.position = position;
            this.info = info;
        }

        @Override
        public void onActionSelected(ActionItem item, int key) {
            switch (key) {
                case 0:
                    // ignore repeated taps within 700 ms
                    if (System.currentTimeMillis() - lastClickTime >= 700) {
                        lastClickTime = System.currentTimeMillis();
                        // The title set at bind time picks the call: the add title means praise,
                        // any other title means cancel.
                        if (mContext.getString(R.string.communication_praise_add)
                                .equals(item.mTitle.toString())) {
                            mListener.onPraise(info.shareid, position);
                        } else {
                            mListener.onCancelPraise(info.shareid, position);
                        }
                    }
                    break;
                case 1:
                    final ReplyDialog replyDialog = new ReplyDialog(mContext);
                    replyDialog.hideWho();
                    replyDialog.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String content = replyDialog.getContent();
                            // Null or empty text sends nothing, yet the dialog closes either way.
                            if (content != null && !content.isEmpty()) {
                                sendComment(content, info.shareid);
                            }
                            replyDialog.dismiss();
                        }
                    });
                    replyDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the poster's moments screen, passing uid, nick, avatar and sign from the item.
     */
    private class UserClickListener implements View.OnClickListener {
        private CommunicationInfo info;
        public UserClickListener(CommunicationInfo info) {
            this.info = info;
        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, OtherUserMomentsActivity.class);
            intent.putExtra("uid", info.uid);
            intent.putExtra("nick", info.nick);
            intent.putExtra("avatar", info.avatar);
            intent.putExtra("sign", info.sign);
            mContext.startActivity(intent);
        }
    }

    private class QqClickListener implements View.OnClickListener {
        private String qqNumber;

        private QqClickListener(String qqNumber) {
            this.qqNumber = qqNumber;
        }

        @Override
        public void onClick(View view) {
            // Without that package installed only a tip is shown; otherwise a confirm dialog leads
            // to copying the number and launching the app.
            if (AppUtils.getPackageInfo2(mContext, "com.tencent.mobileqq") == null) {
                Toast.makeText(mContext,
                        R.string.dialog_qq_tip, Toast.LENGTH_SHORT)
                        .show();
            } else {
                String title = mContext.getString(R.string.dialog_qq_title);
                String desc = mContext.getString(R.string.dialog_qq_desc);
                showShareDialog(SHARE_TARGET_QQ, qqNumber, title, desc);
            }
        }
    }

    private class WechatClickListener implements View.OnClickListener {
        private String wechatId;

        private WechatClickListener(String wechatId) {
            this.wechatId = wechatId;
        }

        @Override
        public void onClick(View view) {
            // Same flow as QqClickListener, for the wechat id and its package.
            if (AppUtils.getPackageInfo2(mContext, "com.tencent.mm") == null) {
                Toast.makeText(mContext,
                        R.string.dialog_official_tip, Toast.LENGTH_SHORT)
                        .show();
            } else {
                String title = mContext.getString(R.string.dialog_wechat_title);
                String desc = mContext.getString(R.string.dialog_wechat_desc);
                showShareDialog(SHARE_TARGET_WECHAT, wechatId, title, desc);
            }
        }
    }

    /**
     * A type 0 post opens the first image in the image viewer; any other type fetches wallpaper
     * details for the first url's id and opens the detail screen.
     */
    private class WallpaperClickListener implements View.OnClickListener {
        private static final int MSG_WALLPAPER_READY = 1;
        private static final int MSG_WALLPAPER_MISSING = 2;

        private OnlineWallpaperInfo wallpaper = new OnlineWallpaperInfo();
        private CommunicationInfo info;

        private WallpaperClickListener(CommunicationInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            ArrayList<String> imageUrl = new ArrayList<>();
            if (info.type == 0) {
                imageUrl.add(info.urls.get(0).image);
                Intent intent = new Intent(mContext, CommunicationImageActivity.class);
                intent.putExtra("image_index", 0);
                intent.putStringArrayListExtra("image_select", imageUrl);
                intent.putExtra("preview_type", 1);
                mContext.startActivity(intent);
            } else {
                downloadWallpaper(info.urls.get(0).id);
            }
        }

        private void downloadWallpaper(final String shareId) {
            if (NetworkUtils.isAnyNetworkConnected(mContext)) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WallpaperInfoClient wc = new WallpaperInfoClient(mContext);
                        // wallpaper is written on the executor thread and read by downloadHandler
                        // only after the message it sends.
                        wallpaper = wc.fetchInfo(shareId);

                        if (wallpaper != null) {
                            downloadHandler.sendEmptyMessage(MSG_WALLPAPER_READY);
                        } else {
                            downloadHandler.sendEmptyMessage(MSG_WALLPAPER_MISSING);
                        }
                    }
                });
            } else {
                Toast.makeText(mContext,
                        R.string.network_not_available, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the fetched wallpaper with a fresh local record, keeping the local path that
         * fetchInfo returned.
         */
        private void openAsLocal() {
            LocalWallpaperInfo wpInfo = new LocalWallpaperInfo();
            wpInfo.setCreate_time(System.currentTimeMillis());
            wpInfo.setIsdefault_name(0);
            wpInfo.setSync_type(5);
            wpInfo.setIsupload(1);
            openWallpaper(wpInfo, wallpaper);
        }

        /**
         * Created with the listener during bindHolder, so it handles messages on that thread's
         * looper.
         */
        private Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WALLPAPER_READY:
                        String shareId = wallpaper.getShareid();
                        OnlineWallpaperInfo dbInfo =
                                OnlineWallpaperDao.getInstance(mContext).findByShareId(shareId);
                        // With no database row, a file named by the shareid in the download folder
                        // is used if present. With a row whose file exists, that path is used; if
                        // the file is gone, the row is deleted and openAsLocal runs.
                        if (dbInfo == null) {
                            File downloadedFile = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR + shareId);
                            if (downloadedFile.exists()) {
                                LocalWallpaperInfo info = new LocalWallpaperInfo();
                                wallpaper.setLocal_path(downloadedFile.getPath());
                                openWallpaper(info, wallpaper);
                            } else {
                                openAsLocal();
                            }
                        } else {
                            if (new File(dbInfo.getLocal_path()).exists()) {
                                LocalWallpaperInfo info = new LocalWallpaperInfo();
                                wallpaper.setLocal_path(dbInfo.getLocal_path());
                                openWallpaper(info, wallpaper);
                            } else {
                                OnlineWallpaperDao.getInstance(mContext)
                                        .deleteByLocalPath(dbInfo.getLocal_path());
                                openAsLocal();
                            }
                        }
                        break;
                    case MSG_WALLPAPER_MISSING:
                        Toast.makeText(mContext, "获取壁纸详情失败！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private class MenuButtonClickListener implements View.OnClickListener {
        private ActionMenu menu;

        private MenuButtonClickListener(ActionMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View view) {
            // Shows the row's action menu anchored to the tapped view.
            menu.show(view);
        }
    }
}
