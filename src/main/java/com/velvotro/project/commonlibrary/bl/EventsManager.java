/*
 * Keeps the app's countdown events as one ordered in-memory list, persisted as JSON in the
 * "CountDown" preferences file, and passes changes on to a calendar notification manager,
 * home-screen widgets and registered observers. init() must run first: it loads the list or builds
 * three default events, and it sets the preferences that every save writes to. The mutators edit
 * the list, then call refreshTopEvent(), which leaves at most index 0 flagged as top and notifies
 * observers, then save(), which reschedules a one-minute widget refresh alarm and writes the JSON.
 * The list queries filter a copy of the list by the category selected in the settings manager and
 * may sort that copy, so only the mutators change the stored order.
 */
package com.velvotro.project.commonlibrary.bl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.Constant;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.annotation.EAnimationType;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.annotation.ERepeat;
import com.velvotro.project.commonlibrary.annotation.ESortType;
import com.velvotro.project.commonlibrary.bl.notification.CalendarNotificationManager;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.LunarCalendar1;
import com.velvotro.project.commonlibrary.util.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsManager implements IEventsManager {
    /**
     * Last event made by createEvent, so getEventById can return it while it is being edited and
     * before add() puts it in the list.
     */
    private CalendarEvent addingCalendarEvent;
    /**
     * Only setCacheEvent and getCacheEvent touch it; nothing else in this class reads it.
     */
    private CalendarEvent cacheEvent;

    /**
     * Static, so ids keep rising across instances; generateNextEventId only raises it and never
     * lowers it.
     */
    static int nextEventId;

    /**
     * Stored order: index 0 is the head slot, the only one refreshTopEvent may flag as top; init()
     * replaces this list wholesale.
     */
    private List<CalendarEvent> calendarEventList = new ArrayList<>();
    private CalendarNotificationManager calendarNotificationManager;
    private Gson gson = new Gson();

    /**
     * Held strongly until removeObserver drops them.
     */
    private List<IEventsManagerObserver> observerList = new ArrayList<>();
    /**
     * Held weakly; when notifying, cleared references are skipped but stay in the list.
     */
    private List<WeakReference<IEventsManagerObserver>> weakObserverList = new ArrayList<>();

    /**
     * Set by init(); save() writes through it, so init must run before any mutator.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Replaces the list with three starter events and saves them; runs only when nothing is
     * stored. The list is emptied before createEvent runs, so with the counter still at 0 the ids
     * come out as 1, 2 and 3.
     */
    private void createDefaultEventList() {
        calendarEventList = new ArrayList<>();
        int year = DateUtils.getYear(new Date());
        // The month-day literal in this year, or in next year once today is past it, so the first
        // countdown lies ahead of today.
        Date targetDate = DateUtils.toDate(year + "0607000000");
        if (DateUtils.today().after(targetDate)) {
            targetDate = DateUtils.toDate((year + 1) + "0607000000");
        }
        CalendarEvent examEvent = this.createEvent(targetDate, "高考倒计时");
        examEvent.setAnimation(EAnimationType.Evaporate);
        examEvent.setNoticeRepeat(ENotificationRate.EveryDay);
        examEvent.setEventRepeat(ERepeat.EveryYear);
        examEvent.setNotes("高考加油！");
        examEvent.setUnit(EDisplayUnit.DayHourMinuteSecond);
        examEvent.setBgImgUrl("wallpaper_3.jpg");
        examEvent.setTop(true);
        // Replaces the 9:00-today notice time set by createEvent with one derived from the target
        // date.
        examEvent.setNoticeTime(DateUtils.getDefaultNotficationTime(examEvent.getTargetDate()).getTime());
        calendarEventList.add(examEvent);

        CalendarEvent newYearEveEvent = this.createEvent(createLunarNewYearEve(), "除夕倒计时");
        newYearEveEvent.setAnimation(EAnimationType.Evaporate);
        newYearEveEvent.setUnit(EDisplayUnit.Day);
        newYearEveEvent.setNoticeRepeat(ENotificationRate.EveryWeek);
        newYearEveEvent.setEventRepeat(ERepeat.None);
        newYearEveEvent.setLunar(true);

        targetDate = newYearEveEvent.getTargetDate();//提醒时间移到当周的星期六
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the difference is 0 to 6 and never
        // moves backward: an eve on a Tuesday (3) gets +4 days. A DAY_OF_MONTH past the month's
        // end rolls into the next month.
        int difference = Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK);
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + difference);
        newYearEveEvent.setNoticeTime(DateUtils.getDefaultNotficationNightTime(c.getTime()).getTime());
        newYearEveEvent.setNotes("每一天都值得期待～");
        calendarEventList.add(newYearEveEvent);

        // The target is today at midnight, so this hint event is already in the past when it is
        // created.
        CalendarEvent swipeHintEvent = this.createEvent(DateUtils.toDate(DateUtils.toYearMonthDay(new Date()) + "000000"), "左滑置顶");
        swipeHintEvent.setNoticeRepeat(ENotificationRate.None);
        swipeHintEvent.setEventRepeat(ERepeat.None);
        swipeHintEvent.setAnimation(EAnimationType.Evaporate);
        swipeHintEvent.setUnit(EDisplayUnit.Second);
        swipeHintEvent.setBgImgUrl("wallpaper_6.jpg");//默认图片为6
        swipeHintEvent.setNotes("点击右上方编辑，可修改日期单位 !");
        swipeHintEvent.setNoticeTime(DateUtils.getDefaultNotficationTime(swipeHintEvent.getTargetDate()).getTime());
        calendarEventList.add(swipeHintEvent);

        // Writes the defaults at once, so the next init() loads them instead of building them
        // again.
        save();
    }

    /**
     * Returns a new list, so callers can sort it without reordering calendarEventList. An empty
     * category, on the setting or on an event, counts as CATEGORY_ALL. With the setting at ALL
     * every event passes; otherwise only events whose category equals the setting pass, so
     * uncategorised events drop out.
     */
    private List<CalendarEvent> fliterEventsBySetting() {
        List<CalendarEvent> filteredEvents = new ArrayList<>();
        SettingModel settingModel = CommonLib.shareInstance().getSettingManager().getSettingModel();
        String selectedCategoryId = "";
        if (TextUtils.isEmpty(settingModel.getCategory())) {
            selectedCategoryId = Constant.DefaultValue.CATEGORY_ALL;
        } else {
            selectedCategoryId = settingModel.getCategory();
        }
        if (calendarEventList != null) {
            for (CalendarEvent calendarEvent : calendarEventList) {
                String finalCategoryId = "";
                if (TextUtils.isEmpty(calendarEvent.getCategoryId())) {
                    finalCategoryId = Constant.DefaultValue.CATEGORY_ALL;
                } else {
                    finalCategoryId = calendarEvent.getCategoryId();
                }
                if (selectedCategoryId.equals(Constant.DefaultValue.CATEGORY_ALL)
                    || finalCategoryId.equals(selectedCategoryId)) {
                    filteredEvents.add(calendarEvent);
                }
            }
        }
        return filteredEvents;
    }

    /**
     * Returns one more than the larger of the stored counter and the highest id in the list.
     * Example: ids 3 and 7 with the counter at 0 give 8; a counter already at 9, from an event
     * created but never added, gives 10.
     */
    private synchronized int generateNextEventId() {
        int lastId = 0;
        if (calendarEventList != null) {
            for (CalendarEvent calendarEvent : calendarEventList) {
                lastId = Math.max(lastId, calendarEvent.getEventId());
            }
        }
        if (nextEventId < lastId) {
            nextEventId = lastId;
        }
        return ++nextEventId;
    }

    /**
     * Strong observers are told first, then the live weak ones. This runs from refreshTopEvent, so
     * observers run before save() writes the change.
     */
    private void onUpdate() {
        for (IEventsManagerObserver observer : observerList) {
            observer.onUpdateCalendarEvents();
        }

        for (WeakReference<IEventsManagerObserver> ref : weakObserverList) {
            IEventsManagerObserver obs = ref.get();

            if (obs != null) {
                Logger.e("onUpdate " + obs);
                obs.onUpdateCalendarEvents();
            }
        }
    }

    /**
     * Clears every top flag, then sets it on index 0 only if some event had it. That leaves at
     * most one top event, always at the head. Example: [A, B(top)] becomes [A(top), B], so a
     * caller that wants B on top must move it to index 0 first, as pinTop does.
     */
    private void refreshTopEvent() {
        boolean isTopEventExist = false;
        for (CalendarEvent calendarEvent : calendarEventList) {
            if (calendarEvent.isTop()) {
                isTopEventExist = true;
            }
            calendarEvent.setTop(false);
        }
        if (calendarEventList.size() > 0) {
            if (isTopEventExist) {
                calendarEventList.get(0).setTop(true);
            }
        }
        onUpdate();
    }

    /**
     * Runs after every change: it sends the widget update again and rewrites the whole list.
     */
    private void save() {
        Intent intent = new Intent();

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        Context mContext = XApplication.shareInstance().getContext();
        // A broadcast to this app's widget providers. AppWidgetProvider calls onUpdate only when
        // ids come with it: those of every widget placed from this app.
        intent.setPackage(mContext.getPackageName());
        // Ids from every matching receiver are appended in turn: providers with ids [4] and [9,
        // 11] give [4, 9, 11].
        int[] appWidgetIds = new int[0];
        for (ResolveInfo provider : mContext.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            int[] ids = AppWidgetManager.getInstance(mContext).getAppWidgetIds(new ComponentName(mContext, provider.activityInfo.name));
            appWidgetIds = Arrays.copyOf(appWidgetIds, appWidgetIds.length + ids.length);
            System.arraycopy(ids, 0, appWidgetIds, appWidgetIds.length - ids.length, ids.length);
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // The request code and intent are the same each time, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent with the fresh ids. The cancel below drops the previous schedule before
        // the new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME fires from now and then every 60 000 ms, without waking a sleeping
        // device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime(), 1000 * 60, pendingIntent); //定时任务，每分钟更新一次widget
        String json = gson.toJson(calendarEventList);
        Logger.d("save(): %s ", json);
        // commit() writes synchronously, so the JSON is stored by the time save() returns.
        sharedPreferences.edit().putString("EVENT_LIST", json).commit();
    }

    @Override
    public void add(CalendarEvent event) {
        // A top event takes index 0. Any other event goes to index 1, behind the current head, or
        // to index 0 of an empty list. Example: [A(top), B] plus a non-top C gives [A, C, B].
        if (event.isTop()) {
            calendarEventList.add(0, event);
        } else {
            if (calendarEventList.size() == 0) {
                calendarEventList.add(event);
            } else {
                calendarEventList.add(1, event);
            }
        }

        if (this.calendarNotificationManager != null) {
            this.calendarNotificationManager.add(event);
        }
        refreshTopEvent();
        save();
    }

    @Override
    public void updateAllEventList(List<CalendarEvent> calendarEvents) {
        // The given list may hold one category only (getAllEvents filters by the setting): its
        // events take the slots they held, in the new order, and every other event stays.
        if (calendarEvents != null) {
            // Example: stored [A, B, C, D] and given [D, B], where B and D are in the selected
            // category. Slot 1 gets D and slot 3 gets B, giving [A, D, C, B]. Matching uses
            // equals, and given events beyond the number of stored matches are not added.
            int next = 0;
            for (int i = 0; i < calendarEventList.size() && next < calendarEvents.size(); i++) {
                if (calendarEvents.contains(calendarEventList.get(i))) {
                    calendarEventList.set(i, calendarEvents.get(next++));
                }
            }
        }

        refreshTopEvent();
        save();
    }

    @Override
    public void updateNonTopEventList(List<CalendarEvent> calendarEvents) {
        // Keeps only the event at index 0 and puts the given events after it in their order; a
        // null list leaves just the head.
        if (calendarEventList.size() > 0) {
            calendarEventList.removeAll(calendarEventList.subList(1, calendarEventList.size()));
        }
        if (calendarEvents != null) {
            calendarEventList.addAll(calendarEvents);
        }

        refreshTopEvent();
        save();
    }

    @Override
    public void addObserver(IEventsManagerObserver observer) {
        observerList.add(observer);
    }

    @Override
    public void addWeakObserver(IEventsManagerObserver observer) {
        weakObserverList.add(new WeakReference<IEventsManagerObserver>(observer));
    }

    @Override
    public CalendarEvent createEvent(Date date, String title) {
        // The id is fresh and the notice time is 9:00 today, not on the target date. The event is
        // not added to the list, only remembered in addingCalendarEvent.
        CalendarEvent event = new CalendarEvent();
        event.setEventId(generateNextEventId());
        event.setTargetTime(date.getTime());
        event.setTitle(title);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);//9点
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        event.setNoticeTime(c.getTimeInMillis());
        addingCalendarEvent = event;
        return event;
    }

    @Override
    public void delete(CalendarEvent event) {
        // Looks up by id, so the stored instance is removed even when the caller holds another
        // copy; an id not in the list removes nothing.
        calendarEventList.remove(getEventById(event.getEventId()));

        if (this.calendarNotificationManager != null) {
            this.calendarNotificationManager.delete(event);
        }

        refreshTopEvent();
        save();
    }

    @Override
    public void batchDeleteEventsByCategory(String categoryId) {
        // Keeps, in their order, events whose category is null or differs from categoryId, then
        // refills the same list object with them. Each removed event is also dropped from the
        // notification manager when one exists.
        List<CalendarEvent> remainingEventList = new ArrayList<>();
        for (CalendarEvent calendarEvent : this.calendarEventList) {
            String calendarEventCategoryId = calendarEvent.getCategoryId();
            if (calendarEventCategoryId == null || !calendarEventCategoryId.equals(categoryId)) {
                remainingEventList.add(calendarEvent);
            } else if (this.calendarNotificationManager != null) {
                this.calendarNotificationManager.delete(calendarEvent);
            }
        }
        if (calendarEventList.size() > 0) {
            calendarEventList.removeAll(calendarEventList);
        }
        calendarEventList.addAll(remainingEventList);
        refreshTopEvent();
        save();
    }

    @Override
    public List<CalendarEvent> getAllEvents() {
        // Sorts the filtered copy, so the stored order stays as it is; when no events match, the
        // result is an empty list.
        List<CalendarEvent> calendarEventList = fliterEventsBySetting();
        List<CalendarEvent> returnList = new ArrayList<>();
        if (calendarEventList != null && calendarEventList.size() > 0) {
            returnList = this.sortList(calendarEventList);
        }
        return returnList;
    }

    @Override
    public CalendarEvent getEventById(int eventId) {
        // Searches the list first, then the event still being created, so a null result means
        // neither holds the id.
        for (CalendarEvent event : calendarEventList) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        if (addingCalendarEvent != null && addingCalendarEvent.getEventId() == eventId) {
            return this.addingCalendarEvent;
        }
        return null;
    }



    @Override
    public List<CalendarEvent> getNonTopEvents() {
        List<CalendarEvent> calendarEventsList = fliterEventsBySetting();
        // Needs at least two filtered events. Returns a view of the sorted copy from index 1,
        // which skips the element getTopEvent would return.
        if (calendarEventsList != null && calendarEventsList.size() > 1) {
            List<CalendarEvent> topValidEvents = sortList(calendarEventsList);
            return topValidEvents.subList(1, calendarEventsList.size());
        }

        return new ArrayList<>();
    }

    /**
     * 自动排序模式下按目标日期排序，置顶事件排在最前
     */
    public List<CalendarEvent> sortList(List<CalendarEvent> calendarEventsList){
        // Sorts in place and returns the same list; any sort type other than Time leaves the list
        // untouched.
        SettingModel settingModel = CommonLib.getInstance().getSettingManager().getSettingModel();
        boolean isAutoSort = settingModel.getSortType() == ESortType.Time;
        if (isAutoSort) {
            // Now is read once, so every comparison in this sort uses the same instant.
            final long today = DateUtils.now().getTime();
            Collections.sort(calendarEventsList, new Comparator<CalendarEvent>() {
                @Override
                public int compare(CalendarEvent o1, CalendarEvent o2) {
                    if (o1.isTop() && !o2.isTop()) {
                        return -1;
                    }
                    if (o2.isTop() && !o1.isTop()) {
                        return 1;
                    }

                    long d1 = DateUtils.getTargetDate(o1).getTime();
                    long d2 = DateUtils.getTargetDate(o2).getTime();

                    // Resulting order: top first, then future targets soonest first, then past
                    // targets most recent first; a target equal to now counts as past. Example:
                    // with now at 10, targets 15, 12, 5 and 8 sort as 12, 15, 8, 5.
                    if (d1 > today) {
                        if (d2 > today) {
                            // sort by target date
                            if (d1 > d2) {
                                return 1;
                            }
                            return d1 < d2 ? -1 : 0;
                        }
                        // o1 > today > o2
                        return -1;
                    } else {
                        if (d2 <= today) {
                            // sort by target date reverse order
                            if (d1 < d2) {
                                return 1;
                            }
                            return d1 > d2 ? -1 : 0;
                        }
                        // o1 < today < o2
                        return 1;
                    }
                }
            });
        }
        return calendarEventsList;
    }

    @Override
    public CalendarEvent getTopEvent() {
        // Takes the first of the sorted filtered copy, so under Time sorting a top event wins,
        // otherwise the next upcoming one; returns null when the category holds no events.
        List<CalendarEvent> calendarEventsList = fliterEventsBySetting();
        if (calendarEventsList != null && calendarEventsList.size() > 0) {
            List<CalendarEvent> topValidEvents = sortList(calendarEventsList);
            return topValidEvents.get(0);
        }

        return null;
    }

    @Override
    public CalendarEvent forceLoadTopEvent() {
        // Reads the stored JSON, not the in-memory list, so it needs neither init() nor the
        // sharedPreferences field. It returns the first stored event in the selected category, in
        // stored order and unsorted, or null.
        SettingModel settingModel = CommonLib.getInstance().getSettingManager().getSettingModel();
        String categoryIdString = settingModel.getCategory();
        if (TextUtils.isEmpty(categoryIdString)) {
            categoryIdString = Constant.DefaultValue.CATEGORY_ALL;
        }
        SharedPreferences sp = XApplication.shareInstance().getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        String ret = sp.getString("EVENT_LIST", "");
        if (!ret.isEmpty()) {
            Logger.d("loadConfig: %s ", ret);
            Type type = new TypeToken<ArrayList<CalendarEvent>>(){}.getType();
            List<CalendarEvent> calendarEventList = gson.fromJson(ret, type);
            if (calendarEventList != null) {
                for (CalendarEvent calendarEvent : calendarEventList) {
                    if (categoryIdString.equals(Constant.DefaultValue.CATEGORY_ALL)) {
                        return calendarEvent;
                    } else {
                        String finalCategoryId = "";
                        if (TextUtils.isEmpty(calendarEvent.getCategoryId())) {
                            finalCategoryId = Constant.DefaultValue.CATEGORY_ALL;
                        } else {
                            finalCategoryId = calendarEvent.getCategoryId();
                        }
                        if (finalCategoryId.equals(categoryIdString)) {
                            return calendarEvent;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    public boolean hasEvent(CalendarEvent event) {
        if (event == null) {
            return false;
        }
        // Matches by equals against the stored list only, not against the event being created.
        return calendarEventList.contains(event);
    }

    public void init() {
        sharedPreferences = XApplication.shareInstance().getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        String ret = sharedPreferences.getString("EVENT_LIST", "");
        // With no stored JSON it builds the defaults and returns before initAfterPermission, so
        // the notification manager stays null until that method is called separately.
        if (ret.isEmpty()) {
            createDefaultEventList();
            return;
        } else {
            Logger.d("loadConfig: %s ", ret);
            Type type = new TypeToken<ArrayList<CalendarEvent>>(){}.getType();
            calendarEventList = gson.fromJson(ret, type);
        }
        this.initAfterPermission();
    }

    @Override
    public void pinTop(CalendarEvent event) {
        if (event == null) {
            Logger.d("can't pinTop!");
            return;
        }
        // This flag makes refreshTopEvent keep a top event, and moving the event to index 0 makes
        // it the one that stays flagged.
        event.setTop(true);
        calendarEventList.remove(event);
        calendarEventList.add(0, event);
        refreshTopEvent();
        save();
        // Explicit broadcast to a receiver class named by string in this package. Failures are
        // printed and swallowed, after the pin has already been saved.
        Intent intent = new Intent("com.yzd.mycd.intent.action.UPDATE_EVENT");
        try {
            Context mContext = XApplication.shareInstance().getContext();
            intent.setClassName(mContext.getPackageName(), "com.velvotro.project.calendar.receivers.DateTimeWidgetUpdateReceiver");
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void removeObserver(IEventsManagerObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void update(CalendarEvent event) {
        // An event found only as the one being created has no index in the list and is ignored.
        // Otherwise the new instance takes the old index, or index 0 when it is top.
        CalendarEvent oldEvent = getEventById(event.getEventId());
        if (oldEvent == null) {
            Logger.d("can't update!");
            return;
        }
        int oldIndex = calendarEventList.indexOf(oldEvent);
        if (oldIndex < 0) {
            return;
        }
        calendarEventList.remove(oldEvent);
        if (event.isTop()) {
            calendarEventList.add(0, event);
        } else {
            calendarEventList.add(oldIndex, event);
        }

        if (this.calendarNotificationManager != null) {
            this.calendarNotificationManager.update(event);
        }

        updateCacheBitmap(event);

        refreshTopEvent();
        save();
    }

    private void updateCacheBitmap(CalendarEvent event) {

    }

    @Override
    public void initAfterPermission() {
        // The manager is made once. A later call (the calendar permission was just granted)
        // rebuilds the mirror, which could not reach the calendar before.
        if (this.calendarNotificationManager == null) {
            // Failures are printed and swallowed; if getInstance fails, the manager stays null and
            // the add, delete, update and batch delete paths skip it.
            try {
                this.calendarNotificationManager = CalendarNotificationManager.getInstance(XApplication.shareInstance().getContext());
                this.calendarNotificationManager.init(calendarEventList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.calendarNotificationManager.init(calendarEventList);
        }
    }

    @Override
    public void setCacheEvent(CalendarEvent cacheEvent) {
        this.cacheEvent = cacheEvent;
    }

    @Override
    public CalendarEvent getCacheEvent() {
        return cacheEvent;
    }

    /**
     * 创建农历除夕日期
     */
    public static Date createLunarNewYearEve() {
        Calendar calendar = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
        int year = calendar.get(Calendar.YEAR);
        for (; ; ) { // 取今天之后最近的一个除夕
            // Index 1 is taken as the 1-based solar month and index 2 as the solar day of lunar
            // new year in that year.
            int lunarNewYear[] = LunarCalendar1.lunarToSolar(year, 1, 1, false);
            // now calendar is the date of current lunar new year day
            calendar.set(Calendar.MONTH,  lunarNewYear[1] - 1);
            // A day of 1 becomes 0, which the lenient Calendar resolves to the last day of the
            // previous month.
            calendar.set(Calendar.DAY_OF_MONTH, lunarNewYear[2] - 1);//除夕
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The test is strictly after today, so an eve falling today is skipped in favour of
            // next year's.
            if (calendar.getTime().after(DateUtils.today())) {
                return calendar.getTime();
            }
            // Otherwise the loop tries the next year, and it ends at the first eve after today.
            year += 1;
            calendar.set(Calendar.YEAR, year);
        }
    }
}
