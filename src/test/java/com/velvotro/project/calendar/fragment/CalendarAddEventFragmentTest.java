/*
 * Exercises the add-event screen through the EventScreens helper. Each test starts on home,
 * navigates to CalendarAddEventFragment and drives its form, pickers and dialogs. It then checks
 * the saved event in the events store, the toast and the navigation destination. The type helper
 * sets the title field directly, and EventScreens.idle runs pending work after dialog interactions
 * before the next tap.
 */
package com.velvotro.project.calendar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.LunarCalendar1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarAddEventFragmentTest {
    private EventScreens app;

    @Before
    public void setUp() throws Exception {
        // The assertion after the navigation guarantees every test begins on the add screen.
        app = EventScreens.home();
        app.navigate(R.id.home_page_2_add_event, null);
        assertEquals(R.id.CalendarAddEventFragment, app.destination());
    }

    private void type(String title) {
        ((EditText) app.screen().getView().findViewById(R.id.event_title_id)).setText(title);
    }

    @Test
    public void addPinnedLunarEventWithRepeatFromTheForm() {
        type("生日");
        // The date row opens the picker; lunar is switched on and the picked date confirmed.
        app.tap(R.id.lunar_id);
        app.tap(R.id.calendar_date_view_id);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.tv_finish).performClick();
        EventScreens.idle(1);
        // top_event_id marks the event as pinned. In the repeat list, item 4 is chosen, and it is
        // saved as repeat value 4.
        app.tap(R.id.top_event_id);
        app.tap(R.id.event_repeat);
        ListView repeats = app.dialog("selectRepeatEvent").findViewById(R.id.list_id);
        repeats.performItemClick(null, 4, 4);   // 每年
        EventScreens.idle(1);

        // tapTitle(true) taps the title bar's save side. The last test uses tapTitle(false) as
        // back.
        app.tapTitle(true);

        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.HomePageFragment, app.destination());
        // The add counter reads 1 after this single add.
        assertEquals(1, ApplicationProvider.getApplicationContext()
                .getSharedPreferences("CountDown", Context.MODE_PRIVATE).getInt("CALENDAR_EVENT_ADD_COUNT", 0));
        CalendarEvent added = EventScreens.events().getTopEvent();
        assertEquals("生日", added.getTitle());
        assertTrue(added.isTop() && added.isLunar());
        assertEquals(4, added.getEventRepeat());
        // The top event and the event stored under the typed title must be equal.
        assertEquals(added, EventScreens.stored("生日"));
        // 09:00 of the picked day is the reminder.
        Calendar notice = Calendar.getInstance();
        notice.setTimeInMillis(added.getNoticeTime());
        assertEquals(9, notice.get(Calendar.HOUR_OF_DAY));
        assertTrue(DateUtils.isSameYearMonthDay(added.getTargetDate(), notice.getTime()));
    }

    @Test
    public void emptyTitleIsSavedAsEventAndTheNextId() {
        // The expected id is the highest existing id plus one. With ids up to 3, a blank title is
        // saved as id 4 under the title "事件 4".
        int maxId = 0;
        for (CalendarEvent e : EventScreens.events().getAllEvents()) {
            maxId = Math.max(maxId, e.getEventId());
        }
        app.tap(R.id.btn_save);
        CalendarEvent added = EventScreens.stored("事件 " + (maxId + 1));
        assertNotNull(added);
        assertEquals(maxId + 1, added.getEventId());
    }

    @Test
    public void fastAddSavesTheNextMidAutumnFestivalAsLunar() {
        app.tap(R.id.fast_add_event_id);
        RecyclerView grid = app.dialog("CommonEventAddedDialog").findViewById(R.id.listView);
        // The grid inside a dialog is not laid out by itself. Measuring it and laying it out at
        // 1000 by 1000 creates the view holders that findViewHolderForAdapterPosition returns.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals("元旦", ((android.widget.TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_id)).getText());
        // Position 7 is the festival entry that is later looked up by title.
        grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_id).performClick();
        EventScreens.idle(1);
        app.tapIn("CommonEventAddedDialog", R.id.confirm_id);

        CalendarEvent added = EventScreens.stored("中秋节");
        assertNotNull(added);
        assertTrue(added.isLunar());
        // The festival day itself at 00:00, the next one from today.
        assertEquals(added.getTargetDate(), DateUtils.toDate(DateUtils.toYearMonthDay(added.getTargetDate()) + "000000"));
        // Converted to lunar, the date must have 8 and 15 at indices 1 and 2.
        int[] lunar = LunarCalendar1.solarToLunar(added.getTargetDate());
        assertEquals(8, lunar[1]);
        assertEquals(15, lunar[2]);
        // Not before today and under 400 days ahead, so it is the coming occurrence rather than a
        // past one or one a year later.
        assertFalse(added.getTargetDate().before(DateUtils.today()));
        assertTrue(added.getTargetDate().getTime() - DateUtils.today().getTime() < 400L * DateUtils.ONE_DAY_MILLISECOND);
    }

    @Test
    public void backAsksOnlyWhenSomethingWasTyped() {
        // With nothing typed, back returns home at once and no confirmation dialog appears.
        app.tapTitle(false);
        assertEquals(R.id.HomePageFragment, app.destination());

        app.navigate(R.id.home_page_2_add_event, null);
        type("草稿");
        app.tapTitle(false);
        assertNotNull(app.dialog("ConfirmChangeDialogFragment"));
        // Giving up returns home without storing the draft under its title.
        app.tapIn("ConfirmChangeDialogFragment", R.id.give_up_id);
        assertEquals(R.id.HomePageFragment, app.destination());
        assertNull(EventScreens.stored("草稿"));
    }
}
