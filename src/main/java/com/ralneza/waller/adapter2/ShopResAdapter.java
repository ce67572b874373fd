/*
 * Lists shop resources and takes each row through download, unzip and install. A button click
 * starts a download into a category subfolder of ONLINE_SHOP_RES_DIR. onFinish unzips on the
 * application executor, and the handler then runs installResource on the executor. On
 * MSG_INSTALLED the item is marked downloaded, its button switches to open or use, and
 * ZIP_RESOURCE_ADDED is broadcast. The static canDownload flag and pendingHolder and
 * pendingPosition tie that asynchronous chain to one row. Paid rows without a url are passed to
 * parentHandler with what 18, and onPurchased later stores the url.
 */
package com.ralneza.waller.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.core.DownloadCallback;
import com.downloader.core.DownloadTask;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.MainEditorActivity;
import com.ralneza.waller.adapter.IconImageAdapter;
import com.ralneza.waller.adapter.UserImageAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.download.ImageLoaderHolder;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.ShopResItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopResAdapter extends RecyclerView.Adapter implements ShopResItemView.OnActionUpListener {

    private static final String TAG = ShopResAdapter.class.getSimpleName();
    /**
     * Message codes for messageHandler: unzip done, install done and unzip failed, each posted
     * from executor threads.
     */
    private static final int MSG_UNZIPPED = 16;
    private static final int MSG_INSTALLED = 32;
    private static final int MSG_UNZIP_FAILED = 64;
    /**
     * A paid item whose downloadcnt equals exactly this value is refused with a toast.
     */
    private static final int MAX_DOWNLOAD_COUNT = 1000;
    // Shared by all instances: only one shop download runs at a time
    private static boolean canDownload = true;

    private List<EffectStroeInfo> items;
    private Context context;
    /**
     * Set in PurchaseClickListener's constructor, so it holds the most recently bound paid row's
     * holder; onPurchased updates its button text.
     */
    private ShopResViewHolder lastHolder;
    private Handler parentHandler;
    /**
     * Also set when a paid row is bound, not when it is clicked; onPurchased and
     * PurchaseClickListener read it.
     */
    private int clickedPosition;
    /**
     * In mode 1 buyers are never shown and ApplyClickListener skips reordering. bindButtons sets
     * up a downloaded row only in mode 2. The mode value is also the what of messages sent to
     * parentHandler.
     */
    private int mode;
    /**
     * pageType 10 makes a downloaded row open the editor instead of sending a use message.
     */
    private int pageType;
    private PopupWindow descPopup;
    /**
     * The row whose download is running, set just before startDownload. The handler reads it on
     * install or unzip failure because those messages carry no row.
     */
    private ShopResViewHolder pendingHolder;
    private int pendingPosition;
    /**
     * Keyed by item id; true shows the preview icon grid. New ids default to true.
     */
    private HashMap<String, Boolean> expandedItems = new HashMap<String, Boolean>();
    /**
     * Preview image URLs per apkname, handed to IconImageAdapter.
     */
    private HashMap<String, ArrayList<String>> imagesByApk;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * handleMessage runs there and can touch views.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UNZIPPED:
                    // obj is the zip path, which installResource uses to find the unzipped folder.
                    installResource(msg.obj.toString());
                    break;
                case MSG_INSTALLED:
                    EffectStroeInfo appInfoItem = items.get(pendingPosition);
                    EffectStroeInfo itemInfo = items.get(pendingPosition);
                    // Updates the in-memory item; installResource has already written the
                    // downloaded flag to the database.
                    itemInfo.downloaded = 1;
                    resetButtons(pendingHolder);
                    // A holder that shows another row by now keeps that row's button, and the
                    // downloaded row is bound again.
                    boolean sameRow = pendingHolder.getAdapterPosition() == pendingPosition;
                    if (!sameRow) {
                        notifyItemChanged(pendingPosition);
                    } else if (pageType == 10) {
                        pendingHolder.downloadText.setText(R.string.shop_res_open);
                    } else {
                        pendingHolder.downloadText.setText(R.string.shop_res_use);
                    }
                    // Released before the broadcast so a listener reacting to it can start another
                    // download.
                    canDownload = true;
                    if (sameRow) pendingHolder.downloadText.setOnClickListener(pageType == 10
                            ? new EditorClickListener(appInfoItem) : new ApplyClickListener(appInfoItem));
                    // Receivers get the zip path and the row position.
                    Intent intent = new Intent("ZIP_RESOURCE_ADDED");
                    intent.putExtra("path", msg.obj.toString());
                    intent.putExtra("position", pendingPosition);
                    context.sendBroadcast(intent);
                    break;
                case MSG_UNZIP_FAILED:
                    // The failure message has no payload, so the row comes from pendingPosition.
                    items.get(pendingPosition).downloaded = 0;
                    resetButtons(pendingHolder);
                    canDownload = true;
                    break;
            }
        }
    };

    public ShopResAdapter(Context context, List<EffectStroeInfo> items, Handler handler, int mode, int pageType, HashMap<String, ArrayList<String>> imagesByApk) {
        this.context = context;
        this.parentHandler = handler;
        this.mode = mode;
        this.pageType = pageType;
        this.imagesByApk = imagesByApk;
        this.items = items;
        // Every item starts expanded. items must be non-null here, as it is iterated directly.
        for (EffectStroeInfo item : items) {
            expandedItems.put(item.id, true);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public EffectStroeInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ShopResViewHolder) holder, position);
    }

    public ShopResViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(parent.getContext(), R.layout.item_shop_res, null);
        ShopResViewHolder viewHolder = new ShopResViewHolder(convertView);
        return viewHolder;
    }

    public void bindHolder(ShopResViewHolder holder, int position) {
        // Binding against a null list leaves the holder as it was.
        if (items == null)
            return;

        final EffectStroeInfo info = getItem(position);

        ImageLoaderManager.getInstance().displayResource(info.smallicon, holder.iconView, R.drawable.defult_album);
        Locale locale = Locale.getDefault();
        // Only English locales read the yw fields; every other language reads the zw fields.
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            holder.nameText.setText(info.ywname);
            holder.introText.setText(info.ywapkdesc);
        } else {
            holder.nameText.setText(info.zwname);
            holder.introText.setText(info.zwapkdesc);
        }
        // A missing key counts as collapsed, and the null check avoids unboxing a null Boolean.
        if (expandedItems != null && expandedItems.get(info.id) != null && expandedItems.get(info.id)) {
            holder.detailIconLayout.setVisibility(View.VISIBLE);
            showImages(holder, info);
        } else {
            holder.detailIconLayout.setVisibility(View.GONE);
        }

        // In mode 1 payUsersLayout is left untouched.
        if (mode != 1) {
            if (info.ispay) {
                showBuyers(holder, info);
            } else {
                holder.payUsersLayout.setVisibility(View.GONE);
            }
        }

        bindButtons(holder, info, position);
    }

    private void bindButtons(ShopResViewHolder holder, EffectStroeInfo info, int position) {
        // The downloaded state comes from the database by apkname, not from the item's in-memory
        // flag. For a downloaded row, only mode 2 sets anything.
        if (ShopResDao.getInstance(context).getDownloaded(info.apkname) == 1) {
            if (mode == 2) {
                if (pageType == 10) {
                    holder.downloadText.setText(R.string.shop_res_open);
                    holder.downloadText.setOnClickListener(new EditorClickListener(info));
                } else {
                    holder.downloadText.setText(R.string.shop_res_use);
                    holder.downloadText.setOnClickListener(new ApplyClickListener(info));
                }
                holder.downloadCountText.setText("" + info.downloadcnt);
                if (info.ispay) {
                    // Paid rows show the count through the shop_res_set format and hide the plain
                    // count with INVISIBLE, which keeps its space.
                    holder.limitCountText.setText(context.getString(R.string.shop_res_set, info.downloadcnt));
                    holder.limitFlag.setVisibility(View.VISIBLE);
                    holder.downloadCountText.setVisibility(View.INVISIBLE);
                    holder.limitCountText.setVisibility(View.VISIBLE);
                } else {
                    holder.newFlag.setVisibility(View.GONE);
                    holder.limitCountText.setVisibility(View.GONE);
                    holder.limitFlag.setVisibility(View.GONE);
                    holder.downloadCountText.setVisibility(View.VISIBLE);
                }
                holder.infoView.setOnClickListener(new ExpandClickListener(holder, info));
                holder.infoView.setOnLongClickListener(new DescPopupListener(info));
                holder.infoView.setActionUpListener(this);
            }
        } else {
            // The database isnew flag is cleared to 0 by installResource.
            if (ShopResDao.getInstance(context).getIsnew(info.apkname) == 1) {
                holder.newFlag.setVisibility(View.VISIBLE);
            } else {
                holder.newFlag.setVisibility(View.GONE);
            }
            holder.downloadText.setText(info.buttondesc);
            if (info.ispay) {
                // Paid rows hide the new flag even when the database says 1, overriding the block
                // above.
                holder.newFlag.setVisibility(View.GONE);
                holder.limitCountText.setText(context.getString(R.string.shop_res_set, info.downloadcnt));
                holder.limitFlag.setVisibility(View.VISIBLE);
                holder.downloadCountText.setVisibility(View.INVISIBLE);
                holder.limitCountText.setVisibility(View.VISIBLE);
                // Paid rows go through the purchase check and free rows download directly.
                holder.downloadText.setOnClickListener(new PurchaseClickListener(holder, info, position));
            } else {
                holder.downloadCountText.setText("" + info.downloadcnt);
                holder.downloadCountText.setVisibility(View.VISIBLE);
                holder.limitCountText.setVisibility(View.GONE);
                holder.limitFlag.setVisibility(View.GONE);
                holder.downloadText.setOnClickListener(new UseClickListener(holder, info, position));
            }
            holder.infoView.setOnClickListener(new ExpandClickListener(holder, info));
            holder.infoView.setOnLongClickListener(new DescPopupListener(info));
            // ShopResItemView calls onActionUp on release, which closes the description popup
            // opened by the long press.
            holder.infoView.setActionUpListener(this);
        }
    }

    private void installResource(final String path) {
        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                // Strips the extension, for example ".../sticker/foo.zip" becomes
                // ".../sticker/foo". Its name "foo" is the apkname used as the database key.
                String unzipDir = path.substring(0, path.lastIndexOf("."));

                File unzipFile = new File(unzipDir);
                // The zip is removed before processing; only the unzipped folder remains.
                DisplayUtils.deletePath(path);
                DisplayUtils.processPackageFiles(context, unzipFile);
                // Marks the resource downloaded and no longer new.
                ShopResDao.getInstance(context).updateDownloadedAndIsnew(unzipFile.getName(), 1, 0);

                // Returns to the handler's thread to update views.
                Message message = messageHandler.obtainMessage(MSG_INSTALLED, path);
                messageHandler.sendMessage(message);
            }
        });
    }

    private void moveToFront(EffectStroeInfo info) {
        // Renumbers the category's downloaded items 1..n in query order, then gives this item
        // weight 0. For example, A, B and C get 1, 2 and 3, and info gets 0. If info is among
        // them, its earlier number is overwritten.
        ArrayList<EffectStroeInfo> downloadedItems = ShopResDao.getInstance(context).queryDownloadedByCategory(info.category);
        for (int i = 0; i < downloadedItems.size(); i++) {
            ShopResDao.getInstance(context).updateWeight(downloadedItems.get(i).id, i + 1);
        }
        ShopResDao.getInstance(context).updateWeight(info.id, 0);
    }


    private void startDownload(ShopResViewHolder holder, EffectStroeInfo info) {
        // Reported before any check, so it is sent even when nothing is downloaded.
        LogReporter.getInstance(context).report(context, 7, String.valueOf(info.id));
        // Uses the in-memory flag, which the download callbacks keep at 0 while in progress.
        if (info.downloaded == 0) {
            if (NetworkUtils.isAnyNetworkConnected(context)) {
                EventTracker.logClick("ShopEvents", "Download[" + info.apkname + "]");
                // Swaps the button for the progress bar and anchors the name column left of the
                // bar; resetButtons reverses this.
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.nameDescLayout.getLayoutParams();
                rl.addRule(RelativeLayout.LEFT_OF, holder.progressBar.getId());
                holder.nameDescLayout.setLayoutParams(rl);
                downloadApk(holder, info);
            } else {
                Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showImages(ShopResViewHolder holder, final EffectStroeInfo info) {
        if (imagesByApk != null && imagesByApk.size() > 0) {
            ArrayList<String> imageList = imagesByApk.get(info.apkname);
            int maxItemWidth = (int) (ScreenUtils.getScreenSize(context).x / 4.0f);
            IconImageAdapter adapter = new IconImageAdapter(context, imageList, maxItemWidth);
            holder.shopResIconGrid.setAdapter(adapter);
        }
    }

    private void downloadApk(ShopResViewHolder viewHolder, EffectStroeInfo appInfo) {
        if (viewHolder == null) {
            Log.e(TAG, " ******** viewHolder is null !");
            return;
        }
        if (TextUtils.isEmpty(appInfo.apkurl)) {
            Log.e(TAG, " ******** getEffect_asset_url is null !");
            return;
        }

        // Categories 1 to 4 choose a subfolder; any other value writes straight into the shop
        // root.
        String filename = appInfo.apkname + ".zip";
        String parent = MagicFingerResources.ONLINE_SHOP_RES_DIR;
        switch (appInfo.category) {
            case 1:
                parent += "sticker/";
                break;
            case 2:
                parent += "touch/";
                break;
            case 3:
                parent += "particle/";
                break;
            case 4:
                parent += "transition/";
                break;
        }
        File destFile = new File(parent, filename);
        // Canonical paths keep both the zip and its later unzip folder inside parent. For example,
        // an apkname of "../x" resolves outside and is rejected.
        if (!isInsideDir(new File(parent), destFile) || !isInsideDir(new File(parent), new File(parent, appInfo.apkname))) {
            Log.e(TAG, " ******** apkname is invalid !");
            return;
        }
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        DownloadTask request = new DownloadTask();
        request.setUrl(appInfo.apkurl);
        request.setName(appInfo.apkname);
        request.setDownloadUrl(appInfo.apkurl);
        request.setFilePath(destFile.getAbsolutePath());

        // Set back to true by onFailure, unzip failure or install completion.
        canDownload = false;
        ImageLoaderHolder.getInstance(context).getImageLoader().download(request, createDownloadListener(appInfo, viewHolder));
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "stickerX" from passing as inside
            // "sticker".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private DownloadCallback createDownloadListener(final EffectStroeInfo appInfo, final ShopResViewHolder viewHolder) {
        return new DownloadCallback() {

            @Override
            public void onFailure(DownloadTask request) {
                super.onFailure(request);
                // Also marks the item undownloaded so the next click can start again.
                if (viewHolder.progressBar != null) {
                    resetButtons(viewHolder);
                    appInfo.downloaded = 0;
                }
                canDownload = true;
            }

            @Override
            public void onFinish(DownloadTask request) {
                if (viewHolder.progressBar != null)
                    appInfo.downloaded = 1;

                // Both checks search the whole path; paths built by downloadApk end in .zip, so
                // they take the unzip branch.
                if (request.getFilePath().contains(".apk")) {
                    try {
                        AppUtils.installApk(context, request.getFilePath());
                    } catch (Exception e) {
                        File apkFile = new File(request.getFilePath());
                        apkFile.delete();
                        e.printStackTrace();
                    }
                }
                if (request.getFilePath().contains(".zip")) {
                    try {
                        // unzipResource only schedules work; failures inside the worker arrive as
                        // MSG_UNZIP_FAILED, so this catch covers only scheduling.
                        unzipResource(request.getFilePath());
                    } catch (Exception e) {
                        File zipFile = new File(request.getFilePath());
                        zipFile.delete();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgress(DownloadTask request, long loadedSize, long fileSize) {
                super.onProgress(request, loadedSize, fileSize);
                // Uses the task's own sizes, and multiplies in long before dividing, for example
                // 512 of 2048 bytes gives 25.
                int progress = (int) (request.getLoadedSize() * 100L / request.getTotalSize());
                if (viewHolder.progressBar != null) {
                    appInfo.downloaded = 0;
                    // The download is drawn as secondary progress, because onStart fixes the
                    // primary at 100.
                    viewHolder.progressBar.setSecondaryProgress(progress);
                }
            }

            @Override
            public void onStart(DownloadTask request) {
                super.onStart(request);
                if (viewHolder.progressBar != null) {
                    // Max 100 matches the percentage computed in onProgress.
                    viewHolder.progressBar.setMax(100);
                    viewHolder.progressBar.setProgress(100);
                    viewHolder.progressBar.setSecondaryProgress(0);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    appInfo.downloaded = 0;
                }
            }
        };
    }

    private void unzipResource(final String path) {

        // Same derivation as installResource, so the files land in the folder it later processes.
        final String unzipDir = path.substring(0, path.lastIndexOf("."));

        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs off the handler thread; on success the path goes to MSG_UNZIPPED.
                    FileHelper.unzipFile(path, unzipDir);

                    Message message = messageHandler.obtainMessage(MSG_UNZIPPED, path);
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(MSG_UNZIP_FAILED);
                }
            }
        });
    }

    private void resetButtons(ShopResViewHolder holder) {
        if (holder.progressBar != null)
            holder.progressBar.setVisibility(View.GONE);
        holder.downloadText.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.nameDescLayout.getLayoutParams();
        // Anchors the name column back to the left of the button.
        rl.addRule(RelativeLayout.LEFT_OF, holder.downloadText.getId());
        holder.nameDescLayout.setLayoutParams(rl);
    }

    /**
     * Keeps existing expand states and adds new ids as expanded. It does not notify the
     * RecyclerView.
     */
    public void updateData(List<EffectStroeInfo> appInfoItems, HashMap<String, ArrayList<String>> imagesByApk) {
        this.items = appInfoItems;
        this.imagesByApk = imagesByApk;
        for (EffectStroeInfo item : items) {
            if (!expandedItems.containsKey(item.id)) {
                expandedItems.put(item.id, true);
            }
        }
    }

    /**
     * Storing the returned path as apkurl makes the next purchase click take the download branch
     * instead of messaging parentHandler again.
     */
    public void onPurchased(String filePath) {
        EffectStroeInfo info = getItem(clickedPosition);
        info.apkurl = filePath;
        info.buttondesc = context.getString(R.string.pay_had_pay);
        if (lastHolder != null)
            lastHolder.downloadText.setText(R.string.pay_had_pay);
    }

    private void showBuyers(ShopResViewHolder holder, EffectStroeInfo info) {
        // With no buyers, payUsersLayout keeps whatever visibility the recycled holder had.
        if (info.buyuser != null && info.buyuser.size() > 0) {
            UserImageAdapter adapter = new UserImageAdapter(context, info.buyuser, info.shopid);
            holder.payUsersLayout.setVisibility(View.VISIBLE);
            holder.payUsersGrid.setAdapter(adapter);
        }
    }

    private class DescPopupListener implements View.OnLongClickListener {

        private EffectStroeInfo info;

        private DescPopupListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public boolean onLongClick(View view) {
            // The cast requires the adapter's context to be an Activity.
            View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.popwindow_shopres_desc, null);
            TextView descText = (TextView) popupView.findViewById(R.id.shop_res_desc);
            Locale locale = Locale.getDefault();
            if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
                descText.setText(info.ywapkdesc);
            } else {
                descText.setText(info.zwapkdesc);
            }
            // Not focusable; onActionUp dismisses it when the finger lifts. Each long press
            // replaces the stored reference.
            descPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            descPopup.showAsDropDown(view);
            return true;
        }
    }

    private class ExpandClickListener implements View.OnClickListener {

        private ShopResViewHolder holder;
        private EffectStroeInfo info;

        private ExpandClickListener(ShopResViewHolder holder, EffectStroeInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // isShown also requires the ancestors to be visible, not just the layout itself.
            if (holder.detailIconLayout.isShown()) {
                expandedItems.put(info.id, false);
                holder.detailIconLayout.setVisibility(View.GONE);
            } else {
                expandedItems.put(info.id, true);
                holder.detailIconLayout.setVisibility(View.VISIBLE);
                showImages(holder, info);
            }
        }

    }

    private class PurchaseClickListener implements View.OnClickListener {

        private EffectStroeInfo info;
        private ShopResViewHolder holder;

        /**
         * Binding a paid row updates the adapter-wide clickedPosition and lastHolder.
         */
        private PurchaseClickListener(ShopResViewHolder holder, EffectStroeInfo info, int position) {
            this.holder = holder;
            this.info = info;
            clickedPosition = position;
            lastHolder = holder;
        }

        @Override
        public void onClick(View v) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }
            if (info.downloadcnt == MAX_DOWNLOAD_COUNT) {
                Toast.makeText(context, R.string.shop_res_limit_cnt, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a url the item goes to parentHandler as what 18, and the url comes back
            // through onPurchased.
            if (info.apkurl == null || info.apkurl.isEmpty()) {
                Message message = parentHandler.obtainMessage(18);
                message.obj = info;
                parentHandler.sendMessage(message);
            } else {
                // While another download holds canDownload, a toast is shown and nothing starts.
                if (canDownload) {
                    pendingHolder = holder;
                    // Taken from clickedPosition, the position of the last bound paid row.
                    pendingPosition = clickedPosition;
                    startDownload(holder, info);
                } else {
                    Toast.makeText(context, "当前资源未下载完成，请等待！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class UseClickListener implements View.OnClickListener {

        private EffectStroeInfo info;
        private ShopResViewHolder holder;
        private int position;

        private UseClickListener(ShopResViewHolder holder, EffectStroeInfo info, int position) {
            this.holder = holder;
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }
            if (canDownload) {
                pendingHolder = holder;
                pendingPosition = position;
                startDownload(holder, info);
            } else {
                Toast.makeText(context, "当前资源未下载完成，请等待！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class EditorClickListener implements View.OnClickListener {

        private EffectStroeInfo info;

        private EditorClickListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // Continues only when createDefaultBackground returns true.
            if (BitmapUtils.createDefaultBackground(context)) {
                moveToFront(info);
                Intent intent = new Intent(context, MainEditorActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("category", info.category);
                context.startActivity(intent);
            }
        }
    }

    private class ApplyClickListener implements View.OnClickListener {

        private EffectStroeInfo info;

        private ApplyClickListener(EffectStroeInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            if (info == null) {
                Log.e(TAG, " ******** appinfo is null!");
                return;
            }
            // Mode 1 just sends the apkname. Other modes first move the item to the front, flag
            // its category for sorting and pass the category in arg1.
            if (mode == 1) {
                Message message = parentHandler.obtainMessage(mode, info.apkname);
                parentHandler.sendMessage(message);
            } else {
                moveToFront(info);
                AppPreferences.setNeddSort(context, info.category);
                Message message = parentHandler.obtainMessage(mode, info.apkname);
                message.arg1 = info.category;
                parentHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onActionUp() {
        if (descPopup != null && descPopup.isShowing()) {
            descPopup.dismiss();
        }
    }
}
