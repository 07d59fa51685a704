package com.velvotro.project.calendar.widget;

import android.content.Context;
import android.view.View;

import com.velvotro.project.commonlibrary.CommonLib;

import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Resets the process-wide state the widgets keep between Robolectric tests, and waits for the
 * providers' timer threads to draw.
 */
public class WidgetTestSupport {

    public static void reset(Context context) throws Exception {
        setStatic(CommonLib.class, "instance", null);
        CommonLib.getInstance().init(context);
        setStatic(WidgetUtils.class, "SPUtils", null);
        for (String map : new String[]{"appWidgetBgPathMap", "appWidgetBgCropPathMap"}) {
            Field f = WidgetUtils.class.getDeclaredField(map);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    public static void stopTimers(Context context) {
        new EventAppWidget_4_1().onDisabled(context);
        new EventAppWidget_4_2().onDisabled(context);
        new EventAppWidget_2_2().onDisabled(context);
        new EventSimpleAppWidget_2_2().onDisabled(context);
        new EventSimpleAppWidget_1_1().onDisabled(context);
    }

    /** Waits up to 5 s for a provider's timer to leave the widget's view in the wanted state. */
    public static View await(ShadowAppWidgetManager manager, int appWidgetId, Predicate<View> done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            View view = manager.getViewFor(appWidgetId);
            if (done.test(view)) {
                return view;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("widget " + appWidgetId + " not drawn as expected");
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
