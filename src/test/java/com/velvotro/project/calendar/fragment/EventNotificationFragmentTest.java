/*
 * Tests the reminder screen reached from the edit screen, and the rate dialog on its own. The
 * first test goes from edit screen to reminder screen, rate dialog, time picker and back, then
 * saves and checks the stored repeat value and hour. The second clears a static name list before
 * building the rate dialog directly, as a new process would. Both rely on EventScreens for
 * navigation and looper idling.
 */
package com.velvotro.project.calendar.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.NotificationRateDialog;
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.model.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventNotificationFragmentTest {

    private static String rightText(View row) {
        return ((TextView) row.findViewById(com.velvotro.project.uilibrary.R.id.right_text)).getText().toString();
    }

    /** Turns a wheel as a finger would, so its listener hears it. */
    private static void turn(NumberPicker wheel, int value) throws Exception {
        // NumberPicker's public setValue does not notify its value-change listener; the hidden
        // method called with true as its second argument does, which the screen needs to see the
        // new hour.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }

    @Test
    public void lunarEventGetsDailyReminderAtAPickedHour() throws Exception {
        EventScreens app = EventScreens.home();
        CalendarEvent eve = EventScreens.stored("除夕倒计时");   // lunar, weekly reminder
        app.navigate(R.id.home_page_2_update_event, eve.getEventId());
        app.tap(R.id.mention_id);
        assertEquals(R.id.EventNotificationFragment, app.destination());

        app.tap(R.id.notifcation_rate_id);
        ListView rates = app.dialog("selectCategory").findViewById(R.id.list_id);
        assertEquals(3, rates.getAdapter().getCount());   // a lunar event: once, daily, weekly only
        assertEquals("每天", rates.getAdapter().getItem(1));
        // Position 1 picks the daily rate; the idle lets the dialog close and the reminder screen
        // update before the date row is tapped.
        rates.performItemClick(null, 1, 1);
        EventScreens.idle(1);

        app.tap(R.id.notifcation_date_id);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = picker.findViewById(R.id.timepicker);
        assertEquals(View.GONE, wheels.getChildAt(0).getVisibility());   // daily: hour and minute only
        // With the first wheel hidden, child 3 is the wheel the test turns to 7, which gives the
        // "07:" checked below and the hour 7 in the stored notice time.
        turn((NumberPicker) wheels.getChildAt(3), 7);
        picker.findViewById(R.id.tv_finish).performClick();
        EventScreens.idle(1);
        assertTrue(rightText(app.screen().getView().findViewById(R.id.notifcation_date_id)).startsWith("每天 07:"));

        // The right title item returns to the edit screen, which must show the chosen rate before
        // its save button writes the event.
        app.tapTitle(true);
        assertEquals(R.id.CalendarUpdateEventFragment, app.destination());
        assertEquals("每天", rightText(app.screen().getView().findViewById(R.id.mention_id)));
        app.tap(R.id.btn_save);

        CalendarEvent saved = EventScreens.stored("除夕倒计时");
        // The daily choice is stored as repeat value 2, and the notice time carries the hour
        // picked on the wheel.
        assertEquals(2, saved.getNoticeRepeat());
        Calendar notice = Calendar.getInstance();
        notice.setTimeInMillis(saved.getNoticeTime());
        assertEquals(7, notice.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void rateDialogIsBuiltBeforeAnyNameWasRead() throws Exception {
        EventScreens app = EventScreens.home();
        // as in a new process, where no screen has read the names yet
        EventScreens.setStatic(StringNameUtil.NotificationName.class, "nameList", null);
        NotificationRateDialog.create("每天", false).show(app.activity.getSupportFragmentManager(), "rates");
        EventScreens.idle(1);
        ListView rates = app.dialog("rates").findViewById(R.id.list_id);
        // With false as the second argument the list has five rates, against three for the lunar
        // event above. That the list is filled at all, after the names were set to null, is what
        // this test expects of the dialog.
        assertEquals(5, rates.getAdapter().getCount());
        assertEquals("每天", rates.getAdapter().getItem(1));
    }
}
