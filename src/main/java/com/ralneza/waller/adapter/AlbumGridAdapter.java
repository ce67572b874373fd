/*
 * Feeds a photo picker grid that changes its content by mode: 1 lists albums, 2 tiles the photos
 * of all albums in one run, 3 shows the photos of currentAlbum. Each mode puts a special cell at
 * position 0: a back cell in modes 1 and 3 and an all albums cell in mode 2. getCount therefore
 * adds one, and the item views map position p to index p - 1. Clicks on the special cells and
 * album cells change mode or currentAlbum on the adapter and call notifyDataSetChanged. A photo
 * click sends MSG_PHOTO_SELECTED with the PhotoItem to the handler supplied by the owner.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.Iterator;
import java.util.List;

public class AlbumGridAdapter extends BaseListAdapter {

    private Context context2;
    private PhotoAlbum currentAlbum = null;
    private List<PhotoAlbum> photoAlbums = null;
    private Handler handler;
    /**
     * Edge length of each square thumbnail, applied on every bind.
     */
    private int itemSize;
    // 1：相册列表；2：所有照片平铺；3：当前相册的照片
    private int mode;

    /**
     * The what value of the message sent to handler when a photo is tapped; obj holds the
     * PhotoItem.
     */
    private static final int MSG_PHOTO_SELECTED = 4;

    private static class ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView thumbnail;
        private ImageView icon;
        private TextView hintView;
        private RelativeLayout textContainer;
        private TextView nameView;
        private TextView countView;
    }

    public AlbumGridAdapter(Context context, List<PhotoAlbum> photoAlbums, Handler handler, int itemSize) {
        super(context, photoAlbums);
        this.context2 = context;
        this.handler = handler;
        this.itemSize = itemSize;
        this.photoAlbums = photoAlbums;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCurrentAlbum(PhotoAlbum curAlbum) {
        this.currentAlbum = curAlbum;
    }

    public List<PhotoAlbum> getPhotoAlbums() {
        return photoAlbums;
    }

    @Override
    public int getCount() {

        int size = 0;

        // Mode 2 adds up each album's count string. For example, counts "3" and "5" give 8 photos
        // plus 1 cell, so 9 in total. If a count does not parse, the sum so far is kept and the
        // extra cell is still added.
        if (2 == mode) {
            if (photoAlbums != null) {
                try {
                    for (PhotoAlbum album : photoAlbums) {
                        size = Integer.parseInt(album.getCount()) + size;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ++size; // 多一个“全部相册”的item
            }
        } else if (1 == mode) {
            size = super.getCount();
            // Mode 1 adds one cell to the base count for the back cell at position 0.
            ++size; // 多一个返回的item
        } else if (3 == mode) {
            // With no current album, mode 3 reports 0 cells.
            if (currentAlbum != null) {
                size = currentAlbum.getBitList().size();
                ++size; // 多一个返回的item
            }
        }

        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (2 == mode) {
            return getTileView(position, convertView, parent);
        } else if (1 == mode) {
            return getAlbumRootView(position, convertView, parent);
        } else if (3 == mode) {
            return getAlbumView(position, convertView, parent);
        }

        return null;
    }

    private View getAlbumRootView(int position, View convertView, ViewGroup parent) {
        if (photoAlbums == null) {
            Log.e("AlbumsAdapter", "AlbumsAdapter::getAlbumRootView mPhotoAlbums is null");
            return null;
        }

        AlbumGridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AlbumGridAdapter.ViewHolder();
            convertView = View.inflate(context2, R.layout.layout_image_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.tv_rl);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (AlbumGridAdapter.ViewHolder) convertView.getTag();
        }
        // The thumbnail is sized to itemSize on each bind because a recycled cell may come from
        // any mode.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        lp.height = itemSize;
        lp.width = itemSize;
        holder.thumbnail.setLayoutParams(lp);
        // In the album list, the back cell switches to mode 2, the tiled photos.
        if (position == 0) {
            holder.thumbnail.setImageResource(R.drawable.diy_album_bg);
            ImageLoaderManager.getInstance().displayResourceUncached("", holder.thumbnail,
                    R.drawable.diy_album_bg);
            holder.icon.setImageResource(R.drawable.diy_album_return);

            holder.icon.setVisibility(View.VISIBLE);
            holder.hintView.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);

            holder.rootLayout.setOnClickListener(new ModeClickListener(this, 2));
        } else {
            // Position 0 is the back cell, so album i sits at position i + 1.
            PhotoAlbum tempAlbum = photoAlbums.get(position - 1);
            holder.icon.setVisibility(View.GONE);
            holder.hintView.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.VISIBLE);
            holder.nameView.setText(tempAlbum.getName());
            holder.countView.setText(tempAlbum.getCount());
            ImageLoaderManager.getInstance().displayResourceUncached("file://" + tempAlbum.getPath(), holder.thumbnail,
                    R.drawable.defult_album);
            // Tapping an album opens its photos in mode 3.
            holder.rootLayout.setOnClickListener(new AlbumClickListener(this, tempAlbum));
        }

        return convertView;

    }

    private View getAlbumView(int position, View convertView, ViewGroup parent) {
        if (currentAlbum == null) {
            Log.e("AlbumsAdapter", "AlbumsAdapter::getAlbumView mCurAlbum is null");
            return null;
        }
        // Valid positions are 0 through size, with 0 as the back cell, so only larger values are
        // rejected.
        if (position > currentAlbum.getBitList().size()) {
            Log.e("AlbumsAdapter", "AlbumsAdapter::getAlbumView,position:" + position + ",size:"
                    + currentAlbum.getBitList().size());
            return null;
        }

        AlbumGridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AlbumGridAdapter.ViewHolder();
            convertView = View.inflate(context2, R.layout.layout_image_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.tv_rl);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (AlbumGridAdapter.ViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        lp.height = itemSize;
        lp.width = itemSize;
        holder.thumbnail.setLayoutParams(lp);

        if (position == 0) {
            holder.thumbnail.setImageResource(R.drawable.diy_album_bg);
            ImageLoaderManager.getInstance().displayResourceUncached("", holder.thumbnail,
                    R.drawable.diy_album_bg);
            holder.icon.setImageResource(R.drawable.diy_album_return);

            holder.icon.setVisibility(View.VISIBLE);
            holder.hintView.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);

            // The back cell of an album returns to the album list in mode 1.
            holder.rootLayout.setOnClickListener(new ModeClickListener(this, 1));
        } else {
            // Returns null when the index is past the album's bit list, and the cell then gets no
            // image or listener here.
            PhotoItem item = getCurrentAlbumItem(position - 1);
            holder.icon.setVisibility(View.GONE);
            holder.hintView.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            if (item != null) {
                ImageLoaderManager.getInstance().displayResourceUncached("file://" + item.getPath(),
                        holder.thumbnail, R.drawable.defult_album);

                holder.rootLayout.setOnClickListener(new PhotoItemClickListener(item));
            }
        }

        return convertView;
    }

    private View getTileView(int position, View convertView, ViewGroup parent) {
        if (photoAlbums == null) {
            Log.e("AlbumsAdapter", "AlbumsAdapter::getTileView mPhotoAlbums is null");
            return null;
        }

        AlbumGridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AlbumGridAdapter.ViewHolder();
            // Tile cells also size their root to itemSize by itemSize, but only when the cell is
            // first created.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);
            convertView = View.inflate(context2, R.layout.layout_image_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.rootLayout.setLayoutParams(lp);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.tv_rl);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (AlbumGridAdapter.ViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        lp.height = itemSize;
        lp.width = itemSize;
        holder.thumbnail.setLayoutParams(lp);

        if (position == 0) {
            holder.thumbnail.setImageResource(R.drawable.diy_album_bg);
            ImageLoaderManager.getInstance().displayResourceUncached("", holder.thumbnail,
                    R.drawable.diy_album_bg);

            holder.icon.setImageResource(R.drawable.diy_album_icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.hintView.setText(R.string.diy_all_albums);
            holder.hintView.setVisibility(View.VISIBLE);
            holder.textContainer.setVisibility(View.GONE);

            // The all albums cell switches to the album list in mode 1.
            holder.rootLayout.setOnClickListener(new ModeClickListener(this, 1));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.hintView.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);

            // Maps the flat index across every album through getPhotoItemAt.
            PhotoItem item = getPhotoItemAt(position - 1);
            if (item != null) {
                ImageLoaderManager.getInstance().displayResourceUncached("file://" + item.getPath(), holder.thumbnail,
                        R.drawable.defult_album);
                holder.rootLayout.setOnClickListener(new PhotoItemClickListener(item));
            }
        }
        return convertView;
    }

    /**
     * Walks the albums in order, moving idx past each album's count until position falls inside
     * one album. For example, with counts 3 and 5 and position 4: the first album covers 0 to 2,
     * idx becomes 3, and 4 < 8 gives item 1 of the second album. Positions beyond the total return
     * null.
     */
    public PhotoItem getPhotoItemAt(int position) {
        if (photoAlbums == null)
            return null;

        int idx = 0;
        for (PhotoAlbum album : photoAlbums) {
            int length = Integer.parseInt(album.getCount());
            if (position < idx + length) {
                PhotoItem photoItem = album.getPhotoItem(position - idx);
                return photoItem;
            }
            idx += length;
        }

        return null;
    }

    /**
     * Holds the mode to switch to when the cell is tapped.
     */
    private class ModeClickListener implements View.OnClickListener {
        private AlbumGridAdapter adapter;
        private int mode;

        public ModeClickListener(AlbumGridAdapter adapter, int mode) {
            this.adapter = adapter;
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            adapter.setMode(mode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the album and switches to mode 3, so the next refresh lists that album's photos.
     */
    private class AlbumClickListener implements View.OnClickListener {
        private AlbumGridAdapter adapter;
        private PhotoAlbum album;

        public AlbumClickListener(AlbumGridAdapter adapter, PhotoAlbum album) {
            this.adapter = adapter;
            this.album = album;
        }

        @Override
        public void onClick(View v) {
            adapter.setCurrentAlbum(album);
            adapter.setMode(3);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so it posts to the enclosing adapter's handler.
     */
    private class PhotoItemClickListener implements View.OnClickListener {
        private PhotoItem photoItem;

        public PhotoItemClickListener(PhotoItem item) {
            this.photoItem = item;
        }

        @Override
        public void onClick(View v) {
            // obtain sets handler as the target, and sendToTarget queues the message on that
            // handler's thread.
            Message msg = Message.obtain(handler, MSG_PHOTO_SELECTED, photoItem);
            msg.sendToTarget();
        }
    }

    public PhotoItem getCurrentAlbumItem(int position) {
        // Guards both a missing album and an index past the end, returning null in either case.
        if (currentAlbum == null || position >= currentAlbum.getBitList().size()) {
            return null;
        }

        return currentAlbum.getBitList().get(position);
    }
}
