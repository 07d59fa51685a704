// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): year/month/day/hour/minute/second
// wheels in the layout's "timepicker" container, solar or lunar (lunar dates from the app's LunarCalendar1),
// bounded by the range; the chosen instant goes to the listeners.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.velvotro.project.commonlibrary.util.LunarCalendar1;
import com.xhinliang.lunarcalendar.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAYS_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];
    private boolean lunar;

    public TimePickerView(Context context, int layoutRes, CustomListener customListener, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, boolean[] type, Calendar start, Calendar end) {
        super(context, layoutRes);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.start = start != null ? (Calendar) start.clone() : new GregorianCalendar(1900, Calendar.FEBRUARY, 1);
        this.end = end != null ? (Calendar) end.clone() : new GregorianCalendar(2099, Calendar.DECEMBER, 31, 23, 59, 59);
        ViewGroup container = findContainer("timepicker");
        for (int i = 0; i < wheels.length; i++) {
            final int wheel = i;
            wheels[i] = addWheel(container);
            wheels[i].setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheel(wheel, newVal);
                }
            });
        }
        clampAndSync();
        if (customListener != null) {
            customListener.customLayout(rootView);
        }
    }

    public void setDate(Calendar date) {
        selected.setTimeInMillis(date.getTimeInMillis());
        clampAndSync();
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /**
     * Keeps the chosen instant and shows it on lunar (year, month with leap months, day) or solar wheels.
     */
    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
        clampAndSync();
    }

    public void returnData() {
        if (selectListener != null) {
            selectListener.onTimeSelect(selected.getTime(), clickView);
        }
    }

    private void onWheel(int wheel, int index) {
        if (wheel >= 3) {
            selected.set(FIELDS[wheel], index);
        } else if (lunar) {
            onLunarWheel(wheel, index);
        } else if (wheel == 0) {
            setKeepingDay(Calendar.YEAR, start.get(Calendar.YEAR) + index);
        } else if (wheel == 1) {
            setKeepingDay(Calendar.MONTH, index);
        } else {
            selected.set(Calendar.DAY_OF_MONTH, index + 1);
        }
        clampAndSync();
        if (changeListener != null) {
            changeListener.onTimeSelectChanged(selected.getTime());
        }
    }

    /** Sets a year or month; the day of month is cut to the new month's length. */
    private void setKeepingDay(int field, int value) {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(field, value);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void onLunarWheel(int wheel, int index) {
        // Lunar dates in this stub come from the app's LunarCalendar1; Android-PickerView converts
        // with its own built-in lunar tables.
        Lunar current = LunarCalendar1.lunar(selected);
        int year = current.year;
        int month = current.month;
        boolean leap = current.isLeap;
        int day = current.day;
        if (wheel == 0) {
            year = LunarCalendar1.lunar(start).year + index;
        } else if (wheel == 1) {
            int[] picked = lunarMonths(year).get(index);
            month = picked[0];
            leap = picked[1] == 1;
        } else {
            day = index + 1;
        }
        Calendar first = LunarCalendar1.monthStart(year, month, leap);
        if (first == null) {
            first = LunarCalendar1.monthStart(year, month, false);
        }
        first.add(Calendar.DAY_OF_MONTH, Math.min(day, LunarCalendar1.monthLength(first)) - 1);
        selected.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
    }

    private void clampAndSync() {
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        }
        if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        if (lunar) {
            Lunar current = LunarCalendar1.lunar(selected);
            int firstYear = LunarCalendar1.lunar(start).year;
            fill(wheels[0], numbers(firstYear, LunarCalendar1.lunar(end).year, UNITS[0]), current.year - firstYear);
            List<int[]> months = lunarMonths(current.year);
            String[] monthLabels = new String[months.size()];
            int monthIndex = 0;
            for (int i = 0; i < months.size(); i++) {
                int[] m = months.get(i);
                monthLabels[i] = (m[1] == 1 ? "闰" : "") + LUNAR_MONTHS[m[0] - 1] + "月";
                if (m[0] == current.month && (m[1] == 1) == current.isLeap) {
                    monthIndex = i;
                }
            }
            fill(wheels[1], monthLabels, monthIndex);
            int length = LunarCalendar1.monthLength(LunarCalendar1.monthStart(current.year, current.month, current.isLeap));
            String[] dayLabels = new String[length];
            for (int d = 1; d <= length; d++) {
                dayLabels[d - 1] = d == 10 ? "初十" : d == 20 ? "二十" : d == 30 ? "三十" : LUNAR_DAYS_TENS[d / 10] + DIGITS[d % 10];
            }
            fill(wheels[2], dayLabels, current.day - 1);
        } else {
            int firstYear = start.get(Calendar.YEAR);
            fill(wheels[0], numbers(firstYear, end.get(Calendar.YEAR), UNITS[0]), selected.get(Calendar.YEAR) - firstYear);
            fill(wheels[1], numbers(1, 12, UNITS[1]), selected.get(Calendar.MONTH));
            fill(wheels[2], numbers(1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), UNITS[2]), selected.get(Calendar.DAY_OF_MONTH) - 1);
        }
        fill(wheels[3], numbers(0, 23, UNITS[3]), selected.get(Calendar.HOUR_OF_DAY));
        fill(wheels[4], numbers(0, 59, UNITS[4]), selected.get(Calendar.MINUTE));
        fill(wheels[5], numbers(0, 59, UNITS[5]), selected.get(Calendar.SECOND));
    }

    private static String[] numbers(int from, int to, String unit) {
        String[] labels = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            labels[i - from] = (unit.equals(UNITS[0]) || i >= 10 ? "" : "0") + i + unit;
        }
        return labels;
    }

    /**
     * {month, 1 if leap} of every month of the lunar year, in order.
     */
    private static List<int[]> lunarMonths(int lunarYear) {
        List<int[]> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(new int[]{month, 0});
            if (LunarCalendar1.monthStart(lunarYear, month, true) != null) {
                months.add(new int[]{month, 1});
            }
        }
        return months;
    }
}
