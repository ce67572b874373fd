/*
 * Builds its content from dialog_loading once, in the constructor, and keeps the message TextView
 * so setMessage can change the text at any time after construction.
 */
package com.ralneza.waller.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralneza.waller.R;

/**
 * 加载等待框: a spinner with a short message.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        View view = View.inflate(activity, R.layout.dialog_loading, null);
        messageView = (TextView) view.findViewById(R.id.loading_dialog_message);
        setContentView(view);
    }

    /**
     * Takes a string resource id, not a literal string.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
