/*
 * Lists notifications with the sender's avatar, HTML-formatted nickname, message text and a
 * wallpaper thumbnail. getView reuses recycled rows through a tagged holder and binds a click
 * listener per row. On a click, the listener copies the notification's owner, share, thumbnail and
 * download fields into a new wallpaper record and opens the online wallpaper detail screen with
 * it.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineWpDetailActivity;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.NotificationInfo;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.view.RoundedImageView;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NotificationInfo> notifications = null;
	
	public NotificationAdapter(Context context, ArrayList<NotificationInfo> hotInfos) {
		this.context = context;
		this.notifications = hotInfos;		
	}
	
	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getNotification(position);
	}

	/**
	 * Null when no list was given; positions outside the list still throw.
	 */
	public NotificationInfo getNotification(int position) {
		return notifications == null ? null : notifications.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount returns 0 for a null list, so this guard is rarely reached.
		if (notifications == null) return null;
		NotificationInfo info = notifications.get(position);
		// Discarded in favour of the tagged holder when a row is recycled.
		NotificationViewHolder holder = new NotificationViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notification_info, null);
			holder.itemLayout = convertView.findViewById(R.id.notification_info_items_layout);			
			holder.avatar = (RoundedImageView)convertView.findViewById(R.id.notification_info_userimage);
			holder.nickname = (TextView)convertView.findViewById(R.id.notification_info_username);
			holder.message = (TextView)convertView.findViewById(R.id.notification_info_msg);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.notification_info_wp_thumnial);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder)convertView.getTag();
		}
		
		ImageLoaderManager.getInstance().displayResource(info.getAvatar(), holder.avatar, R.drawable.visitor);
		// Nickname text is rendered as HTML markup.
		holder.nickname.setText(Html.fromHtml(info.getNick()));
		holder.message.setText(info.getMsg());
		// The thumbnail falls back to a default image drawable while loading or when missing.
		ImageLoaderManager.getInstance().displayResource(info.getThumbnail(), holder.thumbnail, R.drawable.image_default1);
		
		// A new listener per bind keeps a recycled row tied to the notification it now shows.
		holder.itemLayout.setOnClickListener(new NotificationClickListener(info));
		
		return convertView;
	}	
	
	private static class NotificationViewHolder {
		private View itemLayout;		
		private RoundedImageView avatar;
		private TextView nickname;
		private TextView message;
		private ImageView thumbnail;
	}
	
	private class NotificationClickListener implements View.OnClickListener {
		private NotificationInfo notification;
		
		public NotificationClickListener(NotificationInfo notification) {
			this.notification = notification;
		}

		@Override
		public void onClick(View v) {
			openDetail();
		}
		
		/**
		 * Builds the detail arguments from the notification alone; the thumbnail URL doubles as
		 * the wallpaper's image URL.
		 */
		private void openDetail() {
			OnlineWallpaperInfo data = new OnlineWallpaperInfo();		
			data.setUid(notification.getUid());
			data.setShareid(notification.getShareid());
			data.setImageurl(notification.getThumbnail());
			data.setDownloadfile(notification.getDownloadfile());
			// Passed unchanged as the last argument of OnlineWpDetailActivity.start.
			int from = 4;
			
			// A fresh local record with fixed flag values goes along with the online data; nothing
			// here reads them back.
			LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
			localInfo.setIsdefault_name(0);
			localInfo.setIsupload(1);
			localInfo.setSync_type(5);
			
			OnlineWpDetailActivity.start(context, localInfo, data, from);
		}
	}

}
