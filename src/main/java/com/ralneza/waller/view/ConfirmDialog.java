/*
 * Builds a dialog from dialog_confirm whose window is 80% of the screen width, with a title, a
 * message and two button views that callers fill in. Several public setters are aliases for one
 * another. The three message setters write the same view, and each button has three setter names.
 * A later call therefore replaces the text and listener set by an earlier one on the same view.
 * All four views are found in the constructor, so every setter can be used right after
 * construction.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 确认对话框: a title, a message and two buttons. The left button is the negative / close one,
 * the right button the positive / setting one; the callers name them either way.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Kept only for the screen-width lookup in initViews.
     */
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;

    public ConfirmDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // The view is inflated with no parent, then handed to setContentView in initViews.
        View view = View.inflate(context, R.layout.dialog_confirm, null);
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) view.findViewById(R.id.confirm_dialog_message);
        leftButton = (TextView) view.findViewById(R.id.confirm_dialog_left);
        rightButton = (TextView) view.findViewById(R.id.confirm_dialog_right);
        setContentView(view);
        // Only the width is changed, e.g. a 1080-pixel-wide screen gives an 864-pixel dialog; the
        // height keeps the window's default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
    }

    /**
     * The window has no title bar, so the title goes into the dialog's own title view.
     */
    @Override
    public void setTitle(int titleId) {
        // Neither override calls super, so the window's own title is never set.
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setDialogTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * The message setters take only a string resource id, never raw text.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setDialogMessage(int resId) {
        messageView.setText(resId);
    }

    public void setDialogContent(int resId) {
        messageView.setText(resId);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(leftButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(leftButton, text, listener);
    }

    public void setCloseButton(String text, View.OnClickListener listener) {
        setButton(leftButton, text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(rightButton, text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(rightButton, text, listener);
    }

    public void setSettingButton(String text, View.OnClickListener listener) {
        setButton(rightButton, text, listener);
    }

    /**
     * A button click does not dismiss the dialog by itself; the listener must call dismiss if the
     * dialog should close.
     */
    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
