/*
 * Edits the reminder settings of the event held in the events manager's cache. It works on the
 * copy returned by copy(), lets the user toggle the reminder, pick a repeat rate from a dialog and
 * pick a time with one of two wheel pickers, and writes the copy back only on save. The fields
 * isNotificationOn, lastNotificationRate and mSelectDate are the state every handler changes and
 * refreshView renders. onViewCreated must call initData before initView and refreshView, because
 * rendering reads calendarEvent and mSelectDate. Each picker is rebuilt every time it opens, and
 * both write their live preview into the shared pvCustomLunarTitle.
 */
package com.velvotro.project.calendar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.CommonSelectDialog;
import com.velvotro.project.calendar.dialog.NotificationRateDialog;
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.SettingItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventNotificationFragment extends BaseFragment {
    private CalendarEvent calendarEvent;
    private Title1 title;
    private SettingItem notificationStatus;
    private SettingItem notificationRate;
    private SettingItem notificationDate;
    private View mView;
    /**
     * Holds the chosen rate even while the reminder is off, so toggling off and on again shows the
     * same rate; save substitutes None when the switch is off.
     */
    private int lastNotificationRate = ENotificationRate.Once;
    /**
     * Reminder switch state; false here is what save turns into ENotificationRate.None.
     */
    boolean isNotificationOn = false;

    /**
     * Field initializers run before this body, so the three lists already exist. weekDays starts
     * at Sunday, so index equals Calendar.DAY_OF_WEEK minus one. Hours and minutes are zero-padded
     * (7 becomes "07"), so each list index equals the numeric value it shows; the weekly picker
     * relies on both facts.
     */
    public EventNotificationFragment() {
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.SUNDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.MONDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.TUESDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.WEDNESDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.THURSDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.FRIDAY));
        weekDays.add(CalendarEventUiUtils.getWeekName(Calendar.SATURDAY));
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add(i + "");
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add(i + "");
            }
        }
    }

    /**
     * The arguments bundle is not read; all input comes from the cached event.
     */
    private void initData(Bundle arguments) {
        calendarEvent = CommonLib.shareInstance().getEventsManager().getCacheEvent().copy();
        Logger.d(" BUNDLE_NAME_EVENT_ID initData %d", calendarEvent.getEventId());
        mSelectDate = calendarEvent.getNotifcationDate();
        // A stored rate of None means the reminder is off; only a non-None rate replaces the
        // default Once, so turning the switch on later still shows a usable rate.
        isNotificationOn = calendarEvent.getNoticeRepeat() != ENotificationRate.None;
        if (isNotificationOn) {
            lastNotificationRate = calendarEvent.getNoticeRepeat();
        }
    }

    /**
     * Back leaves without saving, which drops every edit made on the copy; only the right-side
     * action calls save.
     */
    private void initTitle() {
        title = mView.findViewById(R.id.title_id);
        title.setLeftImage(R.drawable.title_back);
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setTitle("事件提醒");
        title.setRightText(R.string.s_save);
        title.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onFirstCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_notifcation, container, false);
    }

    /**
     * Order matters: data first, then view lookups, then the first render, which needs both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("onViewCreated");
        initData(getArguments());
        mView = view;
        initTitle();
        initView();
        refreshView();
    }

    private void initView() {
        notificationStatus = mView.findViewById(R.id.notifcation_status_id);
        notificationStatus.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR with true flips the flag; the icon and the whole row both flip it, but only
                // the row click goes through the double-click guard.
                isNotificationOn ^= true;
                refreshView();
            }
        });
        notificationStatus.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotificationOn ^= true;
                refreshView();
            }
        }));
        // Rate row: icon and row both open the rate dialog.
        notificationRate = mView.findViewById(R.id.notifcation_rate_id);
        notificationRate.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNotifcationRate();
            }
        });
        notificationRate.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNotifcationRate();
            }
        }));

        // Time row: icon and row both open the picker that fits the current rate.
        notificationDate = mView.findViewById(R.id.notifcation_date_id);
        notificationDate.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNoticationTime();
            }
        });
        notificationDate.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNoticationTime();
            }
        }));
    }

    /**
     * When off, only the hint is shown; when on, the hint hides and the rate and time group
     * appear. Rate and time labels are refreshed either way.
     */
    private void refreshView() {
        mView.findViewById(R.id.hint_close_id).setVisibility(isNotificationOn?View.GONE:View.VISIBLE);
        mView.findViewById(R.id.ll_notification_id).setVisibility(isNotificationOn?View.VISIBLE:View.GONE);
        notificationStatus.updateRight(isNotificationOn ? R.drawable.settings_on : R.drawable.settings_off);
        notificationRate.updateRight(StringNameUtil.NotificationName.getName(getContext(), lastNotificationRate), R.drawable.arrow_right);
        notificationDate.updateRight(getNotificationTime(), R.drawable.arrow_right);
    }

    /**
     * Builds the time row label. For Once it is the date plus time, or "当天" plus time when
     * mSelectDate falls on the event's target day. For None the date part stays empty, so the
     * result is a space and the time, such as " 09:30". Repeating rates start with the rate name;
     * weekly adds a weekday character, monthly the day, yearly the month and day, and daily adds
     * nothing before the time.
     */
    private String getNotificationTime() {
        String time = "";
        if (lastNotificationRate == ENotificationRate.Once ||
                lastNotificationRate == ENotificationRate.None) {
            if (lastNotificationRate == ENotificationRate.Once) {
                if (!DateUtils.isSameYearMonthDay(mSelectDate, calendarEvent.getTargetDate())) {
                    time += yyyyMMdd.format(mSelectDate);
                } else {
                    time = "当天";
                }
            }
        }
        else {
            time =  StringNameUtil.NotificationName.getName(getContext(), lastNotificationRate) ;
            if (lastNotificationRate == ENotificationRate.EveryWeek) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mSelectDate);
                // DAY_OF_WEEK runs from 1 for Sunday to 7, so Wednesday (4) gives index 3, the
                // fourth entry of this array.
                time += new String[]{"日", "一", "二", "三", "四", "五", "六"}[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            } else if (lastNotificationRate == ENotificationRate.EveryMonth) {
                time += dd.format(mSelectDate);
            } else if (lastNotificationRate == ENotificationRate.EveryYear) {
                time += MMdd.format(mSelectDate);
            }
        }
        // A char plus a String concatenates, giving a leading space before "HH:mm".
        time += ' ' + HHmm.format(mSelectDate);
        return time;
    }

    /**
     * The dialog is opened with the current rate's name and the event's lunar flag. The returned
     * name's position in getNameList becomes the new rate, so that list must be in the same order
     * as the ENotificationRate values.
     */
    private void changeNotifcationRate() {
        NotificationRateDialog dialog = NotificationRateDialog.create(StringNameUtil.NotificationName.getName(getContext(), lastNotificationRate), calendarEvent.isLunar());
        dialog.setOnClickListener(new CommonSelectDialog.OnClickListener() {
            @Override
            public void onCloseClick(String content) {
                int index = StringNameUtil.NotificationName.getNameList(getContext()).indexOf(content);
                // Text not found in the list (-1) keeps the old rate, but the view is still
                // refreshed.
                if (index >= 0) {
                    lastNotificationRate = index;
                }
                refreshView();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "selectCategory");
    }

    private void changeNoticationTime() {
        selectDate();
    }

    /**
     * When the switch is off the rate is saved as None, while the notice time is still written
     * from mSelectDate in milliseconds.
     */
    private void save() {
        this.calendarEvent.setNoticeRepeat(isNotificationOn ? lastNotificationRate : ENotificationRate.None);
        this.calendarEvent.setNoticeTime(mSelectDate.getTime());
        CommonLib.shareInstance().getEventsManager().setCacheEvent(this.calendarEvent);
        goBack();
    }

    private TimePickerView pvCustomLunar;
    private TextView pvCustomLunarTitle;
    /**
     * Formatters used by getNotificationTime and getFormatDate, in the default locale and time
     * zone.
     */
    private SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dd = new SimpleDateFormat("dd日");
    private SimpleDateFormat MMdd = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Weekly uses the weekday, hour and minute option picker and shows it at once. Other rates use
     * the time picker with fewer date columns as the period grows shorter: Once shows year, month
     * and day, yearly shows month and day, monthly shows day, and daily shows the time only. Any
     * other rate, None included, gets the day column.
     */
    private void selectDate() {
        if (lastNotificationRate == ENotificationRate.EveryWeek) {
            initNoLinkOptionsPicker();
            pvNoLinkOptions.show();
            return;
        } else if (lastNotificationRate == ENotificationRate.Once) {
            initLunarPicker(true, true, true);
        } else if (lastNotificationRate == ENotificationRate.EveryYear) {
            initLunarPicker(false, true, true);
        } else if (lastNotificationRate == ENotificationRate.EveryMonth) {
            initLunarPicker(false, false, true);
        } else if (lastNotificationRate == ENotificationRate.EveryDay) {
            initLunarPicker(false, false, false);
        }else {
            initLunarPicker(false, false, true);
        }
        pvCustomLunar.show();
    }

    /**
     * The flags switch the year, month and day columns; hour and minute are always shown and
     * seconds never are. The range runs from the 1900 and 2099 bounds set below.
     */
    private void initLunarPicker(boolean year, boolean month, boolean day) {
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, Calendar.FEBRUARY, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, Calendar.DECEMBER, 28);
        pvCustomLunar = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectDate(date);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        pvCustomLunarTitle.setText(getFormatDate(date));
                    }
                })
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData sends the wheel value to onTimeSelect, which stores
                                // it through selectDate(Date).
                                pvCustomLunar.returnData();
                                pvCustomLunar.dismiss();
                            }
                        }));
                        // Stored so the change listener and the last line of this method can
                        // update the preview.
                        pvCustomLunarTitle = v.findViewById(R.id.title_id);

                    }
                })
                .setType(new boolean[]{year, month, day, true, true, false})
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();
        Calendar current = Calendar.getInstance();
        current.setTime(mSelectDate);
        // Opens on the currently stored time instead of now.
        pvCustomLunar.setDate(current);
        // pvCustomLunarTitle is set in customLayout, so the custom layout must be inflated during
        // build for this call to find a view.
        pvCustomLunarTitle.setText(getFormatDate(mSelectDate));
    }

    /**
     * Preview text for the pickers, in the same shape as the row label, such as a weekday name
     * plus " 09:30" for weekly. None and any other rate give an empty string.
     */
    private String getFormatDate(Date date) {
        String format = "";
        if (lastNotificationRate == ENotificationRate.Once) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        } else if (lastNotificationRate == ENotificationRate.EveryYear) {
            format = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
        } else if (lastNotificationRate == ENotificationRate.EveryMonth) {
            format = new SimpleDateFormat("dd日 HH:mm").format(date);
        } else if (lastNotificationRate == ENotificationRate.EveryWeek) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            format = CalendarEventUiUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)) + new SimpleDateFormat(" HH:mm").format(date);
        }
        else if (lastNotificationRate == ENotificationRate.EveryDay) {
            format = HHmm.format(date);
        }
        return format;
    }

    /**
     * Starts as the current time and is replaced by the event's notification date in initData.
     */
    private Date mSelectDate = new Date();
    /**
     * Single sink for both pickers: store the pick, then redraw the rows.
     */
    private void selectDate(Date selectDate) {
        mSelectDate = selectDate;
        refreshView();
    }

    private OptionsPickerView pvNoLinkOptions;
    private ArrayList<String> weekDays = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    private void initNoLinkOptionsPicker() {
        //条件选择器
        pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Starts from mSelectDate so the picked weekday, hour and minute replace only
                // those fields. options1 2 becomes DAY_OF_WEEK 3 (Tuesday), because weekDays
                // starts at Sunday.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mSelectDate);
                calendar.set(Calendar.MINUTE, options3);
                calendar.set(Calendar.HOUR_OF_DAY, options2);
                calendar.set(Calendar.DAY_OF_WEEK, options1+1);
                selectDate(calendar.getTime());
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_week, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvNoLinkOptions.returnData();
                                pvNoLinkOptions.dismiss();
                            }
                        }));

                        // Reuses the shared preview field, now pointing at the weekly layout's
                        // title.
                        pvCustomLunarTitle = v.findViewById(R.id.title_id);
                    }
                })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                        // Indexes map straight to labels, for example 3, 9 and 5 give weekDays[3]
                        // + " 09:05".
                        pvCustomLunarTitle.setText(weekDays.get(options1) + " " + hours.get(option2) + ":" + minutes.get(options3));
                    }
                })
                .setItemVisibleCount(5) //设置显示行数
                .build();

        pvNoLinkOptions.setNPicker(weekDays, hours, minutes);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectDate);
        // Preselects wheels from mSelectDate: DAY_OF_WEEK minus one matches the Sunday-first list,
        // and hour and minute are used directly because their lists run from 0.
        pvNoLinkOptions.setSelectOptions(calendar.get(Calendar.DAY_OF_WEEK)-1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        pvCustomLunarTitle.setText(getFormatDate(mSelectDate));
    }
}
