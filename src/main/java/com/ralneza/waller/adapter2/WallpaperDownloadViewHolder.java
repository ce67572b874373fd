/*
 * Keeps the image and download progress bar of one wallpaper download row, found once by id so an
 * adapter can update them on each bind without searching the layout.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralneza.waller.R;

public class WallpaperDownloadViewHolder extends RecyclerView.ViewHolder{

    public WallpaperDownloadViewHolder(View v) {
        super(v);
        image = (ImageView) v.findViewById(R.id.iv);
        downloadProgress = (ProgressBar) v.findViewById(R.id.pb_download);
        root = v;
    }

    public ImageView image;
    public ProgressBar downloadProgress;
    public View root;
}
