/*
 * A confirmation dialog with a title, a description, and cancel and OK buttons. The constructor
 * does all the setup: it inflates the layout, keeps its four views in fields and sizes the window
 * to 80% of the screen width. Callers then fill in the texts and click listeners through the
 * setters before showing it.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 添加好友提示框
 */
public class AddFriendDialog extends Dialog {

    private Context context;

    private TextView titleView;
    private TextView descView;
    private Button cancelButton;
    private Button okButton;

    public AddFriendDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    /**
     * Views are bound here, not in onCreate, so every setter works right after construction and
     * before show().
     */
    public AddFriendDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View view = View.inflate(context, getLayoutId(), null);
        initViews(view);
    }

    private int getLayoutId() {
        return R.layout.layout_add_friend_dialog;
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
     * Returns the shown description with leading and trailing whitespace trimmed.
     */
    public String getDesc() {
        return descView.getText().toString().trim();
    }

    /**
     * Writes the same description view as setDesc, so both names change one TextView.
     */
    public void setDescription(String title) {
        descView.setText(title);
    }

    public void setDescription(int resId) {
        descView.setText(resId);
    }

    /**
     * An empty or null label keeps the layout's existing button text, but the listener is replaced
     * on every call.
     */
    public void setPositiveButton(String okTxt, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(okTxt)) {
            okButton.setText(okTxt);
        }
        okButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String cancelTxt, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(cancelTxt)) {
            cancelButton.setText(cancelTxt);
        }
        cancelButton.setOnClickListener(listener);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        descView = (TextView) view.findViewById(R.id.desc);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        okButton = (Button) view.findViewById(R.id.ok);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 80% of the screen's x size, truncated to an int; a 1080-wide screen gives
        // 864.
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
    }

}
