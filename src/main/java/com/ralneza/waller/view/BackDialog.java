/*
 * A two-button prompt dialog with a title line and a content text. The constructor inflates the
 * layout, looks up the views, adjusts spacing in code and sets the window to 80% of the screen
 * width. Callers set the texts and the two button listeners afterwards.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 返回提示框
 */
public class BackDialog extends Dialog {
    public View contentView;
    private Context context;

    private TextView titleView;
    private TextView contentView2;
    private TextView negativeButton;
    private TextView positiveButton;

    public BackDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public BackDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View view = View.inflate(context, getLayoutId(), null);
        initViews(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private int getLayoutId() {
        return R.layout.layout_back_dialog;
    }

    /**
     * titleView holds the last view initViews looked up for it, the one with id saveAc_et, so the
     * title text goes there.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setContent(String title) {
        contentView2.setText(title);
    }

    public void setContent(int resId) {
        contentView2.setText(resId);
    }

    /**
     * Making the view focusable in touch mode first lets requestFocus take effect while the user
     * is working by touch.
     */
    public void focusContent() {
        contentView2.setFocusable(true);
        contentView2.setFocusableInTouchMode(true);
        contentView2.requestFocus();
    }

    /**
     * Returns the content text trimmed of surrounding whitespace.
     */
    public String getContent() {

        return contentView2.getText().toString().trim();
    }

    /**
     * The text is applied even when empty or null, so it always replaces the layout's label,
     * unlike the add-friend dialog.
     */
    public void setPositiveButton(String cancelTxt, View.OnClickListener listener) {
        positiveButton.setText(cancelTxt);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String cancelTxt, View.OnClickListener listener) {
        negativeButton.setText(cancelTxt);
        negativeButton.setOnClickListener(listener);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);
        titleView = (TextView) view.findViewById(R.id.saveAc_et);

        contentView2 = (TextView) view.findViewById(R.id.saveAc_content);

        // The padding here and the top margin below are raw pixel values, not scaled for screen
        // density.
        titleView.setPadding(15, 30, 15, 15);
        // The cast requires the content view's parent in the layout to be a RelativeLayout, or it
        // throws ClassCastException. Setting the params back is what applies the changed margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView2.getLayoutParams();
        params.topMargin = 20;
        contentView2.setLayoutParams(params);
        negativeButton = (TextView) view.findViewById(R.id.saveAc_cancel);
        positiveButton = (TextView) view.findViewById(R.id.saveAc_sure);
        setContentView(view);
        WindowManager.LayoutParams params2 = getWindow().getAttributes();
        params2.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params2);
    }

}
