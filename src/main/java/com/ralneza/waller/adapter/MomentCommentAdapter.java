/*
 * Lists moment comments, each showing the poster's avatar, HTML-formatted nickname, text, time and
 * an image loaded through the shared image loader. getView reuses recycled rows through a tagged
 * holder. It attaches a fresh click listener that opens the comment detail screen for that
 * comment's moment.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.MomentCommentDetailActivity;
import com.ralneza.waller.bean.MomentCommentInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.view.RoundedImageView;

import java.util.ArrayList;

public class MomentCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MomentCommentInfo> comments = null;
	
	public MomentCommentAdapter(Context context, ArrayList<MomentCommentInfo> infos) {	
		this.context = context;
		this.comments = infos;		
	}
	
	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	/**
	 * Returns null when no list was given; a position out of range still throws from the list.
	 */
	public MomentCommentInfo getComment(int position) {
		return comments == null ? null : comments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount reports 0 for a null list, so rows are normally not requested in that case.
		if (comments == null) return null;
		MomentCommentInfo info = comments.get(position);
		// This new holder is only used for a freshly inflated row; a recycled row swaps it for the
		// one stored in its tag.
		CommentViewHolder holder = new CommentViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_moment_comment_info, null);
			holder.itemLayout = convertView.findViewById(R.id.comment_info_items_layout);			
			holder.avatar = (RoundedImageView)convertView.findViewById(R.id.comment_info_userimage);
			holder.nickname = (TextView)convertView.findViewById(R.id.comment_info_username);
			holder.content = (TextView)convertView.findViewById(R.id.comment_info_content);
			holder.time = (TextView)convertView.findViewById(R.id.comment_info_time);
			holder.image = (ImageView)convertView.findViewById(R.id.comment_info_image);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder)convertView.getTag();
		}
		
		// Falls back to the visitor drawable when there is no avatar to show.
		ImageLoaderManager.getInstance().displayResource(info.getPostAvatar(), holder.avatar, R.drawable.visitor);
		// The nickname is parsed as HTML, so markup in it is rendered rather than shown as text.
		holder.nickname.setText(Html.fromHtml(info.getPostNick()));
		holder.content.setText(info.getContent());
		holder.time.setText(info.getTime());
		ImageLoaderManager.getInstance().displayResource(info.getImageurl(), holder.image, R.drawable.defult_album);
		
		// Each bind replaces the row's listener, so a recycled row opens the comment it currently
		// shows.
		holder.itemLayout.setOnClickListener(new CommentClickListener(info));
		
		return convertView;
	}	
	
	private static class CommentViewHolder {
		private View itemLayout;		
		private RoundedImageView avatar;
		private TextView nickname;
		private TextView content;
		private TextView time;
		private ImageView image;
	}
	
	private class CommentClickListener implements View.OnClickListener {
		private MomentCommentInfo comment;
		
		public CommentClickListener(MomentCommentInfo comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			// Only the moment id is passed, and delete_show is set to false for the detail screen.
			Intent intent = new Intent(context,MomentCommentDetailActivity.class);
			intent.putExtra("momentid", comment.getMomentsid());
			intent.putExtra("delete_show", false);			
			context.startActivity(intent);			
		}		
	}

}
