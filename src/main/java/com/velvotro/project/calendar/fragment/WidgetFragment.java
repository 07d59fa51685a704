/*
 * Configures one home-screen widget in two steps: step 0 picks the event shown, and step 1
 * (reachable only when a widget type was passed in) edits text colour, background and transparency
 * over a live preview drawn on the wallpaper. Step 1 works on scratch fields that are reset from
 * the last* fields each time it opens. Its save copies them into last*, and its close discards
 * them. The final save in step 0 writes the widget id, the chosen event id and only the last*
 * values as JSON through WidgetUtils, then finishes the activity.
 */
package com.velvotro.project.calendar.fragment;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.AppWidgetBgAdapter;
import com.velvotro.project.calendar.adapter.AppWidgetTextColorAdapter;
import com.velvotro.project.calendar.adapter.CalendarWidgetEventAdapter;
import com.velvotro.project.calendar.adapter.util.RecycleViewDivider;
import com.velvotro.project.calendar.widget.WidgetUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.activity.IActivityAction;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.util.ImageFilter;
import com.velvotro.project.uilibrary.view.widgets.SettingItem;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class WidgetFragment extends BaseFragment {
    protected RecyclerView mEventListView;
    protected CalendarWidgetEventAdapter mEventListAdapter;
    private RecycleViewDivider mRecycleViewDivider = null;
    private View mView;
    /**
     * Sentinel kept in selectedEventId when there is no top event; it is then written as the event
     * id if the user picks nothing.
     */
    private int INITIAL_EVENT_ID = -999;
    private int selectedEventId = INITIAL_EVENT_ID;
    private CalendarEvent selectedEvent;
    //show step
    private int step = 0; // 0:event 1 transparent

    /**
     * appWidget info
     */
    private int appWidgetId;
    private String appWidgetType;


    private TextView titleView;
    private ScrollView setEventView;
    private ScrollView setTransparentView;
    private TextView saveView;
    private ImageView previewWallpaperView;
    private View previewView;
    private ImageView previewBgView;
    private TextView previewTitleView;
    private TextView previewDurationView;
    private TextView previewDayView;
    private TextView previewUnitView;

    protected AppWidgetTextColorAdapter mColorListAdapter;
    protected RecyclerView mColorListView;
    /**
     * 0 means no explicit colour was chosen, so the preview uses the event's own text colour.
     */
    private int textColor = 0;

    protected AppWidgetBgAdapter mBgListAdapter;
    protected GridView mBgListView;
    private String bgPath;
    /**
     * Position 0 shows the event's own image from bgPath; any other position is a built-in
     * background from WidgetUtils.
     */
    private int bgPosition = 0;

    protected RangeSeekBar rangeSeekBar;
    /**
     * Percent opacity from 0 to 100, taken from the seek bar; 100 is fully opaque.
     */
    private float transparency = 100;


    /**
     * Committed step-1 values. Scratch fields are copied into them only by saveTransparentConfigs,
     * and they are the only appearance values saveWidgetConfigs writes.
     */
    private int lastTextColor = 0;
    private String lastBgPath;
    private int lastBgPosition = 0;
    private float lastTransparency = 100;


    @Override
    public View onFirstCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_widget, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        //get data
        Bundle bundle = getArguments();

        //top event
        CalendarEvent event = CommonLib.shareInstance().getEventsManager().getTopEvent();


        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent.
            appWidgetId = bundle.getInt("appWidgetId");
            appWidgetType = bundle.getString("app_widget_type");
        }
        if (event != null) {
            selectedEventId = event.getEventId();
        }
        refreshView();
        initEventListView();
        // The colour, background and seek-bar controls are built only for a known widget type,
        // which matches refreshView hiding the entry to step 1 when the type is null.
        if (appWidgetType != null) {
            initColorListView();
            initBgListView();
            initRsbView();
        }
    }

    private void refreshView() {
        titleView = mView.findViewById(R.id.title_id);

        setEventView = mView.findViewById(R.id.set_event);
        setTransparentView = mView.findViewById(R.id.set_transparent);

        saveView = mView.findViewById(R.id.btn_save_id);
        previewWallpaperView = mView.findViewById(R.id.preview_wallpaper);

        SettingItem settingItem = mView.findViewById(R.id.transparent_id);
        // Hiding this entry keeps the user out of step 1, whose controls were never initialised
        // without a widget type.
        if (appWidgetType == null) {
            settingItem.setVisibility(View.GONE);
        } else {

            // Each known type inflates its own preview stub; for any other string previewView
            // stays null and the preview fields are left unset.
            switch (appWidgetType) {
                case "app_widget_4_1":
                    previewView = ((ViewStub) mView.findViewById(R.id.preview_widget_4_1)).inflate();
                    break;
                case "app_widget_4_2":
                    previewView = ((ViewStub) mView.findViewById(R.id.preview_widget_4_2)).inflate();

                    break;
                case "app_widget_2_2":
                    previewView = ((ViewStub) mView.findViewById(R.id.preview_widget_2_2)).inflate();
                    break;
                default:
                    break;
            }

            if (previewView != null) {
                previewBgView = previewView.findViewById(R.id.bg);
                previewTitleView = previewView.findViewById(R.id.event_title_id);
                previewDurationView = previewView.findViewById(R.id.duration_id);
                previewDayView = previewView.findViewById(R.id.day_id);
                previewUnitView = previewView.findViewById(R.id.unit_id);
            }
            settingItem.updateRight(R.drawable.arrow_right);
            settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTransparent(true);
                }
            });
        }

        ImageView closeView = mView.findViewById(R.id.close_id);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In step 0 close leaves without writing any config. In step 1 it only returns to
                // step 0, so the scratch appearance values are dropped.
                if (step == 0) {
                    getActivity().finish();
                } else {
                    showTransparent(false);
                }
            }
        });

        Button saveView = mView.findViewById(R.id.btn_save_id);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both steps: in step 0 it writes the widget config, and in step
                // 1 it commits the appearance choices.
                if (step == 0) {
                    saveWidgetConfigs();
                } else {
                    saveTransparentConfigs();
                }
            }
        });
    }

    private void showTransparent(Boolean show) {
        titleView.setText(show ? R.string.widget_title_transparent : R.string.widget_title);
        setEventView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        setTransparentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        saveView.setText(show ? R.string.s_save : R.string.widget_confirm);
        step = show ? 1 : 0;
        if (show) {
            ((IActivityAction) getActivity()).requestStoragePerssion(new IActivityAction.OnRequestStoragePermission() {
                @Override
                public void onResult(boolean result) {
                    // Loads the wallpaper only if permission was granted and the fragment is still
                    // attached when the callback arrives.
                    if (getActivity() != null && result) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                        previewWallpaperView.setImageDrawable(wallpaperManager.getDrawable());
                    }
                }
            });

            // Re-read by id because the user may have tapped a different event in step 0 since the
            // last visit.
            selectedEvent = CommonLib.shareInstance().getEventsManager().getEventById(selectedEventId);

            // Resetting from the committed values makes every visit start from what was last
            // saved, not from an earlier unsaved edit.
            textColor = lastTextColor;
            bgPath = lastBgPath;
            bgPosition = lastBgPosition;
            transparency = lastTransparency;

            rangeSeekBar.setProgress(lastTransparency == 100 ? 100 : lastTransparency);

            initPreviewView();

        }
    }

    private void initPreviewView() {
        if (selectedEvent == null)
            return;

        // Overwrites the bgPath just restored, so background position 0 always previews the
        // current event's own image.
        bgPath = ImageFilter.getCalendarEventBg(selectedEvent, false);

        int defaultColor = Color.parseColor(selectedEvent.getTextColor());

        String eventTitle = CalendarEventUiUtils.getEventName(selectedEvent);
        String unit = CalendarEventUiUtils.getUnit(selectedEvent);
        String duration = CalendarEventUiUtils.getDurationDisplayViaUnit(selectedEvent) + unit;
        String durationWidget = CalendarEventUiUtils.getDurationWidgetDisplayDay(selectedEvent);
        StringBuilder startDay = new StringBuilder();
        // The 4x2 preview prefixes the day with "target day" wording when the target date is after
        // today, and with "start day" wording otherwise.
        if (DateUtils.getTargetDate(selectedEvent).after(DateUtils.today()))
            startDay.append(getContext().getString(R.string.target_day_is));
        else
            startDay.append(getContext().getString(R.string.start_day_is));
        startDay.append(CalendarEventUiUtils.getTargetDay(selectedEvent));
        StringBuilder day = new StringBuilder();
        day.append(CalendarEventUiUtils.getTargetDay(selectedEvent));

        previewTitleView.setText(eventTitle);

        // The 4x2 preview shows the duration with its unit plus the prefixed day. The 4x1 and 2x2
        // previews show the widget duration text and the bare target day.
        switch (appWidgetType) {
            case "app_widget_4_1":
                previewDurationView.setText(durationWidget);
                previewDayView.setText(day.toString());
                break;
            case "app_widget_4_2":
                previewDurationView.setText(duration);
                previewDayView.setText(startDay.toString());
                break;
            case "app_widget_2_2":
                previewDurationView.setText(durationWidget);
                previewDayView.setText(day.toString());
                break;
            default:
                break;
        }


        // setColor stores its argument, so opening the preview with textColor 0 leaves textColor
        // holding the event's parsed default colour afterward.
        setColor(textColor != 0 ? textColor : defaultColor);
        setBg(bgPosition);
    }

    //EventList
    private final void initEventListView() {
        mEventListView = mView.findViewById(R.id.listView);
        mEventListView.setNestedScrollingEnabled(false);
        mEventListView.setHasFixedSize(true);
        mEventListView.setFocusable(false);
        mEventListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mEventListView.setItemAnimator(new FadeInLeftAnimator());
        mEventListAdapter = new CalendarWidgetEventAdapter(getContext());
        int widthDivide = getResources().getDimensionPixelOffset(R.dimen.dimen_size_1);
        int divideColor = getResources().getColor(R.color.color_cccccc, null);
        // Removes a divider left from an earlier call so decorations do not stack if this runs
        // again.
        if (null != mRecycleViewDivider) {
            mEventListView.removeItemDecoration(mRecycleViewDivider);
        }
        mRecycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, widthDivide, divideColor);

        mEventListView.addItemDecoration(mRecycleViewDivider);
        mEventListView.setAdapter(mEventListAdapter);
        mEventListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
        mEventListAdapter.setOnSwapItemClick(new CalendarWidgetEventAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(CalendarEvent event) {
                // A tap only records the id. selectedEvent is fetched from it when step 1 opens.
                if (event != null) {
                    selectedEventId = event.getEventId();
                }
            }
        });
    }

    //initColorList
    private final void initColorListView() {
        mColorListView = mView.findViewById(R.id.text_color_list_id);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorListView.setLayoutManager(linearLayoutManager);
        mColorListAdapter = new AppWidgetTextColorAdapter(getContext());
        mColorListView.setAdapter(mColorListAdapter);
        mColorListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int color) {
                setColor(color);
            }
        });
    }

    private final void setColor(int color) {
        textColor = color;
        // 0 stands for the event's own colour, which the widget then uses.
        int shownColor = color != 0 || selectedEvent == null ? color : Color.parseColor(selectedEvent.getTextColor());
        // shownColor drives the preview, while the adapter is told the stored value, which may be
        // 0.
        previewTitleView.setTextColor(shownColor);
        previewDurationView.setTextColor(shownColor);
        previewDayView.setTextColor(shownColor);

        mColorListAdapter.selectColor(textColor);
        if (previewUnitView != null)
            previewUnitView.setTextColor(shownColor);
    }

    //initBgList
    private final void initBgListView() {
        mBgListView = mView.findViewById(R.id.bg_list_id);
        mBgListAdapter = new AppWidgetBgAdapter(getContext());
        mBgListView.setAdapter(mBgListAdapter);
        // Passes false only for the 4x1 type, so that widget gets a different background list from
        // the other sizes.
        mBgListAdapter.update(!appWidgetType.equals("app_widget_4_1"));
        mBgListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setBg(position);
            }
        });
    }

    private final void setBg(int position) {
        bgPosition = position;
        mBgListAdapter.select(position);
        if (position == 0) {
            // Without an event image path, position 0 leaves the preview background unchanged.
            if (bgPath != null)
                previewBgView.setImageURI(Uri.parse(bgPath));
        } else {
            previewBgView.setImageDrawable(getContext().getDrawable(WidgetUtils.getBg(position, appWidgetType)));
        }
    }


    //initRsbView
    private final void initRsbView() {
        rangeSeekBar = mView.findViewById(R.id.bg_rsb_id);
        // Starts fully opaque, which matches the default transparency of 100.
        rangeSeekBar.setProgress(100);
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the range's lower value is used as the transparency percentage.
                setAlpha(min);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    private final void setAlpha(float transparency) {
        this.transparency = transparency;
        // Converts the percentage to a View alpha, for example 40 becomes 0.4.
        previewBgView.setAlpha(transparency / 100);
    }

    private final void saveTransparentConfigs() {
        lastTextColor = textColor;
        lastBgPath = bgPath;
        lastBgPosition = bgPosition;
        lastTransparency = transparency;

        // Returning to step 0 after committing keeps these values until the final save.
        showTransparent(false);
    }

    private final void saveWidgetConfigs() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appWidgetId", this.appWidgetId);
        jsonObject.put("eventId", this.selectedEventId);
        jsonObject.put("textColor", this.lastTextColor);
        jsonObject.put("bgPosition", this.lastBgPosition);
        // The cast applies to lastTransparency before the multiply, so the fraction is cut first:
        // 100 gives 255, and 50.7 gives 50*255/100 = 127 by integer division.
        jsonObject.put("transparency", (int) this.lastTransparency * 255 / 100);

        WidgetUtils.saveConfigs(getContext(), this.appWidgetId, jsonObject.toString());

        getActivity().finish();
    }


    /**
     * Shared by both appearance adapters; pos carries a colour value from the colour list and a
     * grid position from the background list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }


}
