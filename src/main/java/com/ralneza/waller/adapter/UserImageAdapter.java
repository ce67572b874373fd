/*
 * Shows buyer avatars loaded from URLs, with a fallback drawable, and opens the buyers screen for
 * the shop on any tap. Every avatar passes the same shop id, so each item leads to the same page.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.BuyUsersActivity;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 用户头像显示
 */
public class UserImageAdapter extends BaseAdapter {
    private Context context;
    private int shopId;

    private ArrayList<String> urls = null;

    public UserImageAdapter(Context context, ArrayList<String> urls, int shopId) {
        this.context = context;
        this.urls = urls;
        this.shopId = shopId;
    }


    @Override
    public int getCount() {
        // A null list gives zero items.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int pos) {
        return getUrl(pos);
    }

    public String getUrl(int pos) {
        return urls == null ? null : urls.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Returns null when there are no URLs; otherwise a recycled view keeps its holder, and only
     * the image and listener are set again.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View v = null;
        if (urls == null) {
            return v;
        }else {
            String url = urls.get(pos);
            // A holder is built on every call but is replaced by the tagged one when a recycled
            // view is passed in.
            UserImageHolder holder = new UserImageHolder();
            if (view == null) {
                v = View.inflate(context, R.layout.item_user_image, null);
                holder.container = (RelativeLayout) v.findViewById(R.id.userimage_layout);
                holder.avatar = (RoundedImageView) v.findViewById(R.id.item_like_userimage);
                v.setTag(holder);
            } else {
                v = view;
                holder = (UserImageHolder) v.getTag();
            }
            ImageLoaderManager.getInstance().displayResource(url, holder.avatar, R.drawable.visitor);
            // A new listener per bind; it carries no position, only the adapter's shop id.
            holder.container.setOnClickListener(new BuyUsersClickListener());
            return v;
        }
    }

    private static class UserImageHolder {
        private RelativeLayout container;
        private RoundedImageView avatar;
    }

    private class BuyUsersClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //用户点击头像，跳转到相应页面
            Intent intent = new Intent(UserImageAdapter.this.context, BuyUsersActivity.class);
            // The shop id is passed as the int extra named shopid.
            intent.putExtra("shopid", UserImageAdapter.this.shopId);
            UserImageAdapter.this.context.startActivity(intent);
        }
    }
}
