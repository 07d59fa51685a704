/*
 * Edit screen: it loads a copy of the stored event named by the id argument, writes it back
 * through the events manager on save, and adds a delete button with a confirmation step. Both
 * saving and deleting reload all widgets and leave the screen.
 */
package com.velvotro.project.calendar.fragment;

import android.view.View;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.ConfirmDeleteDialogFragment;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.widget.WidgetUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.commonlibrary.util.ToastUtils;

public class CalendarUpdateEventFragment extends CalendarEventFragment {
    @Override
    public String getTitleName() {
        return getString(R.string.calendar_event_title_edit);
    }

    @Override
    public void initData() {
        int eventId = getArguments().getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID);
        // Editing a copy keeps the stored event unchanged until save. That lets checkGoBack detect
        // changes by comparing the two.
        calendarEvent = CommonLib.shareInstance().getEventsManager().getEventById(eventId).copy();
    }

    @Override
    protected void save() {
        if (calendarEvent == null) {
            return;
        }
        // An empty title is replaced by a fixed prefix followed by the id, for example the prefix
        // and "7" for event 7.
        if (TextUtils.isEmpty(calendarEvent.getTitle())) {
            calendarEvent.setTitle("事件 " + calendarEvent.getEventId());
        }
        // The lunar flag and target time are read from the date view at save time, so a date
        // picked but not confirmed is still saved.
        calendarEvent.setLunar(mCalendarDateView.isLunar());
        calendarEvent.setTargetTime(mCalendarDateView.getSelecteDate().getTime());
        CommonLib.shareInstance().getEventsManager().update(calendarEvent);
        ToastUtils.showToast("修改成功！");
        WidgetUtils.reloadAllWidgets(getContext());
        goBack();
    }

    @Override
    protected void initDeleteView() {
        mView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void confirmDelete() {
        ConfirmDeleteDialogFragment dialog = new ConfirmDeleteDialogFragment();
        dialog.setOnClickListener(new ConfirmDeleteDialogFragment.IOnClickListener() {
            @Override
            public void onConfirm() {
                // Deletes the event, reloads the widgets as save does, then leaves the screen.
                CommonLib.shareInstance().getEventsManager().delete(calendarEvent);
                WidgetUtils.reloadAllWidgets(getContext());
                goBack();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDeleteDialogFragment");
    }
}
