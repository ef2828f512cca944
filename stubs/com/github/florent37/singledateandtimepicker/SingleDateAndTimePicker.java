// Replacement for the SingleDateAndTimePicker library, which no registry here serves: only the
// members the app calls. Two wheels, the day and the time of day in steps of the set minutes;
// turning either tells the listeners the new date.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the selection as two NumberPicker indices counted from firstDay, which is set to midnight.
 * The day wheel's index adds whole days and the time wheel's index adds stepMinutes per step, and
 * getDate rebuilds the date from these. setStepMinutes and setIsAmPm read the current date before
 * changing their field, then setWheels rebuilds both label lists and turns the wheels back to that
 * date. Listeners hear only the user's turns, because NumberPicker.setValue does not fire the
 * change listener.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private static final int DAYS = 60;

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final NumberPicker dayPicker;
    private final NumberPicker timePicker;
    private Calendar firstDay = Calendar.getInstance();
    private int stepMinutes = 1;
    private boolean isAmPm;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayPicker = new NumberPicker(context);
        timePicker = new NumberPicker(context);
        dayPicker.setWrapSelectorWheel(false);
        addView(dayPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(timePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        NumberPicker.OnValueChangeListener changed = (picker, oldValue, newValue) -> {
            Date date = getDate();
            for (OnDateChangedListener listener : listeners) {
                listener.onDateChanged(format(isAmPm ? "EEE d MMM h:mm a" : "EEE d MMM HH:mm", date), date);
            }
        };
        dayPicker.setOnValueChangedListener(changed);
        timePicker.setOnValueChangedListener(changed);
        setDefaultDate(new Date());
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public void setStepMinutes(int stepMinutes) {
        Date date = getDate();
        this.stepMinutes = stepMinutes;
        setWheels(date);
    }

    public void setIsAmPm(boolean isAmPm) {
        Date date = getDate();
        this.isAmPm = isAmPm;
        setWheels(date);
    }

    /** The day wheel starts at this date's day; a null date is ignored. */
    public void setDefaultDate(Date date) {
        if (date == null) return;
        firstDay = Calendar.getInstance();
        firstDay.setTime(date);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        setWheels(date);
    }

    /** Turns the wheels to the date, without telling the listeners. */
    public void selectDate(Calendar calendar) {
        setWheels(calendar.getTime());
    }

    /** The selected date: the day wheel's day at the time wheel's time. */
    public Date getDate() {
        if (dayPicker == null || dayPicker.getDisplayedValues() == null) return new Date();
        Calendar date = (Calendar) firstDay.clone();
        date.add(Calendar.DAY_OF_YEAR, dayPicker.getValue());
        date.add(Calendar.MINUTE, timePicker.getValue() * stepMinutes);
        return date.getTime();
    }

    private void setWheels(Date date) {
        String[] days = new String[DAYS];
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < DAYS; i++) {
            days[i] = format("EEE d MMM", day.getTime());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        String[] times = new String[24 * 60 / stepMinutes];
        Calendar time = (Calendar) firstDay.clone();
        for (int i = 0; i < times.length; i++) {
            times[i] = format(isAmPm ? "h:mm a" : "HH:mm", time.getTime());
            time.add(Calendar.MINUTE, stepMinutes);
        }
        setValues(dayPicker, days);
        setValues(timePicker, times);
        long minutes = Math.max(0, (date.getTime() - firstDay.getTimeInMillis()) / 60000);
        dayPicker.setValue((int) Math.min(DAYS - 1, minutes / (24 * 60)));
        timePicker.setValue((int) (minutes % (24 * 60)) / stepMinutes);
    }

    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
