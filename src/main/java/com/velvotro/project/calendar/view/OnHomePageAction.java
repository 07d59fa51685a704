/*
 * Callbacks a HomePageView forwards user actions to, each only when a listener is set; onEndDrag
 * follows saving the new order.
 */
package com.velvotro.project.calendar.view;

import com.velvotro.project.commonlibrary.model.CalendarEvent;

public interface OnHomePageAction {
    void onWidgetImageClickEvent();

    void onCreateCalendarEvent();

    void onRecordImageClickEvent();

    void onClickItem(CalendarEvent menuItem);

    void onEditEvent(CalendarEvent menuItem);

    void onGoToSettings();

    void onTitleClick();

    void onStartDrag();
    void onEndDrag();

}
