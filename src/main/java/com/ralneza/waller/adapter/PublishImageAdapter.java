/*
 * Shows the images chosen for a post as square cells, with an empty path string marking an add
 * cell. Type 0 treats paths as local files and opens the multi-image picker from the add cell;
 * type 1 shows a flag on each image and opens the logged-in user's works page for picking. Tapping
 * an image opens a preview of the whole list at that index, started for a result from
 * PublishActivity, with share ids added for type 1. setPaths swaps the list and redraws.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.CommunicationImageActivity;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.PublishActivity;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.multiimage.MultiImageSelectorActivity;
import com.ralneza.waller.utils.AppPreferences;

import java.util.ArrayList;

public class PublishImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    /**
     * Read only for type 1, where it goes to the preview beside the path list.
     */
    private ArrayList<String> shareIds;
    private int size;
    private int type;

    public PublishImageAdapter(Context context, ArrayList<String> paths, int size, int type) {
        this.context = context;
        this.paths = paths;
        this.size = size;
        this.type = type;
    }

    public PublishImageAdapter(Context context, ArrayList<String> paths, ArrayList<String> shareIds, int size, int type) {
        this.context = context;
        this.paths = paths;
        this.shareIds = shareIds;
        this.size = size;
        this.type = type;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    public String getPath(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, each row's id is its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (paths == null) {
            convertView = null;
        } else {
            String path = paths.get(position);
            ImageViewHolder holder = new ImageViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_publish_image, null);

                holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.work_flag);

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.albumImage.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            holder.albumImage.setLayoutParams(layoutParams);

            // The empty string is the placeholder for the add cell.
            if (path.isEmpty()) {
                holder.albumImage.setImageResource(R.drawable.publish_image_add);
                holder.flagImage.setVisibility(View.GONE);
            } else {
                if (type == 0) {
                    ImageLoaderManager.getInstance()
                            .displayResourceUncached("file://" + path, holder.albumImage, R.drawable.defult_album);
                    holder.flagImage.setVisibility(View.GONE);
                } else if (type == 1) {
                    ImageLoaderManager.getInstance()
                            .displayResourceUncached(path, holder.albumImage, R.drawable.defult_album);
                    holder.flagImage.setVisibility(View.VISIBLE);
                }
            }

            holder.albumImage.setOnClickListener(new ImageClickListener(path, position));
        }

        return convertView;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    private static class ImageViewHolder {
        private ImageView albumImage;
        private ImageView flagImage;
    }

    private class ImageClickListener implements View.OnClickListener {
        private String path;
        private int index;

        public ImageClickListener(String path, int index) {
            this.path = path;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (path.isEmpty()) {
                // Removes the first empty placeholder from the shared list before handing it on,
                // so the picker gets only real selections; no redraw is requested, so the add cell
                // stays on screen until the list is next redrawn.
                paths.remove("");

                if (type == 0) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    if (paths != null) {
                        intent.putStringArrayListExtra("default_list", paths);
                    }
                    context.startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(context, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle(); //打开详细资料
                    // The current user's profile comes from preferences, and for_publish is added
                    // to the same four extras used when opening another user's works.
                    bundle.putString("uid", AppPreferences.getUserId(context));
                    bundle.putString("nick", AppPreferences.getUserNick(context));
                    bundle.putString("avatar", AppPreferences.getAvatarUrl(context));
                    bundle.putString("sign", AppPreferences.getUserSignature(context));
                    intent.putExtras(bundle);
                    intent.putExtra("for_publish", true);
                    context.startActivity(intent);
                }
            } else {
                // Example: with ["a", "b", ""], tapping b sends index 1 with ["a", "b"], still
                // pointing at b.
                paths.remove("");
                Intent intent = new Intent(context, CommunicationImageActivity.class);
                intent.putExtra("image_index", index);
                intent.putStringArrayListExtra("image_select", paths);

                // The context must be a PublishActivity because the preview is started for a
                // result through it.
                if (type == 0) {
                    intent.putExtra("preview_type", 2);
                } else if (type == 1) {
                    intent.putStringArrayListExtra("shareid_list", shareIds);
                    intent.putExtra("preview_type", 1);
                    intent.putExtra("res_type", 1);
                }

                ((PublishActivity) context).startActivityForResult(intent, 256);
            }
        }
    }
}
