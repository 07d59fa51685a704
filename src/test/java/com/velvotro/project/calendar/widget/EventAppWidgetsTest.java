/*
 * Tests the five home-screen event widgets under Robolectric, using native graphics so background
 * bitmaps can be read. A new widget shows a choose face. Saving its JSON config through
 * WidgetUtils redraws it with the configured event, background and colour, and arms an alarm for
 * its timer; WidgetTestSupport.await waits for that redraw. The other tests cover the update
 * broadcast to each provider, tap handling, per-widget config storage, background choice by widget
 * size, the text-colour picker and background transparency. tearDown stops the widget timers so
 * they do not run into later tests.
 */
package com.velvotro.project.calendar.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.AppWidgetBgAdapter;
import com.velvotro.project.calendar.adapter.AppWidgetTextColorAdapter;
import com.velvotro.project.calendar.utils.ContextUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventAppWidgetsTest {
    private Application context;
    private ShadowAppWidgetManager widgets;
    private CalendarEvent event;

    @Before
    public void setUp() throws Exception {
        context = WidgetTestSupport.reset();
        // Shadow of the widget manager, used to place widgets and read their current views.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        event = CommonLib.shareInstance().getEventsManager().getTopEvent();
    }

    @After
    public void tearDown() {
        WidgetTestSupport.stopTimers(context);
    }

    /**
     * Builds the JSON that a widget's config is stored as, where textColor 0 means the event's own
     * colour. For example, config(7, 3, 0, 1, 255) gives
     * {"appWidgetId":7,"eventId":3,"textColor":0,"bgPosition":1,"transparency":255}.
     */
    private static String config(int id, int eventId, int textColor, int bgPosition, int transparency) {
        return "{\"appWidgetId\":" + id + ",\"eventId\":" + eventId + ",\"textColor\":" + textColor
                + ",\"bgPosition\":" + bgPosition + ",\"transparency\":" + transparency + "}";
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pairs each provider class with the layout its widget is created with.
     */
    private static final Object[][] KINDS = {
            {EventAppWidget_4_1.class, R.layout.event_widget_4_1},
            {EventAppWidget_4_2.class, R.layout.event_widget_4_2},
            {EventAppWidget_2_2.class, R.layout.event_widget_2_2},
            {EventSimpleAppWidget_2_2.class, R.layout.event_simple_widget_2_2},
            {EventSimpleAppWidget_1_1.class, R.layout.event_simple_widget_1_1}};

    @Test
    public void eachWidgetShowsChooseFaceThenTheConfiguredEvent() throws Exception {
        for (Object[] kind : KINDS) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) kind[0];
            // A new widget has no config yet, so it must show the event picker face and hide the
            // event item.
            int id = widgets.createWidget(provider, (Integer) kind[1]);
            View face = widgets.getViewFor(id);
            assertTrue(shown(face, R.id.event_select));
            assertTrue(face.findViewById(R.id.event_item).getVisibility() != View.VISIBLE);

            WidgetUtils.saveConfigs(context, id, config(id, event.getEventId(), 0, 1, 255));
            // Simple providers use a different layout, with an image title, the bg_id background
            // and a day-only duration.
            boolean simple = provider.getSimpleName().startsWith("EventSimple");
            // the background is the last view each drawing sets
            View view = WidgetTestSupport.await(widgets, id, v -> shown(v, R.id.event_item)
                    && ((ImageView) v.findViewById(simple ? R.id.bg_id : R.id.bg)).getDrawable() != null);
            assertTrue(provider.getSimpleName(), view.findViewById(R.id.event_select).getVisibility() != View.VISIBLE);
            if (simple) {
                assertNotNull(((ImageView) view.findViewById(R.id.event_title_id)).getDrawable());
                assertTrue(shown(view, R.id.bg_id));
                assertEquals(CalendarEventUiUtils.getDurationWidgetDisplayDay(event), text(view, R.id.duration_id));
            } else {
                assertEquals(CalendarEventUiUtils.getEventName(event), text(view, R.id.event_title_id));
                // Only the 4x2 widget shows the duration down to the minute; the others show days.
                String count = provider == EventAppWidget_4_2.class
                        ? CalendarEventUiUtils.getDurationWidgetDisplayMinute(event)
                        : CalendarEventUiUtils.getDurationWidgetDisplayDay(event);
                assertEquals(count, text(view, R.id.duration_id));
                assertTrue(text(view, R.id.day_id).endsWith(CalendarEventUiUtils.getTargetDay(event)));
                assertTrue(shown(view, R.id.bg));
                // With textColor 0 in the config, the duration text takes the event's own colour.
                assertEquals(Color.parseColor(event.getTextColor()), ((TextView) view.findViewById(R.id.duration_id)).getCurrentTextColor());
            }
            // its alarm re-arms the timer
            boolean armed = false;
            // Inspects every scheduled alarm's PendingIntent; one of them must carry the quotation
            // alarm action aimed at this provider class.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                Intent sent = shadowOf(alarm.operation).getSavedIntent();
                armed |= WidgetUtils.ACTION_QUOTATION_ALARM.equals(sent.getAction())
                        && sent.getComponent().getClassName().equals(provider.getName());
            }
            assertTrue(provider.getSimpleName(), armed);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateWidgetsNamesEachProvidersPlacedWidgets() {
        // ids[k] holds the widget placed for KINDS[k].
        int[] ids = new int[KINDS.length];
        for (int k = 0; k < KINDS.length; k++) {
            ids[k] = widgets.createWidget((Class<? extends AppWidgetProvider>) KINDS[k][0], (Integer) KINDS[k][1]);
        }
        // Each provider is expected to receive an APPWIDGET_UPDATE broadcast listing exactly its
        // own placed widget ids.
        ContextUtils.updateWidgets(context);
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        for (int k = 0; k < KINDS.length; k++) {
            int[] named = null;
            // A later matching broadcast overwrites an earlier one, so the last broadcast sent to
            // a provider is the one checked.
            for (Intent intent : sent) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && intent.getComponent().getClassName().equals(((Class<?>) KINDS[k][0]).getName())) {
                    named = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                }
            }
            assertArrayEquals(((Class<?>) KINDS[k][0]).getSimpleName(), new int[]{ids[k]}, named);
        }
    }

    @Test
    public void configuredWidgetTapOpensMainActivity() throws Exception {
        int id = widgets.createWidget(EventAppWidget_2_2.class, R.layout.event_widget_2_2);
        WidgetUtils.saveConfigs(context, id, config(id, event.getEventId(), 0, 1, 255));
        WidgetTestSupport.await(widgets, id, v -> shown(v, R.id.event_item));

        Intent tap = new Intent(context, EventAppWidget_2_2.class).setAction(WidgetUtils.ACTION_WIDGET_CLICK);
        // FLAG_NO_CREATE returns only an existing PendingIntent and gives null otherwise. send()
        // therefore succeeds only if drawing the widget registered a broadcast for this provider
        // with the click action and the widget id as request code.
        PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_NO_CREATE).send();
        // Delivers the broadcast so the provider can start the activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started activity's intent must carry the id of the widget that was tapped.
        assertEquals(id, started.getIntExtra(WidgetUtils.APP_WIDGET_ID, -1));
    }

    @Test
    public void configIsSavedReadAndRemovedPerWidget() {
        // Configs are kept per widget id: an id with nothing saved gives "", saving 41 leaves 42
        // empty, and removing 41 empties it again.
        assertSame("", WidgetUtils.getConfigs(context, 41));
        WidgetUtils.saveConfigs(context, 41, config(41, 3, 0, 2, 127));
        assertEquals(config(41, 3, 0, 2, 127), WidgetUtils.getConfigs(context, 41));
        assertSame("", WidgetUtils.getConfigs(context, 42));
        WidgetUtils.removeConfigs(context, 41);
        assertSame("", WidgetUtils.getConfigs(context, 41));
    }

    @Test
    public void backgroundChoiceFollowsTheWidgetSize() {
        // The same background position 1 maps to a different drawable for each widget size
        // constant.
        assertEquals(R.drawable.widget_bg_4, WidgetUtils.getBg(1, WidgetUtils.APPWIDGET_4_1));
        assertEquals(R.drawable.widget_bg_2_1, WidgetUtils.getBg(1, WidgetUtils.APPWIDGET_2_2));
        assertEquals(R.drawable.widget_bg_2, WidgetUtils.getBg(1, WidgetUtils.APPWIDGET_4_2));
        AppWidgetBgAdapter tiles = new AppWidgetBgAdapter(context);
        // The tile list grows from 4 to 6 when update is passed true.
        tiles.update(false);
        assertEquals(4, tiles.getCount());
        tiles.update(true);
        assertEquals(6, tiles.getCount());
    }

    @Test
    public void textColourZeroMeansTheEventsOwnColour() throws Exception {
        // Records the colour each picker tile hands on, indexed by the tile's child position in
        // the list.
        int[] handedOn = new int[2];
        AppWidgetTextColorAdapter colours = new AppWidgetTextColorAdapter(context);
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(context);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        list.setAdapter(colours);
        colours.setOnItemClickListener((v, color) -> handedOn[list.indexOfChild(v)] = color);
        // Measuring and laying out the list creates the first tiles as children so they can be
        // clicked.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(0, handedOn[0]);
        // The first tile hands on 0, meaning the event's own colour, and the second hands on a
        // fully opaque colour.
        assertTrue(handedOn[1] != 0 && Color.alpha(handedOn[1]) == 255);

        // Giving the event a red colour makes the textColor 0 case visible as Color.RED.
        event.setTextColor("#FF0000");
        int id = widgets.createWidget(EventAppWidget_4_1.class, R.layout.event_widget_4_1);
        WidgetUtils.saveConfigs(context, id, config(id, event.getEventId(), 0, 1, 255));
        WidgetTestSupport.await(widgets, id, v -> shown(v, R.id.event_item)
                && ((TextView) v.findViewById(R.id.duration_id)).getCurrentTextColor() == Color.RED);
        // Saving again with the picked colour must redraw both the duration and the unit label in
        // that colour.
        WidgetUtils.saveConfigs(context, id, config(id, event.getEventId(), handedOn[1], 1, 255));
        View view = WidgetTestSupport.await(widgets, id,
                v -> ((TextView) v.findViewById(R.id.duration_id)).getCurrentTextColor() == handedOn[1]);
        assertEquals(handedOn[1], ((TextView) view.findViewById(R.id.unit_id)).getCurrentTextColor());
    }

    @Test
    public void presetBackgroundShowsWithItsCurrentTransparency() {
        // Inflates the 2x2 layout into a standalone view that RemoteViews can be applied to.
        View widget = LayoutInflater.from(context).inflate(R.layout.event_widget_2_2, new FrameLayout(context), false);
        RemoteViews hidden = new RemoteViews(context.getPackageName(), R.layout.event_widget_2_2);
        // Hides the background first, so the test also proves that setBgImage makes it visible
        // again.
        hidden.setViewVisibility(R.id.bg, View.INVISIBLE);
        hidden.reapply(context, widget);
        for (int alpha : new int[]{255, 102}) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_widget_2_2);
            // Each round uses the same widget, drawable and position, and only the alpha changes:
            // 255 is fully opaque, and 102 is 40 percent of 255.
            WidgetUtils.setBgImage(context, 9, R.drawable.widget_bg_3_1, 1, alpha, views);
            views.reapply(context, widget);
            ImageView bg = widget.findViewById(R.id.bg);
            assertEquals(View.VISIBLE, bg.getVisibility());
            Bitmap bitmap = ((BitmapDrawable) bg.getDrawable()).getBitmap();
            // Samples the centre pixel, with a tolerance of 1 for rounding when the alpha is
            // applied to the bitmap.
            assertEquals(alpha, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)), 1);
        }
    }
}
