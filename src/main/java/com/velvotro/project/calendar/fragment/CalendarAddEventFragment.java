/*
 * Adds a new calendar event, reusing the shared event form and hiding its delete button. An event
 * is seeded at the current time unless one was passed in. After a 500 ms delay the title field
 * gets focus if it is still blank. save copies the title field, picker date and lunar flag into
 * the event, adds it through the events manager, shows a toast, bumps an add counter in the
 * "CountDown" preferences and goes back. Fast add opens a preset-name dialog, maps the chosen name
 * to a date, updates the picker and saves at once.
 */
package com.velvotro.project.calendar.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.FastAddCalendarEventDialog;
import com.velvotro.project.calendar.utils.FastAddCalendarEventUtil;
import com.velvotro.project.calendar.utils.KeyboardUtil;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.commonlibrary.util.ToastUtils;

import java.util.Date;

public class CalendarAddEventFragment extends CalendarEventFragment {

    /**
     * Tied to the main looper so the delayed runnable can touch views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getTitleName() {
        return getString(R.string.calendar_event_title_add);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus the empty title field and show the keyboard once the view has settled
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Trimmed, so a title of only spaces still counts as blank and gets focus.
                if (TextUtils.isEmpty(eventTitle.getText().toString().trim())) {
                    eventTitle.requestFocus();
                    KeyboardUtil.showKeyboard(getContext(), eventTitle);
                }

            }
        },500);
    }

    @Override
    public void initData() {

        // An event passed in is kept. Otherwise a new one starts at the current time with an empty
        // title. The form edits a copy, so checkGoBack can tell typed changes from the new event.
        if (calendarEvent == null) {
            calendarEvent = CommonLib.shareInstance().getEventsManager().createEvent(new Date(), "").copy();
        }

    }

    @Override
    protected void initDeleteView() {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        mView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
    }

    @Override
    protected void save() {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        // Read before the null check; a missing key reads as 0, so the first add stores 1.
        int addTime = sharedPreferences.getInt("CALENDAR_EVENT_ADD_COUNT", 0);

        CalendarEvent event = calendarEvent;
        if (event == null) return;

        event.setTitle(eventTitle.getText().toString());
        // A blank title falls back to a fixed label followed by the event id.
        if (TextUtils.isEmpty(event.getTitle())) {
            event.setTitle("事件 " + event.getEventId());
        }
        // The stored target comes from the picker, not from the event's earlier value, so the
        // picker must be current before this runs.
        event.setTargetTime(mCalendarDateView.getSelecteDate().getTime());
        event.setLunar(mCalendarDateView.isLunar());

        // Adds calendarEvent, the same object just filled in through event.
        CommonLib.shareInstance().getEventsManager().add(calendarEvent);

        ToastUtils.showToast("添加成功！");

        // commit writes synchronously before goBack leaves the screen.
        sharedPreferences
                .edit()
                .putInt("CALENDAR_EVENT_ADD_COUNT", addTime + 1)
                .commit();

        goBack();
    }

    @Override
    protected void fastAddCalendarEvent() {
        final FastAddCalendarEventDialog dialog = new FastAddCalendarEventDialog();
        dialog.setOnCreateNewEventListener(new FastAddCalendarEventDialog.OnCreateNewEventListener() {
            @Override
            public void onCreate(String name) {
                // The dialog supplies the chosen preset name; all further work happens in
                // createNewEvent.
                createNewEvent(name);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "CommonEventAddedDialog");

    }

    /**
     * Fills the event from a preset name and saves it straight away. The name is matched against
     * DATAS entries 0 to 7. A name matching none keeps today's date and a solar calendar. Only
     * entries 3 and 7 switch the picker to lunar mode.
     */
    private void createNewEvent(String name) {

        eventTitle.setText(name);
        calendarEvent.setTitle(name);
        boolean isLunar = false;
        Date targetDate = new Date();
        if (name.equals(FastAddCalendarEventUtil.DATAS[0])) {
            targetDate = FastAddCalendarEventUtil.createNewYearDay();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[1])) {
            targetDate = FastAddCalendarEventUtil.createLaborDay();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[2])) {
            targetDate = FastAddCalendarEventUtil.createNationalDay();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[3])) {
            targetDate = FastAddCalendarEventUtil.createLunarNewYearEve();
            isLunar = true;
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[4])) {
            targetDate = FastAddCalendarEventUtil.createGaokao();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[5])) {
            targetDate = FastAddCalendarEventUtil.createChristmas();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[6])) {
            targetDate = FastAddCalendarEventUtil.createValentineDay();
        }
        else if (name.equals(FastAddCalendarEventUtil.DATAS[7])) {
            targetDate = FastAddCalendarEventUtil.createLunarMidAutumnFestival();
            isLunar = true;
        }

        calendarEvent.setTargetTime(targetDate.getTime());

        // The reminder time is derived from the new target date, so it follows whichever preset
        // was chosen.
        Date defaultNoticationDate = DateUtils.getDefaultNotficationTime(calendarEvent.getTargetDate());
        calendarEvent.setNoticeTime(defaultNoticationDate.getTime());

        // Required before save, which reads the date and lunar flag back from the picker; without
        // this, save would overwrite the preset date with the old selection.
        mCalendarDateView.update(calendarEvent.getTargetDate(), isLunar, calendarEvent.getEventRepeat());

        // save rereads the title from eventTitle, which was set to name above, so the saved title
        // matches the preset.
        save();

    }
}
