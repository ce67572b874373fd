package com.ralneza.waller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralneza.waller.R;

/**
 * Row of a single-choice list (the font list of the photo editor): a title drawn in its own
 * typeface and a radio mark. When the list checks the row, the handler gets messageWhat with the
 * row's typeface in obj and its position in arg1.
 */
public class SingleChooseListView extends LinearLayout implements Checkable {

    private TextView titleView;
    private RadioButton radioButton;
    private Handler handler;
    private int messageWhat;
    private int fontPosition = 0;
    private Typeface typeface = Typeface.SANS_SERIF;

    public SingleChooseListView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Only this constructor sets the handler; rows built another way report nothing.
     */
    public SingleChooseListView(Context context, Handler handler, int messageWhat) {
        super(context);
        this.handler = handler;
        this.messageWhat = messageWhat;
        initViews(context);
    }

    public SingleChooseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_single_choose, this, true);
        titleView = (TextView) v.findViewById(R.id.single_choose_title);
        radioButton = (RadioButton) v.findViewById(R.id.single_choose_radio);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setFontPostion(int position) {
        this.fontPosition = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        titleView.setTypeface(typeface);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != radioButton.isChecked();
        radioButton.setChecked(checked);
        // Reported only when the row becomes checked, not on every layout pass that re-applies
        // the list's checked state.
        if (checked && changed && handler != null) {
            Message message = handler.obtainMessage(messageWhat);
            message.obj = typeface;
            message.arg1 = fontPosition;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
