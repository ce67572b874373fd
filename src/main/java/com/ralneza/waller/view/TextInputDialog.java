/*
 * Inflates dialog_text_input once in the constructor and sizes the window to 80% of the screen's x
 * size. All behaviour is left to the caller, which sets the title, the button texts and their
 * listeners, then reads the name and the gallery box.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 保存作品命名框: a title, a name field, a "save to gallery too" box and two buttons.
 */
public class TextInputDialog extends Dialog {

    /**
     * Kept only so that initViews can ask ScreenUtils for the screen size.
     */
    private Context context;
    private TextView titleView;
    private EditText nameInput;
    private CheckBox galleryCheck;
    private TextView leftButton;
    private TextView rightButton;

    public TextInputDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public TextInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        // This must be set before initViews runs, because initViews reads it.
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_text_input, null);
        initViews(view);
    }

    public void setDialogTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * The typed name, trimmed; empty when nothing but spaces was typed.
     */
    public String getInputName() {
        // For "  my work " this returns "my work".
        return nameInput.getText().toString().trim();
    }

    public boolean isSaveToGalleryChecked() {
        return galleryCheck.isChecked();
    }

    /**
     * The dialog does not dismiss itself on a click; the listener must dismiss it if the dialog is
     * to close.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.text_input_title);
        nameInput = (EditText) view.findViewById(R.id.text_input_name);
        galleryCheck = (CheckBox) view.findViewById(R.id.text_input_gallery);
        leftButton = (TextView) view.findViewById(R.id.text_input_left);
        rightButton = (TextView) view.findViewById(R.id.text_input_right);
        setContentView(view);
        // The window's attributes are changed after setContentView; a screen 1080 wide gives a
        // dialog width of 864.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
    }
}
