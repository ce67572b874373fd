/*
 * Holds the views for three kinds of wallpaper list rows, chosen by the view type passed in: two
 * ad layouts and an online wallpaper layout. Only the fields of the chosen kind are looked up and
 * the rest stay null, so code that binds a holder must read only the fields its view type sets.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.view.RoundedImageView;

public class WallpaperItemViewHolder extends RecyclerView.ViewHolder{

    /**
     * viewType must match the layout that itemView was inflated from; ids are looked up as the
     * type says, so a mismatch leaves fields null.
     */
    public WallpaperItemViewHolder(View itemView, int viewType) {
        super(itemView);
        // 7: native ad item, 8: download ad item, otherwise an online wallpaper item
        if (viewType == 7){
            layout = (RelativeLayout) itemView.findViewById(R.id.gdt_ad_layout);
            logo = (ImageView) itemView.findViewById(R.id.img_logo);
            poster = (ImageView) itemView.findViewById(R.id.img_poster);
            name = (TextView) itemView.findViewById(R.id.text_name);
            description = (TextView) itemView.findViewById(R.id.text_desc);
            downloadButton = (Button) itemView.findViewById(R.id.btn_download);
        } else if (viewType == 8){
            layout = (RelativeLayout) itemView.findViewById(R.id.xf_ad_layout);
            logo = (ImageView) itemView.findViewById(R.id.img_logo);
            name = (TextView) itemView.findViewById(R.id.text_name);
            description = (TextView) itemView.findViewById(R.id.text_desc);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.xfad_download_progress);
        } else{
            layout = (RelativeLayout) itemView.findViewById(R.id.online_wallpaper_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.online_wp_thumnial);
            userImage = (RoundedImageView) itemView.findViewById(R.id.online_wp_userimage);
            username = (TextView) itemView.findViewById(R.id.online_wp_username);
            userFilter = (ImageView) itemView.findViewById(R.id.online_wp_user_filter);
            likeFlag = (ImageView) itemView.findViewById(R.id.online_wp_like_flag);
            likeCount = (TextSwitcher) itemView.findViewById(R.id.online_wp_like_count);
            friendSeeFlag = (ImageView) itemView.findViewById(R.id.online_wp_friendsee);
            menu = (ImageView) itemView.findViewById(R.id.online_wpitem_menu);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            selectMark = (ImageView) itemView.findViewById(R.id.select_mark);
        }
        // root is set for every type, so it is the one view always available.
        root = itemView;
    }

    public RoundedImageView userImage;
    public TextView username;
    public ImageView userFilter;
    public ImageView likeFlag;
    public TextSwitcher likeCount;
    public ImageView thumbnail;
    public ImageView menu;
    public ImageView friendSeeFlag;
    /**
     * poster and downloadButton are set only for type 7, and downloadProgress only for type 8.
     */
    public ImageView poster;
    public TextView description;
    public ImageView logo;
    public TextView name;
    public Button downloadButton;
    public View root;
    public RelativeLayout layout;
    public ProgressBar downloadProgress;
    public ImageView selectMark;
    public ImageView videoFlag;
}
