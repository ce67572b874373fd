/*
 * Resolves the child views of one feed-style list row once, by resource id, and keeps them in
 * public fields so an adapter can refill a recycled row without searching the view tree again. It
 * also gives each row its own ActionMenu, built from the row's context.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.popup.ActionMenu;
import com.ralneza.waller.view.ExpandGridView;
import com.ralneza.waller.view.ExpandListView;
import com.ralneza.waller.view.PraiseListView;

public class CommunicationViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView userImage;
    public TextView userName;
    public ImageView qqIcon;
    public ImageView wechatIcon;
    public TextView descView;
    public ImageView contentImage;
    public ImageView workFlag;
    public ExpandGridView imagesGrid;
    public TextView timeView;
    public ExpandListView commentList;
    public ImageView replyIcon;
    public LinearLayout praiseCommentLayout;
    public PraiseListView praiseList;
    public View praiseCommentLine;
    public ActionMenu helper;

    /**
     * Each lookup is cast to the widget type the layout is expected to have at that id. A
     * different widget type there fails with ClassCastException when the holder is created, and a
     * missing id leaves the field null.
     */
    public CommunicationViewHolder(View rootView){
        super(rootView);

        this.userImage = (ImageView) rootView.findViewById(R.id.communication_info_user_image);
        this.userName = (TextView) rootView.findViewById(R.id.communication_info_user_name);
        this.qqIcon = (ImageView) rootView.findViewById(R.id.communication_info_user_qq);

        this.wechatIcon = (ImageView) rootView.findViewById(R.id.communication_info_user_wechat);
        this.descView = (TextView) rootView.findViewById(R.id.communication_info_desc);
        this.contentImage = (ImageView) rootView.findViewById(R.id.communication_info_image);
        this.workFlag = (ImageView) rootView.findViewById(R.id.work_flag);
        this.imagesGrid = (ExpandGridView) rootView.findViewById(R.id.communication_info_images);
        this.timeView = (TextView) rootView.findViewById(R.id.communication_info_time);
        this.replyIcon = (ImageView) rootView.findViewById(R.id.communication_info_reply);
        this.praiseCommentLayout = (LinearLayout) rootView.findViewById(R.id.communication_praise_comment);
        this.praiseList = (PraiseListView) rootView.findViewById(R.id.communication_praise_list);
        this.praiseCommentLine = rootView.findViewById(R.id.praise_comment_line);
        this.commentList = (ExpandListView) rootView.findViewById(R.id.communication_info_comments);
        // A new ActionMenu is built for every holder, so each row keeps its own menu instance for
        // as long as the holder lives.
        this.helper = new ActionMenu(rootView.getContext());

        this.rootView = rootView;
    }
}
