/*
 * Feeds a grid of shared images. Each image is drawn as a square of the configured size through
 * the image loader, and a tap either opens a full-screen preview or resolves the wallpaper for a
 * detail screen, depending on mode. In mode 0 a tap starts CommunicationImageActivity with the
 * tapped index and the list of image URLs collected in the constructor. In mode 1 a tap fetches
 * wallpaper info on the application's executor and posts the result to a Handler owned by that
 * tap's listener. On the main thread that Handler then looks for a local copy before starting
 * OnlineWpDetailActivity. openWallpaperDetail is the one exit to that screen for both local and
 * remote outcomes.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.CommunicationImageActivity;
import com.ralneza.waller.activity.OnlineWpDetailActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.CommunicationImageInfo;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.request.wallpaper.WallpaperInfoClient;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * 社区壁纸图片GridView的适配器
 */
public class CommunicationImageAdapter extends BaseAdapter {
    private Context                     context;
    private ArrayList<CommunicationImageInfo> images;
    /**
     * Built once in the constructor from images, so later changes to that list do not reach it.
     * The index sent to the preview only matches while both lists agree.
     */
    private ArrayList<String>           imagePaths   = new ArrayList<String>();
    /**
     * Edge length in pixels, applied to both the width and the height of every thumbnail.
     */
    private int                         size;
    /**
     * 0 hides the work flag and opens the preview on tap. 1 shows the flag and opens the detail
     * screen. Any other value changes neither the flag nor what a tap does.
     */
    private int                         mode;
    private DisplayImageOptions options;

    public CommunicationImageAdapter(Context context, ArrayList<CommunicationImageInfo> images, int size, int mode) {
        this.context = context;
        this.images = images;
        this.size = size;
        this.mode = mode;
        // images must be non-null here, because the loop dereferences it; getCount and getView are
        // the only members that check for null.
        for (CommunicationImageInfo image : images) {
            imagePaths.add(image.image);
        }
        // 显示图片的配置
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error).showImageOnFail(R.drawable.mis_default_error).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    public CommunicationImageInfo getImage(int position) {
        return images == null ? null : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (images == null) {
            convertView = null;
        } else {
            CommunicationImageInfo imageInfo = images.get(position);
            ImageViewHolder holder = new ImageViewHolder();

            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_publish_image, null);
                holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
                holder.flagView = (ImageView) convertView.findViewById(R.id.work_flag);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // 使用相对布局的LayoutParams 设置自定义大小
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.albumImage.getLayoutParams();
            // Reusing the existing params object keeps any RelativeLayout rules from the layout
            // file and only overrides the size. The cast above requires album_image to sit inside
            // a RelativeLayout.
            layoutParams.height = this.size;
            layoutParams.width = this.size;
            holder.albumImage.setLayoutParams(layoutParams);
            // 设置图片
            ImageLoaderManager.getInstance().displayImageWithOptions(imageInfo.image,
                    holder.albumImage, this.options);

            // Both visibilities are set explicitly because a recycled row still carries the flag
            // state of the item it showed before.
            if (this.mode == 0) {
                holder.flagView.setVisibility(View.GONE);
            } else if (this.mode == 1) {
                holder.flagView.setVisibility(View.VISIBLE);
            }

            // 给图片添加监听器，根据mode进入预览或详情
            holder.albumImage.setOnClickListener(new ImageClickListener(imageInfo, position));
        }
        return convertView;
    }

    private void openWallpaperDetail(LocalWallpaperInfo localInfo,
                                     OnlineWallpaperInfo wallpaper) {
        // The detail screen gets the wallpaper's name and whatever local path the wallpaper holds
        // at this moment. In the local branches that is the file that was found; in the remote
        // branch it is the value the fetch returned.
        localInfo.setRes_name(wallpaper.getName());
        localInfo.setLocal_res_path(wallpaper.getLocal_path());
        localInfo.setIsupload(1);
        // The constant 5 is passed through unchanged; openRemoteDetail uses the same number as the
        // sync type.
        OnlineWpDetailActivity.start(CommunicationImageAdapter.this.context,
                localInfo, wallpaper, 5);
    }

    private static class ImageViewHolder {
        /* 图像 */
        private ImageView albumImage;
        /* 作品标记 */
        private ImageView flagView;
    }

    /**
     * 点击每张图片时可以选择进入详情界面
     */
    private class ImageClickListener implements OnClickListener {
        /**
         * These message codes are private to this listener's own handler, so no other handler ever
         * receives them.
         */
        private static final int    MSG_LOAD_LOCAL   = 1;
        private static final int    MSG_FETCH_FAILED = 2;

        private CommunicationImageInfo    image;
        /**
         * Position of this image in both images and imagePaths; mode 0 sends it as image_index.
         */
        private int                        index;
        /**
         * Set by handleMessage from the fetched value its message carries, then read there.
         */
        private OnlineWallpaperInfo wallpaper    = new OnlineWallpaperInfo();

        /**
         * Created when getView constructs the listener, so the handler is bound to the UI thread's
         * looper. Fetch results therefore start activities and show toasts on the main thread,
         * even though the fetch itself runs on the executor.
         */
        private Handler             handler          = new Handler() {

                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             switch (msg.what) {

                                                                 case MSG_LOAD_LOCAL:

                                                                     // Lookup order: the database record for this
                                                                     // shareId, then a file named by shareId under
                                                                     // ONLINE_WALLPAPER_DIR, then remote details.
                                                                     wallpaper = (OnlineWallpaperInfo) msg.obj;
                                                                     // The share id comes from the fetched record, not
                                                                     // from image.id, so the database and file lookups
                                                                     // use whatever the server returned.
                                                                     String shareId = wallpaper
                                                                         .getShareid();
                                                                     OnlineWallpaperInfo local = 
                                                                         OnlineWallpaperDao
                                                                             .getInstance(context)
                                                                             .findByShareId(shareId);
                                                                     if (local == null) {
                                                                         // With no record and shareId "abc", this checks
                                                                         // ONLINE_WALLPAPER_DIR + "abc". ONLINE_WALLPAPER_DIR must end in a
                                                                         // separator for that to be a child path.
                                                                         File localFile = new File(
                                                                             MagicFingerResources
                                                                                 .ONLINE_WALLPAPER_DIR
                                                                                 + shareId);
                                                                         // A match opens the detail screen with an empty
                                                                         // LocalWallpaperInfo that carries only the fields
                                                                         // openWallpaperDetail fills in. Create time and sync
                                                                         // type are set only on the remote path.
                                                                         if (localFile.exists()) {
                                                                             LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                                                                             wallpaper
                                                                                 .setLocal_path(localFile
                                                                                     .getPath());
                                                                             openWallpaperDetail(
                                                                                 localInfo,
                                                                                 wallpaper);
                                                                         } else {
                                                                             openRemoteDetail();
                                                                         }
                                                                     } else {
                                                                         File localFile = new File(
                                                                             local.getLocal_path());
                                                                         // The record's path is checked against the file
                                                                         // system because the row can outlive the file it
                                                                         // names.
                                                                         if (localFile.exists()) {
                                                                             LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                                                                             wallpaper
                                                                                 .setLocal_path(local
                                                                                     .getLocal_path());
                                                                             openWallpaperDetail(
                                                                                 localInfo,
                                                                                 wallpaper);
                                                                         } else {
                                                                             // The record points to a missing file, so that row
                                                                             // is deleted before falling back to remote. The next
                                                                             // click then tries the ONLINE_WALLPAPER_DIR file instead.
                                                                             OnlineWallpaperDao
                                                                                 .getInstance(context)
                                                                                 .deleteByLocalPath(
                                                                                     local.getLocal_path());
                                                                             openRemoteDetail();
                                                                         }
                                                                     }
                                                                     break;
                                                                 // Reached only when fetchInfo returns null. The
                                                                 // toast text is a fixed literal rather than a string
                                                                 // resource.
                                                                 case MSG_FETCH_FAILED:
                                                                     Toast.makeText(context, "获取壁纸详情失败！", Toast.LENGTH_SHORT).show();
                                                                     break;
                                                             }
                                                         }
                                                     };

        public ImageClickListener(CommunicationImageInfo image, int index) {
            this.image = image;
            this.index = index;
        }

        @Override
        // 这里是设置点击图片选项，根据mode模式可以在详情界面打开图片或者在本地打开图片
        public void onClick(View v) {
            // The preview receives every image URL plus the tapped index so it can page through
            // the whole grid; preview_type 1 is passed as is.
            if (mode == 0) {
                Intent intent = new Intent(CommunicationImageAdapter.this.context, CommunicationImageActivity.class);
                intent.putExtra("image_index", index);
                intent.putStringArrayListExtra("image_select", imagePaths);
                intent.putExtra("preview_type", 1);
                CommunicationImageAdapter.this.context.startActivity(intent);
            } else if (mode == 1) {
                // The image's id is used as the share id for the remote lookup.
                this.fetchWallpaper(image.id);
            }
        }

        /**
         * Used when no readable local file was found. The detail screen gets a new record stamped
         * with the current time and set to isdefault_name 0, sync_type 5 and isupload 1, together
         * with the wallpaper field that handleMessage just filled.
         */
        private void openRemoteDetail() {
            LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
            localInfo.setCreate_time(System.currentTimeMillis());
            localInfo.setIsdefault_name(0);
            localInfo.setSync_type(5);
            localInfo.setIsupload(1);
            openWallpaperDetail(localInfo, wallpaper);
        }

        private void fetchWallpaper(final String shareId) {
            // Connectivity is checked on the calling thread. Without it only a toast appears: no
            // fetch runs and no handler message is sent.
            if (NetworkUtils.isAnyNetworkConnected(CommunicationImageAdapter.this.context)) {
                MagicApplication.getInstance().executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the executor, off the main thread, so the network fetch does not
                        // block the UI. Only a message crosses back to the handler.
                        WallpaperInfoClient client = new WallpaperInfoClient(
                                CommunicationImageAdapter.this.context);
                        // Carried by the message, so handleMessage reads this fetch's value.
                        OnlineWallpaperInfo fetched = client.fetchInfo(shareId);
                        if (fetched != null) {
                            // obtainMessage puts fetched in msg.obj with what set to
                            // MSG_LOAD_LOCAL, and handleMessage casts it back to
                            // OnlineWallpaperInfo.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_LOCAL, fetched));
                        } else {
                            handler.sendEmptyMessage(MSG_FETCH_FAILED);
                        }
                    }
                });
            } else {
                Toast.makeText(CommunicationImageAdapter.this.context, R.string.network_not_available,
                    Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

}
