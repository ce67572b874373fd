/*
 * Shows photo items in a grid of square cells, drawing each as a solid colour, a local file or a
 * remote image. When click loading is on, a click hands the item to the caller's handler under the
 * caller's message code. Online and Flickr items are first looked up in their database tables. If
 * no local file is found, a download starts, and its callback posts to a per-listener handler that
 * hides the cell's progress bar. That handler then forwards the item, or shows a failure toast.
 * setItems or setAlbum must supply the list before rows show.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class PhotoGridAdapter extends BaseAdapter {
    private static final String TAG = PhotoGridAdapter.class.getSimpleName();

    /**
     * Internal codes seen only by each listener's download handler; results reach the caller under
     * resultWhat instead.
     */
    private static final int MSG_DOWNLOAD_OK = 304;
    private static final int MSG_DOWNLOAD_FAILED = 305;

    private Context context;
    private List<PhotoItem> items=null;
    private int imageSize;

    /**
     * Caller's handler; it receives resultWhat with the clicked or downloaded PhotoItem as obj.
     */
    private Handler handler;
    private int resultWhat;
    /**
     * False by default, so clicks do nothing until setLoadOnClick(true).
     */
    private boolean loadOnClick;
    /**
     * Starts true; once getView finds an online or Flickr item it becomes false and stays false
     * for later rows until setLocalMode(true).
     */
    private boolean localMode=true;

    /**
     * The item list stays null here, so the grid is empty until setItems or setAlbum runs.
     */
    public PhotoGridAdapter(Context context, Handler handler, int imageSize, int what) {
        this.context = context;

        this.imageSize = imageSize;
        this.handler = handler;
        this.resultWhat = what;
    }

    @Override
    public int getCount() {
        return items==null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhotoItem(position);
    }

    public PhotoItem getPhotoItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        PhotoItem item = items.get(position);
        PhotoViewHolder photoViewHolder;
        if (convertView == null) {
            photoViewHolder = new PhotoViewHolder();
            convertView = View.inflate(context, R.layout.layout_image2_item, null);
            photoViewHolder.image = (ImageView) convertView.findViewById(R.id.iv);
            photoViewHolder.container = (RelativeLayout) convertView.findViewById(R.id.fl_iv);
            photoViewHolder.progress = (ProgressBar) convertView.findViewById(R.id.pb_download);

            convertView.setTag(photoViewHolder);
        } else {
            photoViewHolder = (PhotoViewHolder) convertView.getTag();
            // Hides a progress bar left visible by a download started from this cell's previous
            // item.
            photoViewHolder.progress.setVisibility(View.GONE);
        }

        // Every cell is forced to imageSize by imageSize; the cast requires the image's parent to
        // be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoViewHolder.image.getLayoutParams();
        params.height = imageSize;
        params.width = imageSize;
        photoViewHolder.image.setLayoutParams( params );

        if( item.getPureImage() != null ){
            // The first colour cell shows the transparency drawable; others get a tinted square
            // one eighth of the screen width, e.g. 135 by 135 on a 1080-pixel-wide screen.
            if(position == 0){
                photoViewHolder.image.setImageResource(R.drawable.item_transparency);
            }else{
                Point point = ScreenUtils.getScreenSize(context);
                Bitmap bmTemp= BitmapUtils.applyColorTint(point.x/8,point.x/8,item.getPureImage().rgb);
                photoViewHolder.image.setImageBitmap(bmTemp);
            }
        }else{
            if( item.getInfo() != null || item.getFlickr() != null ){
                localMode=false;
            }
            Uri localUri;
            String imgUrl = item.getPath();
            // Local paths are turned into file URIs and loaded without caching, while remote URLs
            // use the cached loader.
            if( localMode ) {
                localUri= Uri.parse("file://" + imgUrl);
                ImageLoaderManager.getInstance().displayResourceUncached( localUri.toString(), photoViewHolder.image, R.drawable.defult_album);
            }else{
                ImageLoaderManager.getInstance().displayResource(imgUrl, photoViewHolder.image, R.drawable.defult_album);
            }
        }

        photoViewHolder.image.setOnClickListener(new PhotoClickListener(item, photoViewHolder));
        return convertView;
    }

    public void setItems(List<PhotoItem> currentPhotos) {
        // A null list is ignored, so the previous items stay on screen.
        if (currentPhotos != null) {
            this.items = currentPhotos;
            notifyDataSetChanged();
        }
    }

    public void setAlbum(PhotoAlbum currentAlbum) {
        // For standard lists, equal contents give equal hash codes, so a new list with the same
        // elements does not trigger a reload.
        if (currentAlbum != null && currentAlbum.getBitList() != null
                && (items == null || items.hashCode() != currentAlbum.getBitList().hashCode())) {
            items = currentAlbum.getBitList();
            notifyDataSetChanged();
        }
    }

    public void setLoadOnClick(boolean loadOnClick) {
        this.loadOnClick = loadOnClick;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    private static class PhotoViewHolder {
        private RelativeLayout container;
        private ImageView image;
        private ProgressBar progress;
    }

    /**
     * Returns the stored path when the database row and its file exist. It returns "" after
     * starting a download if there is no row or the stored path is empty. It returns null after
     * deleting the row and starting a download if the file is gone. Callers treat "" and null
     * alike and wait for the download message.
     */
    private String resolveOnlineImage(Context cxt, PhotoItem item, PhotoViewHolder viewHolder, Handler handler) {
        if (cxt == null || item == null || viewHolder == null) {
            Log.e(TAG, " ******** context is null or OnlineBgInfo is null, Please check code!");
            return null;
        }

        OnlineBgInfo onlineBgInfo = item.getInfo();
        if (onlineBgInfo == null) {
            Log.e(TAG, " ******** OnlineBgInfo is null , Please check code!");
            return null;
        }

        String path = "";
        OnlineBgInfo downloadData = OnlineBgDao.getInstance(cxt).findById(onlineBgInfo.getId());
        if (downloadData == null) {
            downloadImage(cxt, item, viewHolder, handler);
        } else {
            path = downloadData.getLocal_stand_image();
            DebugLog.logError("---Online Pic get from local----" + path);
            if (TextUtils.isEmpty(path)) {
                OnlineBgDao.getInstance(cxt).delete(downloadData.getId());
                downloadImage(cxt, item, viewHolder, handler);
            } else if (!new File(path).exists()) {
                OnlineBgDao.getInstance(cxt).delete(downloadData.getId());
                downloadImage(cxt, item, viewHolder, handler);
                path = null;
            }
        }

        return path;
    }

    /**
     * Same lookup as resolveOnlineImage, keyed by the Flickr photo id: existing file gives its
     * path, and an empty path or missing file deletes the row and downloads.
     */
    private String resolveFlickrImage(Context cxt, PhotoItem item, PhotoViewHolder viewHolder, Handler handler){
        if( cxt==null || item==null || viewHolder==null ){
            Log.e(TAG, " ******** context is null or FlickrPhoto is null, Please check code!");
            return null;
        }
        FlickrPhoto flickrPhoto=item.getFlickr();
        if( flickrPhoto == null ) {
            Log.e(TAG, " ******** FlickrPhoto is null , Please check code!");
            return null;
        }

        String filePath="";
        FlickrPhoto downImage= FlickrPhotoDao.getInstance(cxt).getPhotoById(flickrPhoto.id);
        if ( downImage == null ) {
            downloadImage(cxt, item, viewHolder, handler);
        }else{
            filePath =downImage.local_image_uri;
            DebugLog.logError("---Flickr Pic get from local----" + filePath);
            if ( TextUtils.isEmpty(filePath) ) {
                FlickrPhotoDao.getInstance(cxt).deletePhoto( downImage.id );
                downloadImage(cxt, item, viewHolder, handler);
            }else if( !new File(filePath).exists() ) {
                FlickrPhotoDao.getInstance(cxt).deletePhoto( downImage.id );
                downloadImage(cxt, item, viewHolder, handler);
                filePath=null;
            }
        }
        return filePath;
    }

    /**
     * Works only with a network: it names the file by timestamp, prefixed "flickr_" for Flickr
     * items. It shows the cell's progress bar and, on success, stores the path on the item before
     * posting MSG_DOWNLOAD_OK. Without a network it only shows a toast.
     */
    private void downloadImage(Context cxt, final PhotoItem photoItem, final PhotoViewHolder viewHolder, final Handler handler) {
        if ( (NetworkUtils.isAnyNetworkConnected(cxt)) ) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            String imageName= FileNameUtils.currentTimestamp();
            if( photoItem.getFlickr()!=null ) {
                imageName="flickr_"+imageName;
            }
            PhotoDownloadTask downloadTask = new PhotoDownloadTask(cxt, photoItem, imageName);
            downloadTask.download();
            downloadTask.setCallback(new DownloadListener() {
                @Override
                public void onSuccess(EffectResItem effectResItem, String filePath) {
                    if( photoItem.getInfo()!=null ) {
                        photoItem.getInfo().setLocal_stand_image(filePath);
                    }else if( photoItem.getFlickr()!=null ){
                        photoItem.getFlickr().local_image_uri=filePath;
                    }
                    // The updated PhotoItem travels as obj so the listener's handler can forward
                    // it unchanged.
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_OK, photoItem));
                }

                @Override
                public void onFailed() {
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED));
                }
            });
        } else {
            Toast.makeText(cxt, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private class PhotoClickListener implements View.OnClickListener {
        private PhotoItem item;
        private PhotoViewHolder holder;

        /**
         * A null item leaves both fields null, and onClick then fails when click loading is on.
         */
        public PhotoClickListener(PhotoItem item, PhotoViewHolder holder) {
            if (item != null) {
                this.item = item;
                this.holder = holder;
            }
        }

        @Override
        public void onClick(View v) {
            if (loadOnClick) {
                if (item.getInfo() != null) {
                    // A non-empty path means the file is already on disk, so the item goes out at
                    // once; otherwise the result arrives later through downloadHandler.
                    String filepath = resolveOnlineImage(context, item, holder, downloadHandler);
                    if (!TextUtils.isEmpty(filepath)) {
                        item.getInfo().setLocal_stand_image(filepath);
                        handler.sendMessage(handler.obtainMessage(resultWhat, item));
                    }
                } else if( item.getFlickr()!=null) {
                    String filepath=resolveFlickrImage( context, item, holder, downloadHandler );
                    if( !TextUtils.isEmpty(filepath) ) {
                        item.getFlickr().local_image_uri=filepath;
                        handler.sendMessage( handler.obtainMessage(resultWhat, item) );
                    }
                } else{
                    // Local and solid-colour items need no download and are sent directly.
                    handler.sendMessage(handler.obtainMessage(resultWhat, item));
                }
            }
        }

        /**
         * Created with the no-argument Handler constructor, so it runs on the looper of the thread
         * that built the listener, which is the one calling getView.
         */
        private Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_OK:
                        // Hides the progress bar of the holder captured at bind time, which may
                        // now show another item if the row was recycled.
                        holder.progress.setVisibility(View.GONE);
                        handler.sendMessage(handler.obtainMessage(resultWhat, msg.obj));
                        break;
                    case MSG_DOWNLOAD_FAILED:
                        holder.progress.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.hint_down_pic_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
