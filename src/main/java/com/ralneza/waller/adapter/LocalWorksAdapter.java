/*
 * Binds local wallpaper records to grid cells that show a cached thumbnail, a name, video and
 * library flags, and per-item actions. Each bind builds fresh listeners: tapping the thumbnail
 * opens the preview screen, and the menu button opens a popup whose choice resolves the record by
 * position and hands it to WallpaperActions to delete it, set it as wallpaper or set it as lock
 * screen. Thumbnails load through the shared image loader with one set of display options and fade
 * in when a load completes.
 */
package com.ralneza.waller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.PreviewWallpaperActivity;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.locker.keyguard.LockPreferences;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.FileNameUtils;
import com.ralneza.waller.utils.WallpaperActions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 在本地作品页面中，使用该适配器来显示本地图片对象
 * 以及对本地图片对象进行查看、设置等操作
 */
public class LocalWorksAdapter extends BaseListAdapter {
    /**
     * Built once per adapter: the same default drawable covers loading, empty URI and failure, and
     * results are cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions;

    //定义item的显示尺寸
    private Point thumbSize;

    public LocalWorksAdapter(Context context, List<?> list, Point thumbSize) {
        super(context, list);
        this.thumbSize = thumbSize;
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1) // 设置图片加载过程中显示的默认图片
                .showImageForEmptyUri(R.drawable.image_default1) // 设置图片加载URI为空或不合法时显示的图片
                .showImageOnFail(R.drawable.image_default1) // 设置图片加载失败时显示的图片
                .cacheInMemory(true)  // 设置将要加载的图片Uri加入内存缓存
                .cacheOnDisk(true) // 设置将要加载的图片Uri缓存到硬盘
                .build(); // 创建配置过的DisplayImageOption对象
    }

    /**
     * Only a newly inflated view gets its size from thumbSize; recycled views keep the size and
     * holder they were given then.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_local_works, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_crop);
            //视频标识
            holder.videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
            //上传标识
            holder.uploadedCheck = (CheckBox) convertView.findViewById(R.id.cb_uploaded);
            //设置壁纸名称
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.libFlag = (ImageView) convertView.findViewById(R.id.wallpaper_lib_flag);
            //设置下拉菜单图标
            holder.menuButton = (ImageView) convertView.findViewById(R.id.iv_item_menu);

            // A zero or negative side keeps the sizes from the layout file; otherwise both
            // thumbnail and cell become thumbSize.x by thumbSize.y.
            if (thumbSize.x > 0 && thumbSize.y > 0) {
                //按指定尺寸设置缩略图和item的大小
                RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) holder.thumbnail
                        .getLayoutParams();
                thumbParams.width = thumbSize.x;
                thumbParams.height = thumbSize.y;
                holder.thumbnail.setLayoutParams(thumbParams);

                AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(thumbSize.x, thumbSize.y);
                holder.itemLayout.setLayoutParams(itemParams);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalWallpaperInfo info = (LocalWallpaperInfo) getItem(position);

        // Sync type 5 hides the library flag and 4 shows it; any other value leaves whatever
        // visibility a recycled view already had.
        if (info.getSync_type() == 5) {
            holder.libFlag.setVisibility(View.GONE);
        } else if (info.getSync_type() == 4) {
            holder.libFlag.setVisibility(View.VISIBLE);
        }
        //设置item名称
        holder.nameText.setText(info.getRes_name());

        // Type 1 marks a video and 0 does not; other values keep the recycled visibility, as with
        // the library flag.
        if (info.getType() == 0) {
            holder.videoFlag.setVisibility(View.GONE);
        } else if (info.getType() == 1) {
            holder.videoFlag.setVisibility(View.VISIBLE);
        }

        //本地壁纸缩略图路径
        String path = info.getLocal_res_path() + "/thumbnil";
        //通过该判断，来设置不同的item名称
        if (info.getIsdefault_name() == 0) {
            // Flag 0 keeps the stored name; any other flag shows the name passed through
            // formatCompactTimestamp, overriding the text set a few lines earlier.
            holder.nameText.setText(info.getRes_name());
        } else {
            holder.nameText.setText(FileNameUtils.
                    formatCompactTimestamp(info.getRes_name()));
        }

        ImageLoaderManager.getInstance().displayImageWithListener("file://" + path,
                holder.thumbnail, displayOptions, new FadeInImageListener());

        // Listeners are rebuilt on each bind so a recycled view acts on the record now at this
        // position.
        holder.thumbnail.setOnClickListener(new PreviewClickListener(info));
        holder.menuButton.setOnClickListener(new ItemMenuOpenListener(position));
        return convertView;
    }

    /**
     * item控件的容器对象
     */
    private static class ViewHolder {
        //引入布局文件对象
        public RelativeLayout itemLayout;
        //item对应的图片显示对象
        public ImageView thumbnail;
        //视频标识
        public ImageView videoFlag;
        //上传标识
        public CheckBox uploadedCheck;
        //item名称
        public TextView nameText;
        /**
         * Shown for sync type 4 and hidden for sync type 5.
         */
        public ImageView libFlag;
        //下拉菜单图标
        public ImageView menuButton;
    }

    /**
     * 定义渐变动画
     */
    private static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Remembers URIs already faded in; a new listener is created per bind, so this list only
         * covers loads finished through the same instance.
         */
        final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The 200 ms fade runs only for a non-null bitmap whose URI this listener has not
                // yet animated.
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 200);
                    loadedUris.add(imageUri);
                }
            }
        }

    }

    /**
     * Holds the adapter position from bind time; the record itself is looked up when the item
     * listener is built as the menu opens.
     */
    private class ItemMenuOpenListener implements View.OnClickListener {

        private int position = 0;

        public ItemMenuOpenListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.menu_local_works, popupMenu.getMenu());

            //在本地作品页面中，用户只可以对本地图片进行设置
            popupMenu.getMenu().findItem(R.id.menu_friend).setVisible(false);
            // With these entries hidden, the click handler below acts only on delete, set
            // wallpaper and set locker.
            popupMenu.getMenu().findItem(R.id.menu_share).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_set_top).setVisible(false);


            popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(popupMenu, position));
            //通过反射强制菜单显示图标
            try {
                // Reads PopupMenu's private mPopup field and calls setForceShowIcon(true) on it
                // through MenuPopupHelper so item icons are drawn; any exception is printed and
                // the menu still shows, possibly without icons.
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object mHelper = field.get(popupMenu);
                Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
                Method m = clazz.getDeclaredMethod("setForceShowIcon", boolean.class);
                m.setAccessible(true);
                m.invoke(mHelper, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //弹框显示
            popupMenu.show();
        }

    }

    /**
     * 点击下框触发事件
     */
    private class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private LocalWallpaperInfo wallpaper;
        private PopupMenu menu;

        public ItemMenuClickListener(PopupMenu menu, int position) {
            // The record is fixed when the menu opens, so a later change to the list does not
            // change which wallpaper the choice acts on.
            this.wallpaper = (LocalWallpaperInfo) getItem(position);
            this.menu = menu;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each action is logged first, then run only if the context is an Activity; otherwise
            // only the log entry happens. Every item id, matched or not, dismisses the menu and
            // returns true.
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    EventTracker.logClick("ThumbEvents", "Delete");
                    if (getContext() != null && getContext() instanceof Activity) {
                        WallpaperActions.showDeleteDialog((Activity) getContext(),
                                wallpaper.getLocal_res_path(), false);
                    }
                    break;
                case R.id.menu_set_wallpaper:
                    EventTracker.logClick("ThumbEvents", "SetWallpaper");
                    if (getContext() != null && getContext() instanceof Activity) {
                        WallpaperActions.setAsWallpaper((Activity) getContext(),
                                wallpaper.getLocal_res_path(), wallpaper.getShareId());
                    }
                    break;
                case R.id.menu_set_locker:
                    EventTracker.logClick("ThumbEvents", "SetLock");
                    if (getContext() != null && getContext() instanceof Activity) {
                        // The lock preference is switched on before the lock screen service is
                        // started for this wallpaper.
                        LockPreferences.setLockEnabled(getContext(), true);
                        WallpaperActions.startLockScreenService((Activity) getContext(),
                                wallpaper.getLocal_res_path(), wallpaper.getShareId());
                    }
                    break;
            }
            if (menu != null) {
                menu.dismiss();
            }
            return true;
        }

    }

    private class PreviewClickListener implements View.OnClickListener {
        private LocalWallpaperInfo wallpaper;

        public PreviewClickListener(LocalWallpaperInfo wallpaper) {
            this.wallpaper = wallpaper;
        }

        @Override
        public void onClick(View v) {
            // Opens the preview for this record, tagged as coming from the wallpaper library.
            PreviewWallpaperActivity.start2(LocalWorksAdapter.this.getContext(), wallpaper,
                    PreviewWallpaperActivity.TypeFrom.TYPE_FROM_WPLIB);
        }
    }

}
