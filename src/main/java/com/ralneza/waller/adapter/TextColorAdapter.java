/*
 * Shows a palette of colors as swatches with a check mark on the chosen one. Tapping a swatch
 * moves the mark and posts messageWhat to the handler with the color in arg1 and the position in
 * arg2. select moves the mark without posting. Holders are kept in creation order so that select
 * can look them up.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralneza.waller.R;

import java.util.ArrayList;

public class TextColorAdapter extends BaseAdapter {

    /**
     * Filled in the order views are first created, so an index matches a position only when views
     * are made in position order.
     */
    private ArrayList<ColorHolder> holders = new ArrayList<>();

    private int[] colors;
    private ColorHolder selectedHolder;
    private Context context;
    private Handler handler;
    private int messageWhat;

    public TextColorAdapter(Context context, int[] colors, Handler handler,
                            int messageWhat) {
        this.context = context;
        this.colors = colors;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int pos) {
        return colors[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        int color = (Integer) getItem(pos);
        ColorHolder holder = null;
        if (view == null) {
            holder = new ColorHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_text_color, null);
            holder.colorView = (ImageView) view.findViewById(R.id.text_color_select);
            holder.markView = (ImageView) view.findViewById(R.id.color_select_mark);

            // Position 0 uses the pressed hook drawable and every other position the normal one.
            if (pos == 0) {
                holder.markView.setBackgroundResource(R.drawable.hook_pressed);
            } else {
                holder.markView.setBackgroundResource(R.drawable.hook_normal);
            }

            // Position 1 starts as the selected color: its mark shows and it becomes
            // selectedHolder when its view is first created.
            if (pos == 1) {
                holder.markView.setVisibility(View.VISIBLE);
                selectedHolder = holder;
            }

            holders.add(holder);
            view.setTag(holder);
        } else {
            holder = (ColorHolder) view.getTag();
        }
        // Index and listener are refreshed on every bind because a recycled holder may now stand
        // for another position.
        holder.index = pos;
        holder.colorView.setBackgroundColor(color);

        holder.colorView.setOnClickListener(new ColorClickListener(color, holder, pos));

        return view;
    }

    private class ColorHolder {

        private ImageView colorView;
        private ImageView markView;
        private int index;
    }

    private class ColorClickListener implements View.OnClickListener {

        private int color;
        private ColorHolder holder;

        private ColorClickListener(int color, ColorHolder holder, int position) {
            this.color = color;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (selectedHolder != null) {
                selectedHolder.markView.setVisibility(View.GONE);
            }

            holder.markView.setVisibility(View.VISIBLE);

            /**
             * 通知更新当前页面
             */
            Message message = handler.obtainMessage();
            message.what = messageWhat;
            message.arg1 = color;
            message.arg2 = holder.index;
            handler.sendMessage(message);

            // Stored after the message is sent, so the next click hides this mark.
            selectedHolder = holder;
        }

    }

    /**
     * Requires the holder for position 1 to exist, since selectedHolder is read without a check;
     * choosing the position already marked changes nothing.
     */
    public void select(int position) {
        ColorHolder holder = holders.get(position);
        if (selectedHolder.index != position) {
            selectedHolder.markView.setVisibility(View.GONE);
            holder.markView.setVisibility(View.VISIBLE);
            selectedHolder = holder;
        }
    }

}
