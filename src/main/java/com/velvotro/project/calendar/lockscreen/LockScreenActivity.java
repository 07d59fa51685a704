/*
 * Shows the top calendar event and a wallpaper over the system keyguard until the user swipes
 * right across a third of the screen. Event data reaches the views two ways: an events-manager
 * observer pushes changes, and a main-thread runnable re-reads the top event every one or two
 * seconds. Each instance adds itself to LockHelper.KEY_GUARD_INSTANCES so the receiver can finish
 * older copies before starting a new one. onDestroy removes the instance from that list,
 * unregisters the observer and stops the refresh loop.
 */
package com.velvotro.project.calendar.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.view.TopEventView;
import com.velvotro.project.uilibrary.view.widgets.WallpaperView;

public class LockScreenActivity extends Activity {

    private WallpaperView mWallpaperView;
    TopEventView topEventView;
    /**
     * Registered weakly in initView and removed in onDestroy; the isDestroyed check returns early
     * so a late callback never touches the views of a finished activity.
     */
    private IEventsManager.IEventsManagerObserver observer = new IEventsManager.IEventsManagerObserver() {
        @Override
        public void onUpdateCalendarEvents() {
            if (isDestroyed()) return;

            if (topEventView != null) {
                calendarEvent = CommonLib.shareInstance().getEventsManager().getTopEvent();
                topEventView.updateEvent(calendarEvent);

                updateTopEvent(calendarEvent);
            }
        }
    };

    private CalendarEvent calendarEvent;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself after each run, so the loop ends only when onDestroy clears the handler. For
     * example, an event in Second or DayHourMinuteSecond units refreshes every 1000 ms, and any
     * other unit or a null event waits 2000 ms; a null event also leaves the view unchanged.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            calendarEvent = CommonLib.shareInstance().getEventsManager().getTopEvent();
            if(topEventView!=null && calendarEvent!=null){
                topEventView.updateEvent(calendarEvent);
            }


            // 单位为2或30时每秒刷新，否则每2秒刷新
            int delay = 2000;
            if(calendarEvent!=null && (calendarEvent.getUnit() == EDisplayUnit.Second
            || calendarEvent.getUnit() == EDisplayUnit.DayHourMinuteSecond)){
                delay = 1000;
            }

            handler.postDelayed(this, delay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so the list holds only live lock screens for the
        // receiver to finish.
        LockHelper.KEY_GUARD_INSTANCES.add(this);

        //在锁屏上显示并解除键盘锁
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_lock_screen);

        int alpha = 100;
        StatusBarUtil.setTranslucent(this, alpha);

        // The field must be set before updateTopEvent runs, since that method does nothing while
        // the field is null.
        calendarEvent = CommonLib.shareInstance().getEventsManager().getTopEvent();
        initView();
        updateTopEvent(calendarEvent);

        handler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockHelper.KEY_GUARD_INSTANCES.remove(this);
        CommonLib.shareInstance().getEventsManager().removeObserver(observer);
        // Passing null drops every pending post, including the self-reposting runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Needs the content view set first; it also fills screenWidth for the swipe test, and
     * mWallpaperView must be found before updateTopEvent is called.
     */
    private void initView(){
        topEventView = findViewById(R.id.top_event);

        CommonLib.shareInstance().getEventsManager().addWeakObserver(observer);

        CalendarEvent topEvent = CommonLib.shareInstance().getEventsManager().getTopEvent();
        if(topEvent==null){
            topEventView.setVisibility(View.INVISIBLE);
        }else{
            topEventView.setVisibility(View.VISIBLE);
            topEventView.updateEvent(topEvent);
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        mWallpaperView = findViewById(R.id.wallpaper_view_id);
        if(topEvent!=null){
            updateTopEvent(topEvent);
        }
    }

    /**
     * Returns without drawing whenever the calendarEvent field is null, whatever the argument;
     * otherwise passes the argument to the wallpaper view.
     */
    private void updateTopEvent(CalendarEvent calendarEvent){
        if(this.calendarEvent == null ) return;

        mWallpaperView.update(calendarEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and menu so the default handling never runs.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:// 拦截返回键
            case KeyEvent.KEYCODE_MENU:// 拦截菜单键
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 按返回键不执行任何操作
    }
    float downX;
    float screenWidth;

    /**
     * Only a rightward drag counts, checked on both move and up. Example: on a 1080 px wide screen
     * the threshold is 360, so a down at x=100 finishes the activity once x passes 460.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            downX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (event.getX() - downX > screenWidth / 3) {
                finish();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (event.getX() - downX > screenWidth / 3) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
