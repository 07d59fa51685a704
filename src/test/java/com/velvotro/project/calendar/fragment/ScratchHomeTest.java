package com.velvotro.project.calendar.fragment;

import android.app.Application;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import java.util.Arrays;
import java.util.List;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchHomeTest {
    @Test
    public void debug() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        HomePageFragmentTest.HomeScreens.freshInstall(app);
        com.velvotro.project.commonlibrary.def.IEventsManager em = CommonLib.shareInstance().getEventsManager();
        for (String t : new String[]{"周报", "月报"}) { CalendarEvent e = em.createEvent(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L), t); e.setCategoryId("工作"); em.add(e); }
        com.velvotro.project.commonlibrary.model.SettingModel m = CommonLib.shareInstance().getSettingManager().getSettingModel();
        m.setCategory("工作"); m.setSortType(1); CommonLib.shareInstance().getSettingManager().save(m);
        MainActivity activity = start();
        android.os.Bundle b = new android.os.Bundle(); b.putBoolean("BUNDLE_ENABLE_DRAG_ID", true);
        androidx.navigation.fragment.NavHostFragment.findNavController(current(activity)).navigate(R.id.SortPageFragment, b);
        idle(1000);
        View page = current(activity).getView().findViewById(R.id.home_page_view_id);
        RecyclerView list = page.findViewById(R.id.listView);
        System.out.println("DBG title " + text(page, R.id.content_item) + " children " + list.getChildCount());
        for (int round = 0; round < 2; round++) {
            View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
            System.out.println("DBG rows " + row0.getTop() + "/" + row0.getBottom() + " " + row1.getTop() + "/" + row1.getBottom() + " rv " + list.getHeight());
            float dy = row1.getBottom() - row0.getBottom() + 20;
            float x = row0.getWidth() / 2f, y = row0.getTop() + row0.getHeight() / 2f;
            long down = android.os.SystemClock.uptimeMillis();
            touch(list, android.view.MotionEvent.ACTION_DOWN, x, y, down);
            idle(1000);
            dumpIth(list, "after long press");
            for (int i = 1; i <= 10; i++) { touch(list, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, down); idle(50); }
            dumpIth(list, "after moves " + titles(list));
            touch(list, android.view.MotionEvent.ACTION_UP, x, y + dy, down);
            idle(1000);
            java.lang.reflect.Field fl = RecyclerView.class.getDeclaredField("mOnItemTouchListeners"); fl.setAccessible(true);
            for (Object l : (List<?>) fl.get(list)) { if (l.getClass().getName().contains("ItemTouchHelper")) { java.lang.reflect.Field o = l.getClass().getDeclaredField("this$0"); o.setAccessible(true); Object ith = o.get(l);
                java.lang.reflect.Field sel = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mSelected"); sel.setAccessible(true); System.out.println("DBG ith selected " + sel.get(ith)); } }
            System.out.println("DBG after drag " + round + ": " + titles(list) + " stored " + titles2(em.getAllEvents()));
        }
    }
    static void dumpIth(RecyclerView list, String tag) throws Exception {
        java.lang.reflect.Field fi = RecyclerView.class.getDeclaredField("mInterceptingOnItemTouchListener"); fi.setAccessible(true);
        java.lang.reflect.Field fl = RecyclerView.class.getDeclaredField("mOnItemTouchListeners"); fl.setAccessible(true);
        StringBuilder sb = new StringBuilder("DBG " + tag + " intercepting=" + fi.get(list));
        for (Object l : (List<?>) fl.get(list)) { java.lang.reflect.Field o = l.getClass().getDeclaredField("this$0"); o.setAccessible(true); Object h = o.get(l);
            for (String f : new String[]{"mSelected", "mActivePointerId"}) { try { java.lang.reflect.Field sel = h.getClass().getDeclaredField(f); sel.setAccessible(true); sb.append(" ").append(h.getClass().getSimpleName()).append(".").append(f).append("=").append(sel.get(h)); } catch (NoSuchFieldException e) {} } }
        System.out.println(sb);
    }
    static String titles(RecyclerView list) { return titles2(((com.velvotro.project.calendar.adapter.CalendarFullEventAdapter) list.getAdapter()).getDatas()); }
    static String titles2(List<CalendarEvent> l) { StringBuilder sb = new StringBuilder(); for (CalendarEvent e : l) sb.append(e.getTitle()).append(','); return sb.toString();
    }
}
