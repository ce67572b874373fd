/*
 * A checkable list item that shows a background image, a checkbox and two overlay icons. Checking
 * it ticks the checkbox, shows the icons and posts a message to the owner's Handler. The message
 * carries the configured what code and the item's position in arg1. Unchecking only hides the
 * icons. setSelectPostion must run before checking, because the message reads the position at that
 * moment.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.image.ImageLoaderManager;

public class ZoneBgListView extends LinearLayout implements Checkable {

    private ImageView cover;
    private CheckBox checkBox;
    /**
     * Stays 0 until setSelectPostion is called, and that is the value sent in arg1.
     */
    private int selectPosition = 0;
    private ImageView overflowIcon;
    private ImageView tipIcon;
    /**
     * Set only by the (Context, Handler, int) constructor. With the other constructors it stays
     * null and setChecked(true) throws NullPointerException.
     */
    private Handler handler;
    private int messageWhat;


    public ZoneBgListView(Context context) {
        super(context);
        initViews(context);
    }

    public ZoneBgListView(Context context, Handler handler, int type) {
        super(context);
        this.handler=handler;
        this.messageWhat = type;
        initViews(context);
    }

    public ZoneBgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ZoneBgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated children are added to this layout and v is this
        // view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_bg_image, this, true);
        cover = (ImageView) v.findViewById(R.id.item_bg_image);
        overflowIcon = (ImageView) v.findViewById(R.id.item_bg_overflow);
        tipIcon = (ImageView) v.findViewById(R.id.item_bg_tip);
        checkBox = (CheckBox) v.findViewById(R.id.bg_checkbox);
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
        if (isChecked){
            showOverlay();
            // obtainMessage takes a Message with what set to messageWhat; arg1 carries the stored
            // position.
            Message msgShowLife = handler.obtainMessage(messageWhat);
            msgShowLife.arg1 = selectPosition;
            handler.sendMessage(msgShowLife);
        }else{
            hideOverlay();
        }

    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        // Flips only the checkbox, with no overlay change and no message, unlike setChecked.
        checkBox.toggle();
    }

    public void setSelectPostion(int selectPostion) {
        this.selectPosition = selectPostion;
    }


    /**
     * banner_default is the placeholder resource passed to the image loader for the cover view.
     */
    public void setBgImage(String path) {
        ImageLoaderManager.getInstance().displayResource(path,cover
                ,R.drawable.banner_default);
    }

    public void showOverlay() {
        overflowIcon.setVisibility(VISIBLE);
        tipIcon.setVisibility(VISIBLE);
    }

    public void hideOverlay() {
        overflowIcon.setVisibility(GONE);
        tipIcon.setVisibility(GONE);

    }
}
