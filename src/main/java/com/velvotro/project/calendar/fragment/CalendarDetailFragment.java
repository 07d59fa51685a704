/*
 * Shows every event from the events manager as a swipeable page, drawn as poster pages or calendar
 * pages depending on the home page style setting. onViewCreated resolves the event to show through
 * initData, wires the title, wallpaper and share buttons, then updateView inflates the matching
 * stub once and builds its pager, where page i always shows event i of the list. Every page change
 * goes through updatePosition, which stores the position and calendarEvent, sets the "n/total"
 * title and updates the wallpaper view, so edit, wallpaper and share act on the page in view. The
 * per-second hook re-renders only the current page, and share hides controls, takes a screenshot
 * and restores them a second later.
 */
package com.velvotro.project.calendar.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.ShareDialogFragment;
import com.velvotro.project.calendar.lockscreen.ScreenShot;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.view.EventCalendarView;
import com.velvotro.project.calendar.view.EventPosterView;
import com.velvotro.project.calendar.view.EventView;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EAnimationType;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.activity.IActivityAction;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.WallpaperView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历详情页
 */
public class CalendarDetailFragment extends BaseFragment {

    /**
     * Root view, set in onViewCreated; onDestroy checks it for null because it is unset if the
     * view was never created.
     */
    private View mView;
    private ViewPager mCalendarViewPage;
    private ViewPager mPosterViewPage;
    private Title1 title;
    private CalendarEvent calendarEvent;
    private WallpaperView mWallpaperView;
    /**
     * Starts as an empty adapter whose getCount is 0; initCalendarViewPage replaces it with one
     * holding the built pages.
     */
    private EventPagerAdapter calendarPagerAdapter = new EventPagerAdapter();
    private List<CalendarEvent> list;
    /**
     * Stays -1 until updatePosition or a page selection sets it; initPosterViewPage treats a
     * negative value as the first build.
     */
    private int position = -1;  //记录当前ViewPage的位置

    private boolean isRecordscreen; //判断录屏状态
    /**
     * Preferences file read in onViewCreated for the record-screen flag, which defaults to false
     * when absent.
     */
    final SharedPreferences sp = getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);

    /**
     * Opens the editor with only the id of the event on screen; any exception, such as a null
     * calendarEvent, is printed and the tap does nothing.
     */
    private void editEvent() {
        try {
            // The manager's cached event is cleared before navigating, so the editor gets the
            // event only through the id in the bundle.
            CommonLib.shareInstance().getEventsManager().setCacheEvent(null);
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, calendarEvent.getEventId());
            NavHostFragment.findNavController(this).navigate(R.id.detail_event_2_update_event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onAttach and removed in onDetach, so it only receives updates while the
     * fragment is attached.
     */
    private IEventsManager.IEventsManagerObserver observer = new IEventsManager.IEventsManagerObserver() {
        @Override
        public void onUpdateCalendarEvents() {
            if (isDetached()) return;
        }
    };


    /**
     * Builds one calendar view per event in list order, so the pager's page index equals the
     * event's index in list.
     */
    private void initCalendarViewPage() {
        List<EventView> views = new ArrayList<>();
        for (CalendarEvent event : list) {
            EventCalendarView eventCalendarView = new EventCalendarView(getContext());
            eventCalendarView.getRemainDays().setEnabled(true);
            eventCalendarView.getContent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances the display unit on the shared CalendarEvent object itself, so the
                    // change is seen by every holder of that event, then re-renders this page.
                    event.setUnit(getNextDislayUnit(event.getUnit()));
                    eventCalendarView.update(event);
                    resetEverySecond();
                }
            });
            eventCalendarView.update(event);
            views.add(eventCalendarView);
        }
        calendarPagerAdapter = new EventPagerAdapter();
        calendarPagerAdapter.setData(views, list);
        mCalendarViewPage.setAdapter(calendarPagerAdapter);
        // If calendarEvent is not in list, indexOf gives -1; updatePosition below turns that into
        // the last event.
        mCalendarViewPage.setCurrentItem(list.indexOf(calendarEvent), true);
        // The same listener instance is reused across rebuilds, so removing it first keeps it
        // registered only once.
        mCalendarViewPage.removeOnPageChangeListener(pageChangeListener);
        mCalendarViewPage.addOnPageChangeListener(pageChangeListener);
        // Because pages and events share indexes, view i is rendered with event i.
        int count = calendarPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            EventView mEventView = calendarPagerAdapter.viewList.get(i);
            mEventView.update(list.get(i));
        }
        updatePosition(list.indexOf(calendarEvent));
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored before updatePosition, which may still clamp it and overwrite it.
            CalendarDetailFragment.this.position = position;
            updatePosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initData(Bundle arguments) {
        // On a rebuild (back from edit or wallpaper) the event the user was on stays, not the one
        // the screen was opened with.
        int eventId = calendarEvent != null ? calendarEvent.getEventId() : arguments.getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID);
        Logger.d(" BUNDLE_NAME_EVENT_ID initData %d", eventId);
        // May be null when the event was deleted, for example while it was being edited.
        calendarEvent = CommonLib.shareInstance().getEventsManager().getEventById(eventId);
        List<CalendarEvent> allEvents = CommonLib.shareInstance().getEventsManager().getAllEvents();
        // The index of the event is remembered only the first time it is found, as the fallback
        // slot for later rebuilds.
        if (lastIndex == -1 && calendarEvent != null) {
            lastIndex = allEvents.indexOf(calendarEvent);
        }
        // When the event is gone, the event now at the remembered index is shown, or the last one
        // if the list shrank: with lastIndex 3 and three events left, index 2 is used. With no
        // events, calendarEvent stays null and onViewCreated goes back.
        if (lastIndex != -1 && calendarEvent == null && allEvents.size() > 0) {
            if (lastIndex < allEvents.size()) {
                calendarEvent = allEvents.get(lastIndex);
            } else {
                calendarEvent = allEvents.get(allEvents.size() - 1);
            }
        }
    }

    /**
     * Same build as initCalendarViewPage but with poster views, using its own adapter, and with
     * the page set without a smooth scroll.
     */
    private void initPosterViewPage() {
        List<EventView> views = new ArrayList<>();
        for (CalendarEvent event : list) {
            EventPosterView eventViewPoster = new EventPosterView(getContext());
            eventViewPoster.getRemainDays().setEnabled(true);
            eventViewPoster.getContent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event.setUnit(getNextDislayUnit(event.getUnit()));
                    eventViewPoster.update(event);
                    resetEverySecond();
                }
            });
            eventViewPoster.update(event);
            views.add(eventViewPoster);
        }
        posterPagerAdapter = new EventPagerAdapter();
        posterPagerAdapter.setData(views, list);
        mPosterViewPage.setAdapter(posterPagerAdapter);
        mPosterViewPage.setCurrentItem(list.indexOf(calendarEvent));
        mPosterViewPage.removeOnPageChangeListener(pageChangeListener);
        mPosterViewPage.addOnPageChangeListener(pageChangeListener);
        int count = posterPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            EventView mEventView = posterPagerAdapter.viewList.get(i);
            mEventView.update(list.get(i));
        }
        // Makes the pager re-query its item count after the new views are set.
        posterPagerAdapter.notifyDataSetChanged();
        Logger.d("current index is: %d", list.indexOf(calendarEvent));
        // On the first build, position is still -1, so the page of calendarEvent is shown without
        // animation. On a rebuild, calendarEvent is the previously selected event, shown animated.
        int index = list.indexOf(calendarEvent);
        boolean animated = this.position < 0 ? false : true;
        updatePosition(index, animated);
    }

    /**
     * Main-thread handler used by onDestroy for its delayed task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index of the shown event in the full list, -1 until initData first finds the event; it
     * survives view rebuilds.
     */
    private int lastIndex = -1;

    /**
     * Left image goes back; the right item is labelled edit and opens the editor for the current
     * event.
     */
    private void initTitle() {
        title = mView.findViewById(R.id.title_id);
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setRightText(R.string.s_edit);
        title.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEvent();
            }
        });
        title.setLeftImage(R.drawable.title_back);
    }

    /**
     * Base class hook that supplies the layout; it is not attached to the container here.
     */
    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_event_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);


        // When the record-screen flag is set, the wallpaper and share buttons are hidden;
        // INVISIBLE keeps their layout space.
        isRecordscreen = sp.getBoolean("RECORDSREEN", false);
        Logger.d("onViewCreated");
        // Runs before list is loaded, so calendarEvent is resolved from the manager rather than
        // from the pager's list.
        initData(getArguments());
        this.mView = mView;
        if (isRecordscreen == true) {//如果录屏时下面的按钮需要隐藏
            mView.findViewById(R.id.wallpaper_id).setVisibility(View.INVISIBLE);
            this.mView.findViewById(R.id.share_id).setVisibility(View.INVISIBLE);
        }
        initTitle();
        mWallpaperView = this.mView.findViewById(R.id.wallpaper_view_id);
        this.mView.findViewById(R.id.wallpaper_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWallpaper();
            }
        });
        this.mView.findViewById(R.id.share_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // With no resolvable event or an empty list the screen goes back before any pager is
        // built; the title was already set up, so goBack can run.
        list = CommonLib.shareInstance().getEventsManager().getAllEvents();
        if (calendarEvent == null || list.size() == 0) {
            goBack();
            return;
        }
        SettingModel settingModel = CommonLib.shareInstance().getSettingManager().getSettingModel();
        // The style setting is read fresh on each view creation, so a style change made elsewhere
        // shows on return.
        updateView(settingModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the root view's background drawable is detached here; the bitmap itself is not
        // released by this code.
        if (this.mView != null) {
            Drawable background = this.mView.getBackground();
            if (background != null && background instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            bitmap.isRecycled();
                        }
                    }
                }, 1000);

            }
            this.mView.setBackground(null);
        }
    }

    /**
     * Observer registration is tied to attach and detach rather than to the view lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CommonLib.shareInstance().getEventsManager().addWeakObserver(observer);
    }

    @Override
    public void onDetach() {
        CommonLib.shareInstance().getEventsManager().removeObserver(observer);
        super.onDetach();
    }

    private View calendarView;
    private View posterView;
    private EventPagerAdapter posterPagerAdapter = new EventPagerAdapter();

    /**
     * Shows one style and hides the other with INVISIBLE; a pager already built for the other
     * style stays in memory and keeps being refreshed by updateAnim.
     */
    private void updateView(SettingModel settingModel) {
        Logger.d(" getPageDetailType " + settingModel.getHomePageStyle() + " posterView " + posterView + ", calendarView " + calendarView);
        if (settingModel.getHomePageStyle() == EHomePageStyle.FullScreen) {

            if (isRecordscreen == false) {//如果录屏时下面的按钮需要隐藏
                mView.findViewById(R.id.wallpaper_id).setVisibility(View.VISIBLE);
            }
            // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
            // inflated view is cached and reused on later calls.
            if (posterView == null) {
                ViewStub posterViewSub = mView.findViewById(R.id.full_page_view_sub_id);
                posterViewSub.inflate();
                posterView = mView.findViewById(R.id.full_page_viev_id);
            }

            // The pager is looked up again each time, because initPosterViewPage builds a new
            // adapter on every call.
            mPosterViewPage = posterView.findViewById(R.id.listView);
            initPosterViewPage();
            posterView.setVisibility(View.VISIBLE);
            if (calendarView != null) {
                calendarView.setVisibility(View.INVISIBLE);
            }
        } else {
            // The wallpaper button is shown only in full-screen style, and only when not
            // recording.
            mView.findViewById(R.id.wallpaper_id).setVisibility(View.GONE);
            /**
             * 日历样式
             */
            if (calendarView == null) {
                // Inflated once for the same reason as the poster stub above.
                ViewStub calendarViewSub = mView.findViewById(R.id.calendar_page_view_sub_id);
                calendarViewSub.inflate();
                calendarView = mView.findViewById(R.id.calendar_page_viev_id);
            }
            mCalendarViewPage = calendarView.findViewById(R.id.listView);
            initCalendarViewPage();
            calendarView.setVisibility(View.VISIBLE);
            if (posterView != null) {
                posterView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Override of the base class's per-second hook; only the page in view is refreshed.
     */
    @Override
    public void updateEverySecond() {
        updateAnim();
    }

    /**
     * Each built pager re-renders just its current page with the event at the same index; other
     * pages keep their last render until scrolled to.
     */
    private void updateAnim() {
        if (mCalendarViewPage != null) {
            if (mCalendarViewPage != null) {
                int currentItem = mCalendarViewPage.getCurrentItem();
                EventView mEventView = calendarPagerAdapter.viewList.get(currentItem);
                mEventView.update(calendarPagerAdapter.datas.get(currentItem));
            }
        }
        // posterPagerAdapter is never null here, so the pager check decides whether the poster
        // style has been built.
        if (posterPagerAdapter != null && mPosterViewPage != null) {
            int currentItem = mPosterViewPage.getCurrentItem();
            EventView mEventView = posterPagerAdapter.viewList.get(currentItem);
            mEventView.update(posterPagerAdapter.datas.get(currentItem));
        }
    }

    /**
     * Page changes always animate the wallpaper.
     */
    void updatePosition(int position) {
        updatePosition(position, true);
    }

    /**
     * Reads the manager's current list, so an index past the end or negative is clamped to the
     * last event: position 5 with three events becomes 2 and the title "3/3". With no events,
     * nothing changes.
     */
    void updatePosition(int position, boolean needAnimation) {
        List<CalendarEvent> list = CommonLib.shareInstance().getEventsManager().getAllEvents();
        if (list.size() == 0) {
            return;
        }
        if (position >= list.size() || position < 0) {
            position = list.size() - 1;
        }
        this.position = position;
        // calendarEvent always follows the page in view, so edit, wallpaper and share use it.
        calendarEvent = list.get(position);
        title.setTitle((position + 1) + "/" + list.size());
        // Full-screen style updates the wallpaper for the new event; the other style stops any
        // video and shows the plain background.
        if (CommonLib.shareInstance().getSettingManager().getSettingModel().getHomePageStyle() == EHomePageStyle.FullScreen) {
            mWallpaperView.update(calendarEvent, needAnimation);
        } else {
            mWallpaperView.stopVideo();
            mWallpaperView.showSimpleBg();
        }
    }

    /**
     * Like editEvent but opens the wallpaper screen; failures are printed and ignored.
     */
    private void editWallpaper() {
        try {
            CommonLib.shareInstance().getEventsManager().setCacheEvent(null);
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, calendarEvent.getEventId());
            NavHostFragment.findNavController(this).navigate(R.id.action_detail_event_2_wallpaper, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the hosting activity to implement IActivityAction, as it is cast without a check.
     */
    void share() {
        if (getActivity() == null) {
            return;
        }

        ((IActivityAction) getActivity()).requestStoragePerssion(new IActivityAction.OnRequestStoragePermission() {
            @Override
            public void onResult(boolean success) {
                // The fragment may have left its activity while the permission request was
                // pending.
                if (getActivity() == null) {
                    return;
                }
                if (success) {
                    View mTitleView = mView.findViewById(R.id.title_id);
                    View mWallpaperBtnView = mView.findViewById(R.id.wallpaper_id);
                    View mShareBtnView = mView.findViewById(R.id.share_id);
                    View mShareQrcodeView = mView.findViewById(R.id.share_qrcode_view_id);
                    View mImageView = mView.findViewById(R.id.image_view_id);
                    // Prior states are saved so the image view and wallpaper button are restored
                    // only as they were; the title and share button are always made visible again.
                    final boolean mImageViewVisibility = mImageView.getVisibility() == View.VISIBLE;
                    final boolean mWallpaperBtnViewVisibility = mWallpaperBtnView.getVisibility() == View.VISIBLE;
                    if (mTitleView != null) {
                        mTitleView.setVisibility(View.INVISIBLE);
                    }
                    if (mShareBtnView != null) {
                        mShareBtnView.setVisibility(View.INVISIBLE);
                    }
                    // The QR code view is shown only for the screenshot and set GONE afterwards
                    // whatever its earlier state.
                    if (mShareQrcodeView != null) {
                        mShareQrcodeView.setVisibility(View.VISIBLE);
                    }
                    if (mImageView != null) {
                        if (!mImageViewVisibility) {
                            mImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mWallpaperBtnView != null) {
                        if (mWallpaperBtnViewVisibility) {
                            mWallpaperBtnView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Posted instead of run inline, so the capture runs after the current message,
                    // which applied the visibility changes, has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ScreenShot.takeScreenShot(getActivity());
                            ShareDialogFragment dialogFragment = new ShareDialogFragment();
                            dialogFragment.setOnClickListener(new ShareDialogFragment.IOnClickListener() {
                                @Override
                                public void download() {
                                    // Saves the screenshot to the device's images with a title
                                    // built from the current time in milliseconds, then shows a
                                    // success tip closed after 1500 ms.
                                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "IMG" + System.currentTimeMillis(), null);
                                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                            .setTipWord("\u5df2\u4fdd\u5b58\u5230\u76f8\u518c")
                                            .create();
                                    tipDialog.show();
                                    mView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            tipDialog.dismiss();
                                        }
                                    }, 1500);
                                }

                                @Override
                                public void more() {
                                    // Hands the same screenshot to the system share flow through
                                    // ScreenShot.
                                    ScreenShot.share(getActivity(), bitmap);
                                }
                            });
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "ShareDialogFragment");
                            // Controls are put back one second after the dialog is shown, whether
                            // or not the user has picked an action.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTitleView != null) {
                                        mTitleView.setVisibility(View.VISIBLE);
                                    }
                                    if (mShareBtnView != null) {
                                        mShareBtnView.setVisibility(View.VISIBLE);
                                    }
                                    if (mImageView != null) {
                                        if (!mImageViewVisibility) {
                                            mImageView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    if (mWallpaperBtnView != null) {
                                        if (mWallpaperBtnViewVisibility) {
                                            mWallpaperBtnView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (mShareQrcodeView != null) {
                                        mShareQrcodeView.setVisibility(View.GONE);
                                    }
                                }
                            }, 1000);
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * Steps to the next animation type; going past None wraps back to Evaporate.
     */
    static int getNextAnimationType(int animationType) {
        int type = animationType + 1;
        if (type > EAnimationType.None) {
            type = EAnimationType.Evaporate;
        }
        return type;
    }

    // Cycles through the display units: 2 -> 4 -> 8 -> 16 -> 30 -> 112 -> 2
    static int getNextDislayUnit(int displayUnit) {
        // Second goes to Minute, Minute to Hour, Day to DayHourMinuteSecond, DayHourMinuteSecond
        // to YearMonthDay and YearMonthDay back to Second.
        switch (displayUnit) {
            case EDisplayUnit.Second:
                displayUnit = EDisplayUnit.Minute;
                break;
            case EDisplayUnit.Minute:
                displayUnit = EDisplayUnit.Hour;
                break;
            case EDisplayUnit.Day:
                displayUnit = EDisplayUnit.DayHourMinuteSecond;
                break;
            case EDisplayUnit.DayHourMinuteSecond:
                displayUnit = EDisplayUnit.YearMonthDay;
                break;
            case EDisplayUnit.YearMonthDay:
                displayUnit = EDisplayUnit.Second;
                break;
            // Hour and any value not listed move to Day.
            default:
                displayUnit = EDisplayUnit.Day;
                break;
        }
        return displayUnit;
    }


    /**
     * Serves prebuilt views instead of creating them on demand; datas is the event list matched to
     * viewList by index.
     */
    static class EventPagerAdapter extends PagerAdapter {

        List<CalendarEvent> datas;

        List<EventView> viewList;

        /**
         * The view is only detached; it stays in viewList and is added again when the page
         * returns.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        /**
         * Zero before setData is called.
         */
        @Override
        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        /**
         * instantiateItem returns the view itself, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * A view still attached to a pager, for example after an adapter rebuild, would fail to be
         * added again; the old pager's children are all removed first.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager parent = ((ViewPager) viewList.get(position).getParent());
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        /**
         * Both lists are held as given, and callers pass them in the same order.
         */
        public void setData(List<EventView> views, List<CalendarEvent> datas) {
            this.viewList = views;
            this.datas = datas;
        }

        /**
         * Returns null when no views are set or i is at or past the end.
         */
        public EventView getEventView(int i) {
            if (viewList != null && viewList.size() > i) {
                return viewList.get(i);
            }
            return null;
        }
    }

    /**
     * Returns true, opting this screen in to the per-second updates handled by updateEverySecond.
     */
    @Override
    public boolean enableUpdateEverySecond() {
        return true;
    }

}
