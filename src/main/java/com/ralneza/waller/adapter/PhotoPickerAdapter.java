/*
 * Backs a grid of photo slots: at least four cells, filled in order by added PhotoItems, with the
 * rest showing an add image. The list is created by the first addPhoto; removePhoto, clearPhotos
 * and the per-cell delete listener change it and refresh the grid, and a delete also sends
 * deleteMessageWhat to the caller's handler. Files in the temporary background directory follow
 * the list: clearPhotos deletes the directory, and removeUnusedFiles deletes entries that no photo
 * path refers to.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    private LinkedList<PhotoItem> photos = null;
    private Context context;
    private int deleteMessageWhat;
    private int photoCount = 0;
    private Handler handler;
    private int itemSize;

    public PhotoPickerAdapter(Context context, Handler handler, int deleteMessageWhat, int itemSize) {
        this.context = context;
        this.deleteMessageWhat = deleteMessageWhat;
        this.itemSize = itemSize;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_choose, parent, false);
        // Each cell is forced to a square of itemSize pixels whatever the layout file says.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        view.setLayoutParams(layoutParams);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        PhotoItem item = null;
        // Before any add, each slot gets a new PhotoItem built from its position; past the end of
        // the list the item stays null and the slot keeps the add image.
        if (photos == null) {
            item = new PhotoItem(position);
        } else {
            if (position < photos.size()) {
                item = photos.get(position);
            }
        }

        // Reset on every bind because holders are recycled; without this a cell that showed a
        // photo would keep it and its delete button.
        ImageLoaderManager.getInstance().displayResourceUncached(null, viewHolder.image, R.drawable.add_pic);
        viewHolder.deleteButton.setVisibility(View.GONE);

        if (item != null && item.getPath() != null) {
            Bitmap bitmap = DisplayUtils.decodeSampledBitmap(item.getPath(), 2);
            // If decoding fails, the cell keeps the add image and stays without a delete button.
            if (bitmap != null) {
                viewHolder.image.setImageBitmap(bitmap);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the image deletes as well as tapping the button. A slot past the end gets a
        // listener holding null, whose click does nothing.
        if (photos != null) {
            DeleteClickListener listener = new DeleteClickListener(item);
            viewHolder.image.setOnClickListener(listener);
            viewHolder.deleteButton.setOnClickListener(listener);
        }
    }

    // always shows at least four slots
    @Override
    public int getItemCount() {
        // Example: two photos give four cells, two of them add slots; six photos give six cells.
        if (photos == null) {
            return 4;
        } else {
            if (photos.size() < 4) {
                return 4;
            } else {
                return photos.size();
            }
        }
    }

    private class DeleteClickListener implements View.OnClickListener {
        private PhotoItem photo;

        public DeleteClickListener(PhotoItem photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            // photo is null for slots that had no item at bind time.
            if (photo != null) {
                EventTracker.logClick("CartPageEvents", "Delete");
                removePhoto(photo);
                // The photo is removed before the message is sent, so the handler sees the updated
                // list and count.
                handler.sendEmptyMessage(deleteMessageWhat);
            }
        }
    }

    public LinkedList<PhotoItem> getPhotos() {
        return photos;
    }

    public void addPhoto(PhotoItem photo) {
        if (photo != null) {
            if (photos == null) {
                photos = new LinkedList<>();
            }
            photos.add(photo);
            // Counts adds minus removes independently of the list size; clearPhotos resets it
            // to zero.
            photoCount++;
            notifyDataSetChanged();
        }
    }

    public void removePhoto(PhotoItem photo) {
        if (photo != null) {
            // Requires the list to exist, meaning addPhoto has run at least once.
            photos.remove(photo);

            photoCount--;
            notifyDataSetChanged();
        }
    }

    public void clearPhotos() {
        if (photos != null) {
            photos.clear();
        }
        photoCount = 0;

        // The temporary directory goes with the list, so no files remain for photos that were
        // cleared.
        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);

        notifyDataSetChanged();
    }

    public void removeUnusedFiles() {
        File directory = new File(MagicFingerResources.TMP_BG_DIR);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                // Matches by substring: a file named a.jpg is kept when any photo path contains
                // a.jpg, such as a path ending in /a.jpg.
                if (!containsPath(file.getName())) {
                    DisplayUtils.deleteRecursively(file);
                }
            }
        }
    }

    public boolean containsPath(String path) {
        if (photos != null) {
            Iterator<PhotoItem> iterator = photos.iterator();
            while (iterator.hasNext()) {
                // Each photo in the list needs a non-null path here.
                if (iterator.next().getPath().contains(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageButton deleteButton;

        public PhotoViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_tx);
        }
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
