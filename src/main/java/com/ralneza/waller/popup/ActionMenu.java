/*
 * Popup menu with a praise toggle and a reply action. The constructor builds the two ActionItems,
 * a horizontal layout and a focusable popup, then calls update() to render them. Callers change
 * the items through getActionItems() and call update() to show the change. Any click closes the
 * popup, then reports the item and its index. show() measures the content and places it next to
 * the anchor.
 */
package com.ralneza.waller.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.ActionItem;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 动态的操作菜单：点赞（或取消赞）和评论两项，弹出在按钮左侧。
 * Item 0 is the praise toggle, whose title the callers rewrite before update(); item 1 is reply.
 */
public class ActionMenu {

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout contentLayout;
    /**
     * getActionItems() hands out this very list, so changes made through it show after the next
     * update().
     */
    private ArrayList<ActionItem> actionItems = new ArrayList<>();
    private ActionListener actionListener;

    public interface ActionListener {
        void onActionSelected(ActionItem item, int position);
    }

    public ActionMenu(Context context) {
        this.context = context;
        // Only the praise item gets an icon. The comment item has a title only, so update() draws
        // no drawable for it.
        actionItems.add(new ActionItem(context, R.string.communication_praise_add, R.drawable.like_normal));
        actionItems.add(new ActionItem(context.getString(R.string.communication_comment)));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setBackgroundColor(Color.parseColor("#4C5154"));

        // The fourth argument makes the popup focusable. Together with the background drawable set
        // below, this lets outside touches and back dismiss it.
        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The item views must exist before the first show(), because show() measures
        // contentLayout.
        update();
    }

    public ArrayList<ActionItem> getActionItems() {
        return actionItems;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Rebuilds the item views from the current titles and icons.
     */
    public void update() {
        // Old views are removed so that repeated calls do not duplicate items.
        contentLayout.removeAllViews();
        // The padding is 12dp sideways and half of that vertically, with a third as the icon gap.
        // At 3x density, padding is 36px, the vertical padding 18px and the gap 12px.
        int padding = ScreenUtils.dpToPx(context.getResources(), 12);
        for (int i = 0; i < actionItems.size(); i++) {
            final ActionItem item = actionItems.get(i);
            // A final copy is captured by the click listener, so each view reports the index it
            // had when built.
            final int position = i;
            TextView itemView = new TextView(context);
            itemView.setText(item.mTitle);
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(14);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding / 2, padding, padding / 2);
            if (item.mDrawable != null) {
                // Drawables set with setCompoundDrawables need bounds, or they are not drawn.
                item.mDrawable.setBounds(0, 0, item.mDrawable.getMinimumWidth(), item.mDrawable.getMinimumHeight());
                itemView.setCompoundDrawables(item.mDrawable, null, null, null);
                itemView.setCompoundDrawablePadding(padding / 3);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes on any item click before the listener runs. With no
                    // listener set, a click only closes it.
                    popupWindow.dismiss();
                    if (actionListener != null) {
                        actionListener.onActionSelected(item, position);
                    }
                }
            });
            contentLayout.addView(itemView);
        }
        // Only a showing popup is refreshed here; otherwise the next show() measures the new
        // content.
        if (popupWindow.isShowing()) {
            popupWindow.update();
        }
    }

    /**
     * Shows the menu to the left of the anchor, vertically centred on it.
     */
    public void show(View anchor) {
        // UNSPECIFIED lets the layout report its natural size before it is attached.
        contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentLayout.getMeasuredWidth();
        int height = contentLayout.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at x=500, y=800 with height 60 and a 300x40 menu gives x=200 and
        // y=810. The menu's right edge meets the anchor's left edge and is centred vertically on
        // it. Nothing clamps the position to the screen.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width,
                location[1] + (anchor.getHeight() - height) / 2);
    }
}
