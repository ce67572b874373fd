/*
 * A single-field text input dialog with confirm and cancel actions. The constructor inflates and
 * binds it and sizes it to 80% of the screen width. The input sits inside a TextInputLayout that
 * carries the hint. Callers prefill the field, set the button actions and read the trimmed text
 * back.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 用户信息输入框
 */
public class UserInfoInputDialog extends Dialog {

    private Context context;
    private TextInputLayout inputLayout;
    /**
     * Public, so callers can also read or edit the field directly, bypassing the trimming in
     * getInput.
     */
    public EditText inputView;
    private TextView confirmView;
    private TextView cancelView;

    public UserInfoInputDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public UserInfoInputDialog(Context context, int themeResId) {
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
        return R.layout.layout_input_userinfo_dialog;
    }

    /**
     * Moves the caret to the end of the new text; input must be non-null because its length is
     * read.
     */
    public void setInput(String input) {
        inputView.setText(input);
        inputView.setSelection(input.length());

    }

    /**
     * This resource overload does not move the caret.
     */
    public void setInput(int resId) {
        inputView.setText(resId);
    }

    /**
     * The hint goes on the TextInputLayout, not the EditText, so it shows as that layout's
     * floating label.
     */
    public void setHint(int resId) {
        inputLayout.setHint(context.getString(resId));
    }

    /**
     * Returns the field text with surrounding whitespace trimmed, so spaces alone give an empty
     * string.
     */
    public String getInput() {
        return inputView.getText().toString().trim();
    }

    public void setConfirmButton(String secIns, View.OnClickListener listener) {
        confirmView.setText(secIns);
        confirmView.setOnClickListener(listener);
    }

    public void setCancelButton(String triIns, View.OnClickListener listener) {
        cancelView.setText(triIns);
        cancelView.setOnClickListener(listener);
    }

    private void initViews(View view) {
        inputLayout = (TextInputLayout) view.findViewById(R.id.textinput_layout_userinfo);
        inputView = (EditText) view.findViewById(R.id.dialog_userinfo_input);
        confirmView = (TextView) view.findViewById(R.id.dialog_confirm);
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
        // Clears focus from the field once the content view and window width are in place.
        inputView.clearFocus();
    }
}
