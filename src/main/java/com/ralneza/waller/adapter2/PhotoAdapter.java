/*
 * Shows a square grid of photo items and turns a tap into a `resultCode` message on the caller's
 * handler, whose payload is the PhotoItem. An item is one of three kinds: a solid colour, a local
 * file, or an online or Flickr picture. Online and Flickr pictures are first looked up in their
 * database tables. When the stored file is missing, the record is dropped and the picture is
 * downloaded. In that case the item is sent later, from a per-listener handler, once the download
 * callback fires. Taps do nothing until setLoadEnabled(true) is called.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.FlickrPhoto;
import com.ralneza.waller.bean.OnlineBgInfo;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.database.FlickrPhotoDao;
import com.ralneza.waller.database.OnlineBgDao;
import com.ralneza.waller.download.DownloadListener;
import com.ralneza.waller.download.PhotoDownloadTask;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.FileNameUtils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    
    private static final String TAG = PhotoAdapter.class.getSimpleName();
    /**
     * These two codes are used only between the download callback and the per-listener
     * messageHandler; the caller's handler only ever receives resultCode.
     */
    private static final int MSG_DOWNLOAD_OK = 1;
    private static final int MSG_DOWNLOAD_FAILED = 2;
    private Context context;
    /**
     * Edge length in pixels applied to both the width and height of every tile image.
     */
    private int itemSize;
    private boolean loadEnabled;
    private Handler handler;
    private int resultCode;
    private List<PhotoItem> photos = null;
    
    /**
     * Once any bound item turns out to be online or Flickr, this becomes false and stays false
     * until setLocalFirst resets it, so later local items load through the cached path too.
     */
    private boolean localFirst = true;
    
    public PhotoAdapter(Context context, Handler handler, int itemSize, int resultCode) {
        this.context = context;
        this.itemSize = itemSize;
        this.handler = handler;
        this.resultCode = resultCode;
    }
    
    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }
    
    public PhotoItem getItem(int position) {
        return photos == null ? null : photos.get(position);
    }
    
    public WallpaperDownloadViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.layout_image2_item, null);
        WallpaperDownloadViewHolder viewHolder = new WallpaperDownloadViewHolder(view);
        return viewHolder;
    }
    
    public void bindItem(final WallpaperDownloadViewHolder holder, int position) {
        // Binding with an empty or null list does nothing, and sets no click listener.
        if(photos != null && photos.size() > 0) {
            PhotoItem item = photos.get(position);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            holder.image.setLayoutParams(params);
            
            if(item.getPureImage() != null) {
                // For solid-colour items, position 0 shows a transparency drawable instead of a
                // colour. Other positions get a tinted square one eighth of the screen width wide,
                // for example 135x135 on a 1080-pixel-wide screen.
                if(position == 0) {
                    holder.image.setImageResource(R.drawable.item_transparency);
                } else {
                    Point screenSize = ScreenUtils.getScreenSize(context);
                    Bitmap pureBit = BitmapUtils.applyColorTint(screenSize.x / 8, screenSize.x / 8, item.getPureImage().rgb);
                    holder.image.setImageBitmap(pureBit);
                }
            } else {
                if(item.getInfo() != null || item.getFlickr() != null) {
                    localFirst = false;
                }
                String uri = item.getPath();
                if(localFirst) {
                    ImageLoaderManager.getInstance()
                            .displayResourceUncached(Uri.parse("file://" + uri).toString(),
                                    holder.image, R.drawable.defult_album);
                } else {
                    ImageLoaderManager.getInstance()
                            .displayResource(uri, holder.image, R.drawable.defult_album);
                }
            }
            
            holder.image.setOnClickListener(new PhotoClickListener(item, holder));
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WallpaperDownloadViewHolder)holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    
    public void setPhotos(List<PhotoItem> data) {
        // Null is ignored, so the current list stays in place.
        if(data != null){
            photos = data;
            notifyDataSetChanged();
        }
    }
    
    public void setAlbum(PhotoAlbum album) {
        if(album != null && album.getBitList() != null) {
            // List.hashCode depends on the elements, so an album whose list has equal contents to
            // the current one causes no replacement and no refresh.
            if(photos == null || photos.hashCode() != album.getBitList().hashCode()) {
                photos = album.getBitList();
                notifyDataSetChanged();
            }
        }
    }
    
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }
    
    public void setLocalFirst(boolean localFirst) {
        this.localFirst = localFirst;
    }
    
    private class PhotoClickListener implements View.OnClickListener {
        
        private PhotoItem photo;
        private WallpaperDownloadViewHolder holder;
        /**
         * Created while the listener is being constructed during binding, so its messages are
         * handled on that thread's looper. On success it hides the spinner and forwards the
         * downloaded PhotoItem under resultCode.
         */
        private Handler messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_OK:
                        holder.downloadProgress.setVisibility(View.GONE);
                        handler.sendMessage(handler.obtainMessage(resultCode, msg.obj));
                        break;
                    case MSG_DOWNLOAD_FAILED:
                        holder.downloadProgress.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.hint_down_pic_failed, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        
        public PhotoClickListener(PhotoItem photo, WallpaperDownloadViewHolder holder) {
            if(photo != null){
                this.photo = photo;
                this.holder = holder;
            }
        }
        
        @Override
        public void onClick(View v) {
            // A null or empty result from a resolver means a download was started (or refused for
            // lack of network). The item is then sent later by messageHandler, or not at all.
            if(loadEnabled) {
                if(photo.getInfo() != null) {
                    String uri = resolveOnlineImage(context, photo, holder, messageHandler);
                    if(!TextUtils.isEmpty(uri)) {
                        photo.getInfo().setLocal_stand_image(uri);
                        handler.sendMessage(handler.obtainMessage(resultCode, photo));
                    }
                } else if (photo.getFlickr() != null) {
                    String uri = resolveFlickrImage(context, photo, holder, messageHandler);
                    if(!TextUtils.isEmpty(uri)) {
                        photo.getFlickr().local_image_uri = uri;
                        handler.sendMessage(handler.obtainMessage(resultCode, photo));
                    }
                } else {
                    // Items that are neither online nor Flickr are sent unchanged.
                    handler.sendMessage(handler.obtainMessage(resultCode, photo));
                }
            }
        }
    }

    /**
     * Returns the stored local path only when the database has a record for this id with a
     * non-empty path to an existing file. Otherwise it removes any stale record, starts a download
     * reporting to the given handler, and returns null. The handler parameter here is the
     * listener's messageHandler, not the adapter's field.
     */
    private String resolveOnlineImage(Context context, PhotoItem data, WallpaperDownloadViewHolder holder, Handler handler) {
        if (context == null || data == null || holder == null) {
            Log.e(TAG, " ******** context is null or OnlineBgInfo is null, Please check code!");
            return null;
        }

        OnlineBgInfo info = data.getInfo();

        if (info == null) {
            Log.e(TAG, " ******** OnlineBgInfo is null , Please check code!");
            return null;
        }

        String uri = "";

        // No record means the picture has never been downloaded.
        OnlineBgInfo ifFind = OnlineBgDao.getInstance(context).findById(info.getId());
        if (ifFind == null) {
            downloadImage(context, data, holder, handler);
            return null;
        } else {
            uri = ifFind.getLocal_stand_image();
            DebugLog.logError("---Online Pic get from local----" + uri);

            if(TextUtils.isEmpty(uri)) {
                OnlineBgDao.getInstance(context).delete(ifFind.getId());
                downloadImage(context, data, holder, handler);
                return null;
            } else {
                File file = new File(uri);
                if(!file.exists()) {
                    OnlineBgDao.getInstance(context).delete(ifFind.getId());
                    downloadImage(context, data, holder, handler);
                    return null;
                }
            }
        }

        return uri;
    }

    private String resolveFlickrImage(Context context, PhotoItem data, WallpaperDownloadViewHolder holder, Handler handler) {
        if (context == null || data == null || holder == null) {
            Log.e(TAG, " ******** context is null or FlickrPhoto is null, Please check code!");
            return null;
        }

        FlickrPhoto flickr = data.getFlickr();
        if (flickr == null) {
            Log.e(TAG, " ******** FlickrPhoto is null , Please check code!");
            return null;
        }

        String uri = "";
        // Same lookup-or-download rule as the online case, keyed by the Flickr id and using the
        // Flickr table.
        FlickrPhoto ifFind = FlickrPhotoDao.getInstance(context).getPhotoById(flickr.id);
        if (ifFind == null) {
            downloadImage(context, data, holder, handler);
            return null;
        } else {
            uri = ifFind.local_image_uri;
            DebugLog.logError("---Flickr Pic get from local----" + uri);

            if(TextUtils.isEmpty(uri)){
                FlickrPhotoDao.getInstance(context).deletePhoto(ifFind.id);
                downloadImage(context, data, holder, handler);
                return null;
            } else {
                File file = new File(uri);
                if(!file.exists()) {
                    FlickrPhotoDao.getInstance(context).deletePhoto(ifFind.id);
                    downloadImage(context, data, holder, handler);
                    return null;
                }
            }
        }

        return uri;
    }
    
    private void downloadImage(Context context, final PhotoItem photoItem,
                               final WallpaperDownloadViewHolder holder, final Handler handler) {
        // Without a network connection only a toast is shown; the spinner never appears and no
        // message is ever sent.
        if (!NetworkUtils.isAnyNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        holder.downloadProgress.setVisibility(View.VISIBLE);

        // File names come from the current timestamp, and Flickr downloads get a "flickr_" prefix
        // so they can be told apart.
        String baseName = FileNameUtils.currentTimestamp();
        if(photoItem.getFlickr() != null) {
            baseName = "flickr_" + baseName;
        }

        PhotoDownloadTask downloadTask = new PhotoDownloadTask(context, photoItem, baseName);
        downloadTask.download();
        downloadTask.setCallback(new DownloadListener() {

            @Override
            public void onSuccess(EffectResItem info, String local_uri) {
                // The downloaded path is written back onto the model before the item is posted, so
                // the receiver of resultCode finds it in the same field a cache hit would have
                // set.
                if(photoItem.getInfo() != null) {
                    photoItem.getInfo().setLocal_stand_image(local_uri);
                } else if (photoItem.getFlickr() != null) {
                    photoItem.getFlickr().local_image_uri = local_uri;
                }
                handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_OK, photoItem));
            }

            @Override
            public void onFailed() {
                // A failure carries no payload; messageHandler then hides the spinner and shows a
                // toast.
                handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED));
            }
        });
    }
}
