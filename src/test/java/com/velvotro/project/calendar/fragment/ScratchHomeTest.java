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
        MainActivity activity = start();
        List<CalendarEvent> events = CommonLib.shareInstance().getEventsManager().getAllEvents();
        RecyclerView list = activity.findViewById(R.id.home_page_view_id).findViewById(R.id.listView);
        rowWithText(list, R.id.item_title, events.get(1).getTitle()).performClick();
        idle(1000);
        Fragment detail = current(activity);
        androidx.viewpager.widget.ViewPager pager = detail.getView().findViewById(R.id.full_page_viev_id).findViewById(R.id.listView);
        pager.setCurrentItem(2);
        idle(1000);
        ((CalendarDetailFragment.EventPagerAdapter) pager.getAdapter()).viewList.get(2).getContent().performClick();
        System.out.println("DBG unit clicked");
        View title = detail.getView().findViewById(R.id.title_id);
        View right = title.findViewById(R.id.right_item);
        System.out.println("DBG right enabled " + right.isEnabled() + " text " + ((android.widget.TextView) right).getText());
        click(title, R.id.right_item);
        System.out.println("DBG current after edit " + current(activity));
        androidx.navigation.fragment.NavHostFragment.findNavController(current(activity)).navigateUp();
        idle(1000);
        System.out.println("DBG back " + current(activity) + " item " + pager.getCurrentItem());
        View share = detail.getView().findViewById(R.id.share_id);
        click(detail.getView(), R.id.share_id);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("DBG after " + Arrays.toString(asked.requestedPermissions) + asked.requestCode);
        java.lang.reflect.Field cbf = com.velvotro.project.uilibrary.activity.BaseActivity.class.getDeclaredField("mStoragePermissionCallback");
        cbf.setAccessible(true);
        System.out.println("DBG cb " + cbf.get(activity));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        System.out.println("DBG cb after " + cbf.get(activity));
        System.out.println("DBG qr " + detail.getView().findViewById(R.id.share_qrcode_view_id).getVisibility());
        try { android.graphics.Bitmap b = com.velvotro.project.calendar.lockscreen.ScreenShot.takeScreenShot(activity); System.out.println("DBG shot " + b.getWidth() + "x" + b.getHeight()); } catch (Throwable t) { t.printStackTrace(System.out); }
        idle(100);
        System.out.println("DBG frags " + activity.getSupportFragmentManager().getFragments());
    }
}
