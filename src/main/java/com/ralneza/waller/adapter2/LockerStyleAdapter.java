/*
 * Lists locker styles with a thumbnail and a label, either "in use" or "preview", and turns a tap
 * into a message to the caller's handler. The label depends on three things: the selected id, the
 * path currently in use, and whether the style's zip exists on disk. Tapping uses the local zip
 * when it is present and its MD5 matches, when given. Otherwise it queues a download whose start,
 * completion and error are each reported as their own handler message. The message that carries a
 * usable zip path has `what` 32, whether the file was already local or has just been downloaded.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.downloader.core.DownloadCallback;
import com.downloader.core.DownloadTask;
import com.ralneza.waller.R;
import com.ralneza.waller.adapter.EffectStoreAdapter;
import com.ralneza.waller.bean.LockerStyleInfo;
import com.ralneza.waller.download.ImageLoaderHolder;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;

public class LockerStyleAdapter extends RecyclerView.Adapter {
    
    private static final String TAG = EffectStoreAdapter.class.getSimpleName();
    
    private Context context;
    private Handler handler;
    /**
     * Path of the style currently in use, compared case-insensitively against each style's
     * localpath.
     */
    private String inUsePath;
    /**
     * Until setSelectedId is called this is 0, so a style whose id is 0 counts as selected.
     */
    private int selectedId;
    
    private ArrayList<LockerStyleInfo> styles;
    
    public LockerStyleAdapter(Context context, Handler handler, String path,
                              ArrayList<LockerStyleInfo> styles) {
        this.context = context;
        this.handler = handler;
        this.inUsePath = path;
        this.styles = styles;
    }
    
    /**
     * A null argument only triggers a refresh. Otherwise the first list is copied, and later lists
     * are appended to the held list, which is the caller's own list if it came from the
     * constructor.
     */
    public void addStyles(ArrayList<LockerStyleInfo> styles) {
        if (styles != null) {
            if (this.styles == null) {
                this.styles = new ArrayList<LockerStyleInfo>(styles);
            } else {
                this.styles.addAll(styles);
            }
        }
        notifyDataSetChanged();
    }
    
    public void setInUsePath(String path) {
        // path must not be null. A refresh happens only when the value actually changes, ignoring
        // case.
        if (!path.equalsIgnoreCase(this.inUsePath)) {
            this.inUsePath = path;
            notifyDataSetChanged();
        }
    }
    
    public void setSelectedId(int id) {
        this.selectedId = id;
    }
    
    @Override
    public int getItemCount() {
        return styles != null ? styles.size() : 0;
    }
    
    public LockerStyleInfo getStyle(int position) {
        // Returns null before any list is set; otherwise the index must be in range.
        return styles == null ? null : styles.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    public LockerStyleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_locker_style, null);
        LockerStyleViewHolder viewHolder = new LockerStyleViewHolder(view);
        return viewHolder;
    }

    public void bindItem(LockerStyleViewHolder holder, int position) {
        if (styles != null) {
            LockerStyleInfo style = styles.get(position);
            // Image precedence: the remote thumbnail URL, then an in-memory preview bitmap, then
            // the default album drawable.
            if (TextUtils.isEmpty(style.thumbnail)) {
                if (style.preview != null) {
                    holder.imageView.setImageBitmap(style.preview);
                } else {
                    holder.imageView.setImageResource(R.drawable.defult_album);
                }
            } else {
                ImageLoaderManager.getInstance().displayResource(style.thumbnail, holder.imageView,
                        R.drawable.defult_album);
            }

            if (TextUtils.isEmpty(style.localpath)) {
                // Binding fills in a default zip path on the model itself, so the click listener
                // and downloadStyle later see this value. For example, id 7 gives LOCKER_DIR +
                // "7.zip".
                style.localpath = MagicFingerResources.LOCKER_DIR + style.id + ".zip";
            }

            // For the selected style, the in-use label needs only a path match. Any other style
            // also needs its zip to exist on disk.
            if (style.id == selectedId) {
                if (style.localpath.equalsIgnoreCase(inUsePath)) {
                    holder.chooseLabel.setText(context.getResources().getText(R.string.locker_style_in_use));
                } else {
                    holder.chooseLabel.setText(context.getResources().getText(R.string.locker_style_preview));
                }
            } else {
                File file = new File(style.localpath);
                if (style.localpath.equalsIgnoreCase(inUsePath) && file.exists()) {
                    holder.chooseLabel.setText(context.getResources().getText(R.string.locker_style_in_use));
                } else {
                    holder.chooseLabel.setText(context.getResources().getText(R.string.locker_style_preview));
                }
            }

            // The image and the label share one listener, so either tap behaves the same.
            LockerClickListener clickListener = new LockerClickListener(holder, style);
            holder.imageView.setOnClickListener(clickListener);
            holder.chooseLabel.setOnClickListener(clickListener);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LockerStyleViewHolder)holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    private class LockerClickListener implements View.OnClickListener {

        private LockerStyleViewHolder holder;
        private LockerStyleInfo style;

        public LockerClickListener(LockerStyleViewHolder holder, LockerStyleInfo style) {
            this.holder = holder;
            this.style = style;
        }

        @Override public void onClick(View view) {
            // The selected style sends its path straight away, without checking the file.
            if (style.id == selectedId) {
                handler.obtainMessage(32, style.localpath)
                        .sendToTarget();
            } else {
                File file = new File(style.localpath);
                // A local zip is used as is when no checksum is known, or when its MD5 matches
                // case-insensitively.
                if (file.isFile() && file.exists()) {
                    if (!TextUtils.isEmpty(style.md5)) {
                        String md5 = Md5Utils.getFileMd5(file);
                        if (style.md5.equalsIgnoreCase(md5)){
                            handler.obtainMessage(32,
                                    style.localpath).sendToTarget();
                        } else {
                            // checksum mismatch: drop the file and download it again
                            file.delete();
                            downloadStyle(holder, style);
                        }
                    } else {
                        handler.obtainMessage(32, style.localpath)
                                .sendToTarget();
                    }
                } else {
                    downloadStyle(holder, style);
                }
            }
        }
    }

    /**
     * Does nothing, apart from logging, when the holder is null or the style has no download link.
     * Otherwise it announces the start with message 48 and queues the task under the style id as a
     * string.
     */
    private void downloadStyle(final LockerStyleViewHolder viewHolder, LockerStyleInfo style) {
        if (viewHolder == null) {
            Log.e(TAG, " ******** viewHolder is null !");
            return;
        }

        if (TextUtils.isEmpty(style.link)) {
            Log.e(TAG, " ******** style url is null !");
            return;
        }

        String fileName = style.id + ".zip";
        // The save location is LOCKER_DIR plus "<id>.zip", built here with the File(parent, child)
        // constructor.
        File file = new File(MagicFingerResources.LOCKER_DIR, fileName);
        // notify the handler that the download starts

        handler.obtainMessage(48, style.localpath).sendToTarget();
        DownloadTask request = new DownloadTask();
        request.setUrl(style.link);
        request.setId(String.valueOf(style.id));
        request.setSourceUrl(style.link);
        request.setSavePath(file.getAbsolutePath());
        ImageLoaderHolder.getInstance(context).getImageLoader()
                .addTask(request, createDownloadListener());
    }

    /**
     * Each download gets its own callback. An error sends message 50 with no payload; completion
     * sends message 32 with the task's save path rather than style.localpath.
     */
    private DownloadCallback createDownloadListener() {
        return new DownloadCallback() {
            @Override
            public void onError(DownloadTask request) {
                super.onError(request);
                handler.obtainMessage(50).sendToTarget();
            }

            @Override public void onComplete(DownloadTask request) {
                handler.obtainMessage(32, request.getSavePath())
                        .sendToTarget();
            }

            @Override
            public void onProgress(DownloadTask request, long downloadSize, long fileSize) {
                super.onProgress(request, downloadSize, fileSize);
            }

            @Override
            public void onStart(DownloadTask request) {
                super.onStart(request);
            }
        };
    }
}
