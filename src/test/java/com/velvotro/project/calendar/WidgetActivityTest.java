/*
 * Tests WidgetActivity, the setup screen for a home-screen widget, together with the event-list
 * adapter it uses. The first test picks an event, then a text colour, a background tile and a
 * transparency. It then checks the JSON that WidgetUtils stores for the widget id and that the
 * widget redraws with the chosen event. The other tests check that CalendarWidgetEventAdapter
 * binds recycled rows correctly and how the colour step behaves when no event exists. Each test
 * gets its context from WidgetTestSupport.reset, and stopTimers runs after each one.
 */
package com.velvotro.project.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.RangeSeekBar;
import com.velvotro.project.calendar.adapter.CalendarWidgetEventAdapter;
import com.velvotro.project.calendar.widget.EventAppWidget_4_2;
import com.velvotro.project.calendar.widget.WidgetTestSupport;
import com.velvotro.project.calendar.widget.WidgetUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {
    /**
     * The context returned by the reset. tearDown hands it back to stopTimers.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = WidgetTestSupport.reset();
    }

    @After
    public void tearDown() {
        WidgetTestSupport.stopTimers(context);
    }

    @Test
    public void setupSavesTheChoiceReloadsTheWidgetAndCloses() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Registers a widget instance for this provider and layout with the shadow manager. The
        // returned id is passed to the activity as appWidgetId and later keys the saved config.
        int id = widgets.createWidget(EventAppWidget_4_2.class, R.layout.event_widget_4_2);
        Intent intent = new Intent(context, WidgetActivity.class)
                .putExtra("appWidgetId", id).putExtra("app_widget_type", "app_widget_4_2");
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        // Runs the main-looper tasks so the event list has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView events = activity.findViewById(R.id.listView);
        // Row 0 starts checked. Clicking row 1 picks the event at index 1 of getAllEvents, so the
        // list must show events in that order.
        assertEquals(View.VISIBLE, events.getChildAt(0).findViewById(R.id.event_item_checked).getVisibility());
        events.getChildAt(1).performClick();
        int chosenEventId = CommonLib.shareInstance().getEventsManager().getAllEvents().get(1).getEventId();

        // Clicking transparent_id and idling makes the colour list and tile grid available to the
        // lines below.
        activity.findViewById(R.id.transparent_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = activity.findViewById(R.id.text_color_list_id);
        colours.getChildAt(2).performClick();
        int colour = ((TextView) activity.findViewById(R.id.event_title_id)).getCurrentTextColor();
        assertEquals(Color.BLACK, colour); // the tile's colour, not its place in the list
        GridView tiles = activity.findViewById(R.id.bg_list_id);
        // There are six background tiles. The view for tile 2 comes straight from the adapter and
        // is clicked, and the idle lets the grid redraw.
        assertEquals(6, tiles.getAdapter().getCount());
        tiles.getAdapter().getView(2, null, tiles).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the laid-out grid frames the chosen tile only
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Each laid-out tile's background is a StateListDrawable. Its current drawable equals
            // state drawable 0 only for tile 2, which marks that tile as framed.
            StateListDrawable frame = (StateListDrawable) tiles.getChildAt(i).getBackground();
            assertEquals("tile " + i, i == 2, frame.getCurrent() == frame.getStateDrawable(0));
        }
        ((RangeSeekBar) activity.findViewById(R.id.bg_rsb_id)).setProgress(40);
        activity.findViewById(R.id.btn_save_id).performClick(); // 保存: back to the event step
        activity.findViewById(R.id.btn_save_id).performClick(); // 确定

        // getConfigs returns the JSON saved for this widget id, and each value picked above is
        // read back from it.
        JSONObject saved = JSON.parseObject(WidgetUtils.getConfigs(context, id));
        assertEquals(chosenEventId, saved.getIntValue("eventId"));
        assertEquals(colour, saved.getIntValue("textColor"));
        assertEquals(2, saved.getIntValue("bgPosition"));
        assertEquals(40 * 255 / 100, saved.getIntValue("transparency"));
        assertTrue(activity.isFinishing());
        // The expected title is built with the same CalendarEventUiUtils.getEventName call used
        // for the rows.
        String title = CalendarEventUiUtils.getEventName(CommonLib.shareInstance().getEventsManager().getEventById(chosenEventId));
        // await gets the widget id and a predicate on its views: the event item must be visible
        // and show the chosen event's title.
        WidgetTestSupport.await(widgets, id, v -> v.findViewById(R.id.event_item).getVisibility() == View.VISIBLE
                && title.equals(((TextView) v.findViewById(R.id.event_title_id)).getText().toString()));
    }

    @Test
    public void reusedEventRowsShowTheirOwnEventAndOnlyThePickedOneChecked() {
        IEventsManager events = CommonLib.shareInstance().getEventsManager();
        // Adds twelve events, one day apart starting tomorrow, so the list is long enough to
        // scroll. Writing 24L keeps the millisecond product in long arithmetic.
        for (int i = 1; i <= 12; i++) {
            events.add(events.createEvent(new Date(System.currentTimeMillis() + i * 24L * 3600 * 1000), "事件" + i));
        }
        List<CalendarEvent> all = events.getAllEvents();
        // The screen lays out every row inside its scroll view; a short list reuses its rows.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        CalendarWidgetEventAdapter adapter = new CalendarWidgetEventAdapter(host);
        // A no-op handler is set before the adapter is attached, so row clicks have a listener to
        // call.
        adapter.setOnSwapItemClick(event -> { });
        list.setAdapter(adapter);
        adapter.update(all);
        // A height of 200 pixels keeps only a few rows laid out, so scrolling has to rebind rows
        // to new positions.
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        // Scrolls down 500 and then back up 500. After each scroll, every attached row must show
        // the event at its adapter position and be checked only at position 1, so a rebound row
        // keeps neither an old title nor an old check mark.
        for (int dy : new int[]{500, -500}) {
            list.scrollBy(0, dy);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = list.getChildAdapterPosition(row);
                assertEquals(CalendarEventUiUtils.getEventName(all.get(position)),
                        ((TextView) row.findViewById(R.id.event_item_title)).getText().toString());
                assertEquals("row " + position, position == 1, row.findViewById(R.id.event_item_checked).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void eventColourTileWithNoEventLeft() {
        IEventsManager events = CommonLib.shareInstance().getEventsManager();
        // Deletes from a copy so that the loop does not iterate the list the deletions shrink.
        for (CalendarEvent event : new ArrayList<>(events.getAllEvents())) {
            events.delete(event);
        }
        // No appWidgetId is given here, only the widget type.
        Intent intent = new Intent(context, WidgetActivity.class).putExtra("app_widget_type", "app_widget_4_2");
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        activity.findViewById(R.id.transparent_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.text_color_list_id)).getChildAt(0).performClick();
        // With no event left, picking colour 0 leaves the preview title's text colour at 0.
        assertEquals(0, ((TextView) activity.findViewById(R.id.event_title_id)).getCurrentTextColor());
    }
}
