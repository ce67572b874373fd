/*
 * Binds a list of SettingFavoriteInfo entries to RecyclerView rows. Each row shows an avatar, a
 * nickname rendered from HTML, a wallpaper name and a thumbnail. RecyclerView's create and bind
 * callbacks forward to createHolder and bindHolder, and bindHolder reads the entry at that
 * position from the adapter's list. Tapping a row opens OnlineUserWorksActivity with that entry's
 * uid, nick and avatar.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.bean.SettingFavoriteInfo;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter {

    private List<SettingFavoriteInfo> favorites;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders and returns
        // FavoriteViewHolder.
        bindHolder((FavoriteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavoriteAdapter(Context context, List<SettingFavoriteInfo> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data is set.
        return favorites == null ? 0 : favorites.size();
    }

    public SettingFavoriteInfo getItem(int position) {
        // Not null-checked: bindHolder only asks for positions below getItemCount, which is 0
        // while the list is null.
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes when rows before it are added or
        // removed.
        return position;
    }

    public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(parent.getContext(), R.layout.item_setting_favorite, null);
        FavoriteViewHolder viewHolder = new FavoriteViewHolder(convertView);
        return viewHolder;
    }

    public void bindHolder(FavoriteViewHolder holder, int position) {
        SettingFavoriteInfo favorite = getItem(position);

        ImageLoaderManager.getInstance().displayResource(favorite.avatar, holder.userImage, R.drawable.visitor);
        // nick is parsed as HTML, so markup in it is shown as styled text rather than literally.
        holder.userName.setText(Html.fromHtml(favorite.nick));
        holder.wallpaperName.setText(favorite.name);
        ImageLoaderManager.getInstance().displayResource(favorite.thumbnail, holder.thumbnail, R.drawable.image_default1);
        // A fresh listener on each bind captures this row's entry, so a recycled holder does not
        // open the user of a row it showed earlier.
        holder.layout.setOnClickListener(new FavoriteClickListener(favorite));
    }

    public void setFavorites(ArrayList<SettingFavoriteInfo> datas) {
        // Only swaps the list reference; the RecyclerView redraws once the caller sends a notify
        // call.
        this.favorites = datas;
    }


    private class FavoriteClickListener implements View.OnClickListener {

        private SettingFavoriteInfo favorite;

        private FavoriteClickListener(SettingFavoriteInfo favorite) {
            this.favorite = favorite;
        }

        @Override
        public void onClick(View view) {
            // Uses the adapter's context, so that context must be able to start an activity.
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle data = new Bundle();
            data.putString("uid", favorite.uid);
            data.putString("nick", favorite.nick);
            data.putString("avatar", favorite.avatar);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }
}
