// Stand-in for AndroidPicker's DatePicker: year, month and day wheels.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 1970;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        yearWheel = addWheel(row);
        monthWheel = addWheel(row);
        dayWheel = addWheel(row);
        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(endYear);
        yearWheel.setValue(selectedYear);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setValue(selectedMonth);
        dayWheel.setMinValue(1);
        updateDays();
        dayWheel.setValue(selectedDay);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
    }

    /** Days follow the chosen month and year, so 29 February only exists in leap years. */
    private void updateDays() {
        int days = new GregorianCalendar(yearWheel.getValue(), monthWheel.getValue() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setMaxValue(days);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(String.valueOf(yearWheel.getValue()),
                    String.valueOf(monthWheel.getValue()), String.valueOf(dayWheel.getValue()));
        }
    }
}
