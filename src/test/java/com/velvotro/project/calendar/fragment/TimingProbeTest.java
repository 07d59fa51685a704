package com.velvotro.project.calendar.fragment;

import com.velvotro.project.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimingProbeTest {
    @Test
    public void a() throws Exception {
        long t = System.currentTimeMillis();
        EventScreens app = EventScreens.home();
        System.out.println("HOME " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
        app.navigate(R.id.home_page_2_add_event, null);
        System.out.println("NAV " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
        app.tap(R.id.lunar_id);
        System.out.println("LUNAR " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
        app.tap(R.id.solar_id);
        System.out.println("SOLAR " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
    }
    @Test
    public void b() throws Exception {
        long t = System.currentTimeMillis();
        EventScreens app = EventScreens.home();
        System.out.println("HOME2 " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
    }
}
