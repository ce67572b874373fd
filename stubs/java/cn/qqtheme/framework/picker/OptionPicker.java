// Stand-in for AndroidPicker's OptionPicker: one wheel of strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

public class OptionPicker extends WheelPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private final String[] options;
    private String selected;
    private NumberPicker wheel;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    public void setSelectedItem(String option) {
        selected = option;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel = addWheel(row);
        setItems(wheel, options, Arrays.asList(options).indexOf(selected));
    }

    @Override
    protected void onSubmit() {
        if (listener != null && options.length > 0) {
            listener.onOptionPicked(options[wheel.getValue()]);
        }
    }
}
