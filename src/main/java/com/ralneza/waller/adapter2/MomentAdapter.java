/*
 * Shows a user's shared moments as RecyclerView rows with the day, the month, the first image, an
 * image count and the text. bindHolder takes the date parts from fixed offsets of sharetime and
 * shows or hides the image, the work flag and the count from how many urls a moment has. A tap
 * opens MomentCommentDetailActivity for a result through OtherUserMomentsActivity, so the
 * adapter's context must be that activity or the cast fails.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.MomentCommentDetailActivity;
import com.ralneza.waller.activity.OtherUserMomentsActivity;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.ArrayList;

public class MomentAdapter extends RecyclerView.Adapter {

    private ArrayList<CommunicationInfo> items;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MomentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MomentAdapter(Context context, ArrayList<CommunicationInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public CommunicationInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MomentViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(parent.getContext(), R.layout.item_other_moment, null);
        MomentViewHolder viewHolder = new MomentViewHolder(convertView);
        return viewHolder;
    }

    public void bindHolder(MomentViewHolder holder, int position) {
        CommunicationInfo info = getItem(position);
        // sharetime must be at least 10 characters in a yyyy-MM-dd prefix layout: indices 8 to 10
        // give dd and 5 to 7 give MM. A shorter value throws StringIndexOutOfBoundsException.
        String day = info.sharetime.substring(8, 10);
        String month = info.sharetime.substring(5, 7);
        // An empty string stands for "no image"; the check below depends on it.
        String imageUrl = "";
        int imageNumber = 0;
        // Only the first url's image is displayed; the count is the number of urls.
        if (info.urls != null && !info.urls.isEmpty()) {
            imageUrl = info.urls.get(0).image;
            imageNumber = info.urls.size();
        }
        holder.dayText.setText(day);
        holder.monthText.setText(context.getString(R.string.publish_month, month));
        if (!imageUrl.isEmpty()) {
            // The work flag needs both an image and type 1; without an image it is hidden whatever
            // the type.
            if (info.type == 1) {
                holder.workFlag.setVisibility(View.VISIBLE);
            } else {
                holder.workFlag.setVisibility(View.GONE);
            }
            holder.image.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayResource(imageUrl, holder.image, R.drawable.defult_album);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.workFlag.setVisibility(View.GONE);
        }

        holder.infoText.setText(info.content);
        // The count label appears only for two or more images, for example 3 urls gives the label
        // with 3, while 0 or 1 hides it.
        if (imageNumber != 0 && imageNumber != 1) {
            holder.imageNumber.setVisibility(View.VISIBLE);
            holder.imageNumber.setText(context.getString(R.string.publish_image_number, imageNumber));
        } else {
            holder.imageNumber.setVisibility(View.GONE);
        }
        // The position is captured at bind time and later sent to the detail activity.
        holder.body.setOnClickListener(new MomentClickListener(info, position));
    }

    public void removeItem(int position) {
        // Only changes the list; the caller must notify the RecyclerView. Listeners already bound
        // still hold their old positions.
        items.remove(position);
    }

    private class MomentClickListener implements View.OnClickListener {

        private CommunicationInfo info;
        private int position;

        public MomentClickListener(CommunicationInfo momentInfo, int position) {
            this.info = momentInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MomentCommentDetailActivity.class);
            // The detail screen gets the moment's shareid, and the position lets its result point
            // back to this row; request code 256 marks the reply.
            intent.putExtra("momentid", info.shareid);
            intent.putExtra("position", position);
            ((OtherUserMomentsActivity) context).startActivityForResult(intent, 256);
        }
    }
}
