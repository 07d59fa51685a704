/*
 * Base screen for creating or editing one calendar event: subclasses supply initData, save,
 * initDeleteView and getTitleName, while this class builds the title bar, the form rows and the
 * date picker. When the view is created it takes the events manager's cached event if there is
 * one; otherwise it calls initData and registers the result as the cache, so a rebuilt view keeps
 * unsaved edits until doBeforeGoBack clears the cache. Row handlers and dialog callbacks write
 * straight into the shared calendarEvent and then call refreshView, which rebinds every row from
 * it. The back arrow compares the edited event with the stored one and asks before discarding
 * changes.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.AnimationDialog;
import com.velvotro.project.calendar.dialog.CategoryDialog;
import com.velvotro.project.calendar.dialog.CommonSelectDialog;
import com.velvotro.project.calendar.dialog.ConfirmChangeDialogFragment;
import com.velvotro.project.calendar.dialog.ConfirmInputDialogFragment;
import com.velvotro.project.calendar.dialog.DisplayUnitDialog;
import com.velvotro.project.calendar.dialog.EventCategoryDialog;
import com.velvotro.project.calendar.dialog.EventRepeatDialog;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.util.ImageFilter;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.CalendarDateView;
import com.velvotro.project.uilibrary.view.widgets.SettingItem;

import java.util.Date;

public abstract class CalendarEventFragment extends BaseFragment {
    protected View mView;
    protected CalendarDateView mCalendarDateView;
    /**
     * The event being edited. Listeners, dialogs and the title watcher all change this one object
     * in place, and save in a subclass persists it.
     */
    protected CalendarEvent calendarEvent;
    protected Title1 title;
    protected EditText eventTitle;
    /**
     * Bound to the main looper so the delayed wallpaper navigation posted from refreshView runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws from the current calendarEvent whenever the manager reports changed events, and does
     * nothing once the fragment is detached. onAttach registers this exact instance and onDetach
     * removes it.
     */
    IEventsManager.IEventsManagerObserver observer = new IEventsManager.IEventsManagerObserver() {
        @Override
        public void onUpdateCalendarEvents() {
            if (isDetached()) {
                return;
            }
            refreshView(calendarEvent);
        }

    };

    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        initTitle();

        initView();

        // A cached event means this view is being rebuilt, for example after returning from the
        // wallpaper or notification screen. It must be reused so the edits made before leaving are
        // not reloaded from initData.
        CalendarEvent cacheEvent = CommonLib.shareInstance().getEventsManager().getCacheEvent();

        if (cacheEvent == null) {
            initData();
            CommonLib.shareInstance().getEventsManager().setCacheEvent(calendarEvent);
        } else {
            calendarEvent = cacheEvent;
        }
        // Runs after calendarEvent is set on both branches, because refreshView reads the model on
        // every row.
        refreshView(calendarEvent);

        // When write access is missing, read and write calendar access are both requested with
        // request code 1. The form is already bound and does not wait for the answer.
        int writeCalendarPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR);
        if (writeCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR}
                    , 1);
        }
    }

    /**
     * Must assign calendarEvent. It is called only when the manager has no cached event.
     */
    abstract public void initData();

    /**
     * Picks the navigation action from the concrete subclass and passes the event id. Any
     * exception during navigation is printed and swallowed, so a failed tap simply stays on this
     * screen.
     */
    private void changeWallPapter() {
        try {
            Bundle args = new Bundle();
            args.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, calendarEvent.getEventId());
            if (this instanceof CalendarUpdateEventFragment) {
                NavHostFragment.findNavController(this).navigate(R.id.action_update_event_2_wallpaper, args);
            } else {
                NavHostFragment.findNavController(this).navigate(R.id.action_new_event_2_wallpaper, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private void initTitle() {
        title = mView.findViewById(R.id.title_id);
        title.setTitle(getTitleName());
        // The back arrow goes through checkGoBack rather than goBack, so unsaved changes prompt a
        // dialog first.
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGoBack();
            }
        });
        title.setLeftImage(R.drawable.title_back);
        title.setRightText(R.string.s_save);
        title.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initView() {
        eventTitle = mView.findViewById(R.id.event_title_id);
        // Losing focus commits the typed title. titleTextWatcher also writes it on every
        // keystroke, so this mostly covers text set while the watcher is detached.
        eventTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    calendarEvent.setTitle(eventTitle.getText().toString());
                }
            }
        });
        // Returning false leaves the keyboard action to the default EditText handling.
        eventTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        eventTitle.addTextChangedListener(titleTextWatcher);
        mView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mCalendarDateView = mView.findViewById(R.id.calendar_date_view_id);
        mCalendarDateView.setOnCalendarDateViewListener(new CalendarDateView.OnCalendarDateViewListener() {
            @Override
            public void onChangeLunarType(boolean lunarType) {
                calendarEvent.setLunar(lunarType);
                onChangeLunar(lunarType);
            }

            @Override
            public void onSave() {
                // Confirming a date also resets the notice time to the default derived from that
                // date. A custom notice time is therefore overwritten whenever the date is
                // confirmed again.
                calendarEvent.setTargetTime(mCalendarDateView.getSelecteDate().getTime());
                Date defaultNotficationTime = DateUtils.getDefaultNotficationTime(mCalendarDateView.getSelecteDate());
                calendarEvent.setNoticeTime(defaultNotficationTime.getTime());
            }
        });
        // advanced view show/hide
        mView.findViewById(R.id.advanced_show_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvanced();
            }
        });
        mView.findViewById(R.id.advanced_hide_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdvanced();
            }
        });
        initDeleteView();
        // Only the add screen shows the fast-add button, with the advanced rows left collapsed.
        // Every other subclass expands the advanced rows and hides fast add.
        if (this instanceof CalendarAddEventFragment) {
            mView.findViewById(R.id.fast_add_event_id).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.fast_add_event_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fastAddCalendarEvent();
                }
            });
        } else {
            showAdvanced();
            mView.findViewById(R.id.fast_add_event_id).setVisibility(View.GONE);
        }
    }

    /**
     * showAdvanced and hideAdvanced swap the two toggle links and switch the same three rows:
     * display unit, animation and category.
     */
    private void showAdvanced() {
        mView.findViewById(R.id.advanced_show_id).setVisibility(View.GONE);
        mView.findViewById(R.id.advanced_hide_id).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.display_unit_id).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.animator_id).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.category_manage_id).setVisibility(View.VISIBLE);
    }

    private void hideAdvanced() {
        mView.findViewById(R.id.advanced_hide_id).setVisibility(View.GONE);
        mView.findViewById(R.id.advanced_show_id).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.display_unit_id).setVisibility(View.GONE);
        mView.findViewById(R.id.animator_id).setVisibility(View.GONE);
        mView.findViewById(R.id.category_manage_id).setVisibility(View.GONE);
    }

    abstract protected void initDeleteView();

    /**
     * Only switching to lunar acts. If the notice repeat is EveryMonth or EveryYear, it becomes
     * Once and the view is redrawn. Switching back to solar does not restore the earlier value,
     * and any other repeat value is left as it is.
     */
    private void onChangeLunar(boolean lunarType) {
        if (lunarType) {
            int eventRepeat = calendarEvent.getNoticeRepeat();
            // monthly/yearly notices are reset when switching to the lunar calendar
            switch (eventRepeat) {
                case ENotificationRate.EveryMonth:
                case ENotificationRate.EveryYear: {
                    calendarEvent.setNoticeRepeat(ENotificationRate.Once);
                    refreshView(calendarEvent);
                    break;
                }
                default: {
                    // do nothing
                }
            }
        }
    }

    /**
     * Pattern shared by the animation, display-unit and repeat pickers: the dialog gets the
     * current display name, and its callback maps the chosen name back to a type through
     * StringNameUtil, stores it on the model and redraws.
     */
    private void selectAnimation(CalendarEvent model) {
        AnimationDialog dialog = AnimationDialog.create(StringNameUtil.AnimationType.getName(getContext(), model.getAnimation()));
        dialog.setOnClickListener(new CommonSelectDialog.OnClickListener() {
            @Override
            public void onCloseClick(String value) {
                model.setAnimation(StringNameUtil.AnimationType.getType(getContext(), value));
                refreshView(model);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "selectAnimation");
    }

    /**
     * The category dialog works with the category id string itself, with no name-to-type mapping.
     */
    private void selectCategory(CalendarEvent model) {
        CategoryDialog dialog = CategoryDialog.create(model.getCategoryId());
        dialog.setOnClickListener(new EventCategoryDialog.OnClickListener() {
            @Override
            public void onCloseClick(String value) {
                model.setCategoryId(value);
                refreshView(model);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "selectCategory");
    }

    private void selectDisplayUnit(CalendarEvent model) {
        DisplayUnitDialog dialog = DisplayUnitDialog.create(StringNameUtil.DisplayUnit.getName(getContext(), model.getUnit()));
        dialog.setOnClickListener(new CommonSelectDialog.OnClickListener() {
            @Override
            public void onCloseClick(String value) {
                int type = StringNameUtil.DisplayUnit.getType(getContext(), value);
                Logger.d("select unit %d, value =%s", type, value);
                model.setUnit(type);
                refreshView(model);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "selectDisplayUnit");
    }

    private void selectRepeatEvent(CalendarEvent model) {
        EventRepeatDialog dialog = EventRepeatDialog.create(StringNameUtil.RepeatName.getName(getContext(), model.getEventRepeat()));
        dialog.setOnClickListener(new EventRepeatDialog.OnClickListener() {
            @Override
            public void onCloseClick(String value) {
                model.setEventRepeat(StringNameUtil.RepeatName.getType(getContext(), value));
                refreshView(model);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "selectRepeatEvent");
    }

    private void showInputDialog(CalendarEvent model) {
        // Clearing focus first fires the title focus listener, so the typed title is stored before
        // the dialog takes over the screen.
        eventTitle.clearFocus();
                ConfirmInputDialogFragment dialog = new ConfirmInputDialogFragment("语录备忘", model.getNotes(), "请输入...","更多语录>>", 5);
        dialog.setOnClickListener(new ConfirmInputDialogFragment.IOnClickListener() {
            @Override
            public void onConfirm(String value) {
                model.setNotes(value);
                refreshView(model);
            }

            @Override
            public void onLinkClick() {
                // The dialog's link text opens an external app through openDEYAN.
                openDEYAN();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmCategoryDialogFragment");
    }

    /**
     * Looks up the launch activity of a fixed package and starts it in a new task. If that package
     * has no launch intent, the lookup returns null and the resulting exception falls into the
     * catch block. That block opens a fixed web address in a browser instead, with the device
     * manufacturer added as a query parameter.
     */
    private void openDEYAN() {
        try {
            String packageName = "com.zerone.deyan";
            PackageManager packageManager = getContext().getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(new ComponentName(packageName, className));
            getContext().startActivity(intent);
        } catch (Throwable t) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri url = Uri.parse("https://redirect.example/j/deyanfx?device=" + getDeviceType());
            intent.setData(url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Maps several manufacturer substrings, matched case-insensitively, to fixed spellings. A
     * second substring maps to the same value as one of them. Any other manufacturer is returned
     * unchanged from Build.MANUFACTURER.
     */
    private String getDeviceType() {
        String deviceMan = Build.MANUFACTURER;
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            deviceMan = "Xiaomi";
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.MANUFACTURER.toLowerCase().contains("nova")) {
            deviceMan = "HUAWEI";
        } else if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            deviceMan = "OPPO";
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            deviceMan = "vivo";
        }
        return deviceMan;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The watcher writes into calendarEvent, so it is removed together with the view. initView
        // adds it again when a new view is created.
        eventTitle.removeTextChangedListener(titleTextWatcher);
        super.onDestroyView();
    }

    /**
     * Stores the model as calendarEvent before anything else, so a caller passing another object
     * replaces the event being edited. Before the view exists, only that assignment happens. Each
     * call binds every row again and installs new click handlers that capture this model.
     */
    protected void refreshView(CalendarEvent model) {
        calendarEvent = model;
        if (mView == null) {
            return;
        }
        EditText tvTitle = mView.findViewById(R.id.event_title_id);
        // setText fires titleTextWatcher, which writes the same title back into the event.
        tvTitle.setText(model.getTitle());
        SettingItem topSetting = mView.findViewById(R.id.top_event_id);
        // The right-hand icon shows whether the event is pinned to the top. Tapping either the
        // icon or the row flips the flag and redraws.
        if (model.isTop()) {
            topSetting.updateRight(R.drawable.settings_on_blue);
        } else {
            topSetting.updateRight(R.drawable.settings_off_blue);
        }
        topSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setTop(!model.isTop());
                refreshView(model);
            }
        });
        topSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setTop(!model.isTop());
                refreshView(model);
            }
        });
        SettingItem categorySetting = mView.findViewById(R.id.category_manage_id);
        categorySetting.updateRight(model.getCategoryId(), R.drawable.event_arrow_right);
        categorySetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(model);
            }
        });
        categorySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(model);
            }
        });
        SettingItem menSetting = mView.findViewById(R.id.mention_id);
        // The notification row shows the notice repeat name but opens a separate screen through
        // selectMention instead of a dialog.
        menSetting.updateRight(StringNameUtil.NotificationName.getName(getContext(), model.getNoticeRepeat()), R.drawable.event_arrow_right);
        menSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMention();
            }
        });
        menSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMention();
            }
        });
        SettingItem repeatSetting = mView.findViewById(R.id.event_repeat);
        repeatSetting.updateRight(StringNameUtil.RepeatName.getName(getContext(), model.getEventRepeat()), R.drawable.event_arrow_right);
        repeatSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRepeatEvent(model);
            }
        });
        repeatSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRepeatEvent(model);
            }
        });

        SettingItem wallpaper = mView.findViewById(R.id.set_wallpaper_id);
        wallpaper.updateRight(R.drawable.event_arrow_right);
        wallpaper.setRightImageVisiblity(View.VISIBLE);
        // Draws the event's wallpaper thumbnail into the row's right image.
        ImageFilter.initWallPaperIcon(getContext(), calendarEvent, wallpaper.getRightImage());
        wallpaper.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs 50 ms after the tap, posted to the main looper, instead of
                // inside the click callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeWallPapter();
                    }
                }, 50);
            }
        });
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeWallPapter();
                    }
                }, 50);
            }
        });

        SettingItem defaultUnitSetting = mView.findViewById(R.id.display_unit_id);
        defaultUnitSetting.updateRight(StringNameUtil.DisplayUnit.getName(getContext(), model.getUnit()), R.drawable.event_arrow_right);
        defaultUnitSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDisplayUnit(model);
            }
        });
        defaultUnitSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDisplayUnit(model);
            }
        });
        SettingItem animationTypeSetting = mView.findViewById(R.id.animator_id);
        animationTypeSetting.updateRight(StringNameUtil.AnimationType.getName(getContext(), model.getAnimation()), R.drawable.event_arrow_right);
        animationTypeSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnimation(model);
            }
        });
        animationTypeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnimation(model);
            }
        });
        // Only the first line of the notes is shown. For example, "a\nb" has a newline at index 1
        // and becomes "a". A newline at index 0 fails the pos > 0 test, so the full text is kept.
        String comment = calendarEvent.getNotes();

        int pos = comment.indexOf("\n");
        if (pos > 0) {
            comment = comment.substring(0, pos);
        }
        SettingItem commentSetting = mView.findViewById(R.id.comment_id);
        commentSetting.updateRight(comment, R.drawable.event_arrow_right);
        commentSetting.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(model);
            }
        });
        commentSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(model);
            }
        });
        // Done last, so the date view reflects the target date, lunar flag and event repeat of the
        // model just bound.
        mCalendarDateView.update(calendarEvent.getTargetDate(), calendarEvent.isLunar(), calendarEvent.getEventRepeat());
    }

    /**
     * Copies every edit of the title field into calendarEvent. It is added in initView and removed
     * in onDestroyView.
     */
    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            calendarEvent.setTitle(s.toString());
        }
    };
    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calendarEvent.setNotes(s.toString());
        }
    };

    /**
     * Both subclasses use the same action and pass the event id. Navigation errors are printed and
     * ignored.
     */
    private void selectMention() {
        try {
            Bundle args = new Bundle();
            args.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, calendarEvent.getEventId());
            NavHostFragment.findNavController(this).navigate(R.id.action_calendar_event_2_notification_manager, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the cache makes the next opening of this screen start again from initData.
     */
    @Override
    protected void doBeforeGoBack() {
        super.doBeforeGoBack();
        CommonLib.shareInstance().getEventsManager().setCacheEvent(null);
    }

    private void checkGoBack() {
        // The stored event is found by id. When it equals the edited one, the screen closes at
        // once. Otherwise a dialog lets the user discard the changes or save through the subclass.
        CalendarEvent event = CommonLib.shareInstance().getEventsManager().getEventById(calendarEvent.getEventId());
        if (calendarEvent.equals(event)) {
            goBack();
            return;
        }
        ConfirmChangeDialogFragment dialog = new ConfirmChangeDialogFragment();
        dialog.setOnClickListener(new ConfirmChangeDialogFragment.IOnClickListener() {
            @Override
            public void giveUp() {
                goBack();
            }

            @Override
            public void save() {
                CalendarEventFragment.this.save();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmChangeDialogFragment");
    }

    protected void fastAddCalendarEvent() {

    }

    /**
     * Called from the title's right text, the save button and the unsaved-changes dialog.
     */
    abstract protected void save();

    abstract public String getTitleName();
}
