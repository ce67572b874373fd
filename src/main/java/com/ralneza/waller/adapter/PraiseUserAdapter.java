/*
 * Shows one avatar row per PraiseUserImageInfo of the list it is given, reusing row views through
 * a holder kept in the view tag. Each bind loads the avatar, with the visitor drawable as
 * placeholder, and attaches a listener that holds that row's user. On a tap the listener starts
 * OnlineUserWorksActivity with the user's uid, nick, avatar and sign as extras.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.bean.PraiseUserImageInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 点赞用户头像: avatars of the users who praised a wallpaper. A tap opens that user's works.
 */
public class PraiseUserAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PraiseUserImageInfo> users;

    /**
     * users may be null; the adapter then reports no rows.
     */
    public PraiseUserAdapter(Context context, ArrayList<PraiseUserImageInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int pos) {
        // Like getCount, this guards only a null list; a pos out of range still throws.
        return users == null ? null : users.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        PraiseUserHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_user_image, null);
            holder = new PraiseUserHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.userimage_layout);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.item_like_userimage);
            view.setTag(holder);
        } else {
            holder = (PraiseUserHolder) view.getTag();
        }
        // users is not null here, because getCount returns 0 for a null list and then no row is
        // requested.
        PraiseUserImageInfo user = users.get(pos);
        ImageLoaderManager.getInstance().displayResource(user.avatar, holder.avatar, R.drawable.visitor);
        // A new listener per bind keeps a recycled row from opening the user it showed earlier.
        holder.container.setOnClickListener(new UserClickListener(user));
        return view;
    }

    private static class PraiseUserHolder {
        private RelativeLayout container;
        private RoundedImageView avatar;
    }

    private class UserClickListener implements View.OnClickListener {
        private PraiseUserImageInfo user;

        UserClickListener(PraiseUserImageInfo user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // The four extras use the keys uid, nick, avatar and sign; Bundle.putString takes a
            // null value as it is.
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.uid);
            bundle.putString("nick", user.nick);
            bundle.putString("avatar", user.avatar);
            bundle.putString("sign", user.sign);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
