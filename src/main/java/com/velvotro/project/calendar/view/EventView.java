/*
 * Abstract FrameLayout base for event cards. Subclasses assign the shared counter and content
 * container while inflating, and implement update(CalendarEvent).
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.view.widgets.TextAnimatorView;

public abstract class EventView extends FrameLayout {

    protected TextAnimatorView remainDays;
    /**
     * Stays null unless a subclass assigns it, in which case getContent returns null.
     */
    protected RelativeLayout content;

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until a subclass has assigned remainDays; otherwise it forwards days and unit
     * to the counter.
     */
    public void update(int days, int unit) {
        if (remainDays != null) {
            remainDays.update(days, unit);
        }
    }

    public abstract void update(CalendarEvent event);

    public TextAnimatorView getRemainDays() {
        return remainDays;
    }

    public RelativeLayout getContent() {
        return content;
    }
}
