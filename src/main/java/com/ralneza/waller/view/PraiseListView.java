/*
 * Rebuilds the whole text from the list on each notifyDataSetChanged and gives every nickname its
 * own clickable span, which carries the name's list index; a click on a span calls the listener
 * with that index.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralneza.waller.bean.FavortItem;
import com.ralneza.waller.text.ClickSpanMovementMethod;
import com.ralneza.waller.utils.ColorClickableSpan;

import java.util.ArrayList;

/**
 * One line of the nicknames of the users who praised a moment, separated by commas. Each name is
 * clickable and reports its index in the list to the OnItemClickListener.
 */
public class PraiseListView extends TextView {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private ArrayList<FavortItem> datas;
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show only after another
     * notifyDataSetChanged.
     */
    public void setDatas(ArrayList<FavortItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (datas != null) {
            // For the nicks amy and ben the text is "amy, ben", with a span over 0–3 for index 0
            // and one over 5–8 for index 1; the separators lie outside every span.
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                String nick = datas.get(i).getNick();
                if (nick == null) {
                    nick = "";
                }
                // The start is read before the append, so the span covers exactly this name.
                int start = builder.length();
                builder.append(nick);
                builder.setSpan(new NameClickableSpan(i), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
        // Clickable spans in a TextView only get touches through a movement method.
        setMovementMethod(new ClickSpanMovementMethod());
    }

    private class NameClickableSpan extends ColorClickableSpan {
        private final int position;

        NameClickableSpan(int position) {
            // The index is fixed when the text is built, so it matches the list only until the
            // list changes without a rebuild.
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }
    }
}
