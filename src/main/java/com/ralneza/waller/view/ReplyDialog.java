/*
 * A comment input dialog pinned to the bottom of the screen at full width. The constructor
 * inflates the layout and binds a reply-to label, an input box and a send view. It also attaches a
 * watcher that keeps the input within MAX_INPUT characters. Callers set the reply target, show or
 * hide it, attach a send listener and read the typed text with getContent.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 评论回复框
 */
public class ReplyDialog extends Dialog {


    private Context context;

    private TextView whoView;
    private EditText contentEdit;
    private TextView sendView;

    public ReplyDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public ReplyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View view = View.inflate(context, getLayoutId(), null);
        initViews(view);
    }

    private int getLayoutId() {
        return R.layout.layout_reply_dialog;
    }

    /**
     * The prefix and name are parsed by Html.fromHtml, so any markup or entities inside the name
     * are rendered rather than shown literally.
     */
    public void setReplyTo(String name) {
        String replyStr = context.getResources().getString(R.string.comment_reply_text) + "@";
        whoView.setText(Html.fromHtml(replyStr + name));
    }

    /**
     * This resource overload sets the joined string as plain text, with no HTML parsing.
     */
    public void setReplyTo(int resId) {
        String replyStr = context.getResources().getString(R.string.comment_reply_text) + "@";
        String name = context.getResources().getString(resId);
        whoView.setText(replyStr + name);

    }

    public void setContent(String content) {
        contentEdit.setText(content);
    }

    public void setContent(int resId) {
        contentEdit.setText(resId);
    }

    /**
     * Returns the text untrimmed, unlike the other dialogs' getters, so whitespace-only input
     * comes back as is.
     */
    public String getContent() {
        return contentEdit.getText().toString();

    }

    public void showWho() {
        whoView.setVisibility(View.VISIBLE);
    }

    public void hideWho() {
        whoView.setVisibility(View.GONE);
    }

    // 输入长度限制在140字以内
    private int MAX_INPUT = 140;
    private TextWatcher textWatcher = new TextWatcher() {
        // Set in onTextChanged, which runs before afterTextChanged for the same edit, so the check
        // below sees the length after the edit.
        private int textLength = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Holds the total length of the text after this edit.
            textLength = s.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        int selectionEnd = 0;

        @Override
        public void afterTextChanged(Editable s) {
            // E.g. pasting 150 characters into an empty box gives 150, so the 10 characters before
            // the cursor are deleted. That delete re-enters the watcher at 140, so it does not
            // repeat.
            if (textLength > MAX_INPUT) {
                selectionEnd = contentEdit.getSelectionEnd();
                int excess = textLength - MAX_INPUT;
                // If the cursor sits before the excess count, the tail from MAX_INPUT to the end
                // is cut instead of the text before the cursor. For example, a cursor at 5 with 10
                // extra characters cuts the tail.
                if (selectionEnd >= excess) {
                    s.delete(selectionEnd - excess, selectionEnd);
                } else {
                    s.delete(MAX_INPUT, textLength);
                }
            }
        }
    };


    /**
     * Exposes the EditText directly; edits made through it still pass through the length watcher.
     */
    public EditText getInputEdit() {
        return contentEdit;
    }

    public void setSendListener(View.OnClickListener listener) {
        sendView.setOnClickListener(listener);
    }

    private void initViews(View view) {
        whoView = (TextView) view.findViewById(R.id.dialog_reply_who);
        contentEdit = (EditText) view.findViewById(R.id.dialog_reply_content);
        sendView = (TextView) view.findViewById(R.id.dialog_reply_send);
        contentEdit.addTextChangedListener(textWatcher);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenSize(context).x;
        getWindow().setAttributes(params);
        // Gravity BOTTOM pins the window to the bottom edge of the screen, and the width set above
        // is the full, unscaled screen width.
        window.setGravity(Gravity.BOTTOM);
    }

}
