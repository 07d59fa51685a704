/*
 * Test helpers that undo the process-wide state widget providers keep between Robolectric tests.
 * reset starts a fresh process through EventScreens and then empties WidgetUtils' static caches by
 * reflection, so nothing from one test's stored backgrounds reaches the next. stopTimers calls
 * onDisabled on all five provider classes, and await polls the shadow widget manager until a
 * provider's timer has drawn the view a test wants. Tests call stopTimers in a finally block so
 * provider threads never outlive the test that started them.
 */
package com.velvotro.project.calendar.widget;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.fragment.EventScreens;

import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Resets the process-wide state the widgets keep between Robolectric tests, and waits for the
 * providers' timer threads to draw.
 */
public class WidgetTestSupport {

    /** A fresh process (EventScreens.freshProcess) with WidgetUtils' caches emptied; returns the application. */
    public static Application reset() throws Exception {
        EventScreens.freshProcess();
        // Nulls the static spUtils field, so no instance from before the fresh process stays
        // reachable through WidgetUtils.
        EventScreens.setStatic(WidgetUtils.class, "spUtils", null);
        // Both maps are read with get(null), so they are static fields; clear() empties the
        // existing map objects in place rather than assigning new ones.
        for (String map : new String[]{"appWidgetBgPathMap", "appWidgetBgCropPathMap"}) {
            Field f = WidgetUtils.class.getDeclaredField(map);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        return ApplicationProvider.getApplicationContext();
    }

    public static void stopTimers(Context context) {
        // onDisabled is the callback the system sends when a provider's last widget goes away;
        // calling it on every provider kind, each with the given context, is how the timer threads
        // are stopped.
        new EventAppWidget_4_1().onDisabled(context);
        new EventAppWidget_4_2().onDisabled(context);
        new EventAppWidget_2_2().onDisabled(context);
        new EventSimpleAppWidget_2_2().onDisabled(context);
        new EventSimpleAppWidget_1_1().onDisabled(context);
    }

    /** Waits up to 5 s for a provider's timer to leave the widget's view in the wanted state. */
    public static View await(ShadowAppWidgetManager manager, int appWidgetId, Predicate<View> done) throws InterruptedException {
        // 100 tries with 50 ms sleeps gives the 5 s limit; the predicate sees every intermediate
        // view, so it must accept only the final drawn state.
        for (int i = 0; i < 100; i++) {
            View view = manager.getViewFor(appWidgetId);
            if (done.test(view)) {
                return view;
            }
            Thread.sleep(50);
        }
        // Reaching here means no poll satisfied the predicate; the AssertionError fails the test
        // and names the widget id.
        throw new AssertionError("widget " + appWidgetId + " not drawn as expected");
    }
}
