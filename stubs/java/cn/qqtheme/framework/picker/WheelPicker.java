// Stand-in for AndroidPicker's common part: a bottom dialog with cancel/submit and one or more wheels.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class WheelPicker {

    protected final Activity activity;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int cancelTextSize;
    private int submitTextSize;
    private int textColorFocus = Color.BLACK;
    private int textColorNormal = Color.GRAY;
    private int textSize;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    /** In sp. */
    public void setCancelTextSize(int size) {
        cancelTextSize = size;
    }

    /** In sp. */
    public void setSubmitTextSize(int size) {
        submitTextSize = size;
    }

    /** The selected item's colour, then the others'. */
    public void setTextColor(int focusColor, int normalColor) {
        textColorFocus = focusColor;
        textColorNormal = normalColor;
    }

    /** In sp. */
    public void setTextSize(int size) {
        textSize = size;
    }

    /** Adds the wheels to the given row. */
    protected abstract void addWheels(LinearLayout row);

    /** Reports the current wheel values to the listener. */
    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = barButton(android.R.string.cancel, cancelTextColor, cancelTextSize);
        TextView submit = barButton(android.R.string.ok, submitTextColor, submitTextSize);
        bar.addView(cancel);
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(activity);
        addWheels(row);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView barButton(int textId, int color, int sizeSp) {
        TextView button = new TextView(activity);
        button.setText(textId);
        button.setTextColor(color);
        if (sizeSp > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** A wheel taking an equal share of the row, styled with the picker's text settings. */
    protected NumberPicker addWheel(LinearLayout row) {
        // Each wheel in this stub is the platform NumberPicker, unlike AndroidPicker, which draws
        // its wheels with its own WheelView; so below API 29 this stub never applies the normal
        // colour, and only the selected item gets the text size, since NumberPicker offers
        // setTextColor and setTextSize only from API 29, whereas AndroidPicker applies both
        // colours and the size on every version.
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColorNormal);
            if (textSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        activity.getResources().getDisplayMetrics()));
            }
        }
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(textColorFocus);
                if (textSize > 0) {
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Shows the given items on a wheel and selects the one at index (0 if out of range). */
    protected static void setItems(NumberPicker wheel, String[] items, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.length - 1));
        wheel.setDisplayedValues(items.length == 0 ? new String[]{""} : items);
        wheel.setValue(index >= 0 && index < items.length ? index : 0);
    }
}
