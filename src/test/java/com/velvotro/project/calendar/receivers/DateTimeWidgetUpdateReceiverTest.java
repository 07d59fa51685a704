/*
 * Checks that pinning an event as top ends with the update-event broadcast reaching
 * DateTimeWidgetUpdateReceiver, detected through the line that receiver logs.
 */
package com.velvotro.project.calendar.receivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velvotro.project.calendar.widget.WidgetTestSupport;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.def.IEventsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DateTimeWidgetUpdateReceiverTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = WidgetTestSupport.reset();
    }

    @Test
    public void pinningAnEventReachesTheDeclaredReceiver() {
        IEventsManager events = CommonLib.shareInstance().getEventsManager();
        // Clears earlier log entries so only messages produced by this pin are counted.
        ShadowLog.clear();
        // Index 1 needs at least two events, and the reset in setUp is relied on to provide them.
        events.pinTop(events.getAllEvents().get(1));
        // Runs the queued broadcast delivery on the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TagPolar1")) {
            // An exact match on any single entry is enough, and |= keeps a match once it is found.
            logged |= item.msg.equals("DateTimeWidgetUpdateReceiver onReceive :com.yzd.mycd.intent.action.UPDATE_EVENT");
        }
        assertTrue(logged);
    }
}
