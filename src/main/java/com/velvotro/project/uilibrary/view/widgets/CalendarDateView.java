/*
 * Date field that switches between lunar and solar display and opens a wheel time picker when
 * tapped. init inflates the layout, wires the two toggles and the tap handler, then builds the
 * picker. updateLunar keeps the picker mode, column widths, toggle states, titles and listener in
 * step, and onSave stores a picked date and notifies the listener. mSelectDate, isLunar and
 * eventRepeat are shared state that every title passes to getDateTitle. Callers set this state
 * with update and read it back with getSelecteDate and isLunar.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.logger.Logger;
import com.velvotro.project.uilibrary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener;
import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getDateTitle;

public class CalendarDateView extends FrameLayout {
    private View mRootView;

    private CheckedTextView lunarTextView;
    private CheckedTextView solarTextView;
    private TimePickerView pvCustomLunar;
    private TextView dateView;
    private View pvCustomLunarView;
    private TextView pvCustomLunarTitle;

    private OnCalendarDateViewListener mOnCalendarDateViewListener;

    /**
     * Overwritten during initLunarPicker with the picker's own initial mode.
     */
    private boolean isLunar = false;

    private Date mSelectDate = new Date();
    /**
     * Stays 0 until update supplies a value; it is only passed on to getDateTitle.
     */
    private int eventRepeat;

    public CalendarDateView(@NonNull Context context) {
        super(context);
        init(null, 0);
    }

    public void setOnCalendarDateViewListener(OnCalendarDateViewListener mOnCalendarDateViewListener) {
        this.mOnCalendarDateViewListener = mOnCalendarDateViewListener;
    }

    public CalendarDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CalendarDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle){
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.calendar_date_view, this, true);
        lunarTextView = mRootView.findViewById(R.id.lunar_id);
        lunarTextView.setOnClickListener(createAvoidDoubleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLunar(true);
            }
        }));
        solarTextView = mRootView.findViewById(R.id.solar_id);
        solarTextView.setOnClickListener(createAvoidDoubleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLunar(false);
            }
        }));

        dateView = mRootView.findViewById(R.id.date_id);
        dateView.setText(getDateTitle(new Date(),isLunar, eventRepeat));
        // mRootView is this view itself (inflate with attachToRoot true returns the root), so a
        // tap anywhere shows the picker. pvCustomLunar is assigned in initLunarPicker, which runs
        // right after.
        mRootView.setOnClickListener(createAvoidDoubleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pvCustomLunar.show(v);
            }
        }));
        initLunarPicker();
    }

    private void initLunarPicker(){
        //时间选择器 ，自定义布局
        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        // Limits the dates the picker can select; Calendar.set leaves the current time-of-day
        // fields as they are.
        startDate.set(1900,Calendar.FEBRUARY,23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, Calendar.DECEMBER,28);
        //时间选择器
        pvCustomLunar = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Fired by returnData in the finish button handler below.
                onSave(date);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                // Updates the picker's own title while the wheels scroll, without changing
                // mSelectDate.
                pvCustomLunarTitle.setText(getDateTitle(date,isLunar, eventRepeat));
            }
        })
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(createAvoidDoubleClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the wheel date to onTimeSelect, and so to
                                // onSave, before the dialog closes.
                                pvCustomLunar.returnData();
                                pvCustomLunar.dismiss();
                            }
                        }));

                        // Kept so setTimePickerChildWeight and the title updates can reach the
                        // custom layout; updateLunarPicker relies on pvCustomLunarTitle being set
                        // here before it runs.
                        pvCustomLunarView = v;
                        pvCustomLunarTitle = v.findViewById(R.id.title_id);
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();
        // Syncs isLunar, the toggles and the column widths with the picker's initial mode, then
        // positions the wheels on mSelectDate.
        updateLunar(pvCustomLunar.isLunarCalendar());
        updateLunarPicker(mSelectDate);
    }

    /**
     * The only path from the picker into mSelectDate. The listener is notified last, so
     * getSelecteDate already returns the new date.
     */
    private void onSave(Date date){
        mSelectDate = date;
        pvCustomLunarTitle.setText(getDateTitle(date,isLunar, eventRepeat));
        dateView.setText(getDateTitle(date,isLunar, eventRepeat));
        if(mOnCalendarDateViewListener != null){
            mOnCalendarDateViewListener.onSave();
        }
    }


    /**
     * Moves the wheels to the date and refreshes the picker title in the current lunar or solar
     * mode.
     */
    private void updateLunarPicker(Date selectDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectDate);
        Logger.d("updateLunarPicker selectDate: %s",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(selectDate));
        pvCustomLunar.setDate(calendar);
        pvCustomLunarTitle.setText(getDateTitle(selectDate, isLunar, eventRepeat));
    }

    /**
     * Called by the toggles, at picker setup and by update, and every call notifies
     * onChangeLunarType even when the mode is unchanged. Widths: lunar gives the year column
     * weight 0.8 against 1.0 for each other column, solar gives 1 against 1.1.
     */
    private void updateLunar(boolean isLunar){
        this.isLunar = isLunar;
        pvCustomLunar.setLunarCalendar(isLunar);
        setTimePickerChildWeight(pvCustomLunarView, isLunar ? 0.8f : 1f, isLunar ? 1.0f : 1.1f);
        lunarTextView.setChecked(isLunar);
        solarTextView.setChecked(!isLunar);
        dateView.setText(getDateTitle(mSelectDate, isLunar, eventRepeat));
        updateLunarPicker(mSelectDate);
        if(mOnCalendarDateViewListener != null){
            mOnCalendarDateViewListener.onChangeLunarType(isLunar);
        }
    }

    public Date getSelecteDate(){
        return mSelectDate;
    }

    public boolean isLunar(){
        return isLunar;
    }

    /**
     * Fields are assigned first so updateLunar formats titles with the new date and repeat value;
     * this also fires onChangeLunarType through updateLunar.
     */
    public void update(Date date, boolean isLunar, int eventRepeat){
        mSelectDate = date;
        this.isLunar = isLunar;
        this.eventRepeat = eventRepeat;
        updateLunar(isLunar);
        updateLunarPicker(date);
    }

    //动态设置时间选择控件的宽度
    private void setTimePickerChildWeight(View parent, float yearWeight, float otherWeight) {
        if (parent == null) {
            return;
        }
        ViewGroup timepickerview = parent.findViewById(
                R.id.timepicker);
        //年
        View mYearNumberPicker = timepickerview.getChildAt(0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mYearNumberPicker
                .getLayoutParams();
        lp1.weight = yearWeight;
        mYearNumberPicker.setLayoutParams(lp1);

        for (int i = 1; i < timepickerview.getChildCount(); i++) {
            View child = timepickerview.getChildAt(i);
            LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) child
                    .getLayoutParams();
            lp0.weight = otherWeight;
            child.setLayoutParams(lp0);
        }
    }

    /**
     * onSave fires after a picked date is stored; onChangeLunarType fires on every updateLunar
     * call.
     */
    public interface OnCalendarDateViewListener{
        void onChangeLunarType(boolean isLunar);
        void onSave();
    }
}
