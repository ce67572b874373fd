/*
 * A single-button notice dialog with a title and a description. The constructor inflates and binds
 * it and sizes it to 80% of the screen width. Callers set its texts and the OK listener before
 * showing it.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 提示关注微信公众号框
 */
public class FollowWeixinDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView descView;
    private TextView okButton;
    public FollowWeixinDialog(Context context) {
        this(context, R.style.my_dialog);
    }
    /**
     * All views are bound here, so the setters can be called as soon as the object exists.
     */
    public FollowWeixinDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View v = View.inflate(context, getLayoutId(), null);
        initViews(v);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private int getLayoutId() {
        return R.layout.layout_followweixin_dialog;
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }
    public void setDesc(String title) {
        descView.setText(title);
    }
    public void setDesc(int resId) {
        descView.setText(resId);
    }
    /**
     * Returns the description text trimmed of surrounding whitespace.
     */
    public String getDesc() {
        return descView.getText().toString().trim();
    }
    /**
     * Alias of setDesc; both write the same description view.
     */
    public void setDescription(String title) {
        descView.setText(title);
    }
    public void setDescription(int resId) {
        descView.setText(resId);
    }
    /**
     * There is only an OK button. An empty or null label keeps the layout's text, while the
     * listener is still replaced.
     */
    public void setPositiveButton(String okTxt, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(okTxt)) {
            okButton.setText(okTxt);
        }
        okButton.setOnClickListener(listener);
    }
    private void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title);
        descView = (TextView) v.findViewById(R.id.desc);
        okButton = (TextView) v.findViewById(R.id.ok);
        setContentView(v);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The screen size is read once, at construction; a 720-wide screen gives a width of 576.
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
    }
}
