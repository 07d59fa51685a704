/*
 * Home screen view that inflates the layout chosen by getLayoutId, then wires a title bar, an
 * optional wallpaper/video background and a RecyclerView of events from the shared events manager.
 * A left swipe opens a row menu that pins, edits or deletes an event. In sort mode a long press
 * drags rows, and the new order is written back to the events manager when the drag ends.
 * Observers on the events and settings managers redraw the background and refill or rebuild the
 * list. User actions go to an OnHomePageAction listener when one is set.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.CalendarFullEventAdapter;
import com.velvotro.project.calendar.adapter.util.RecycleViewDivider;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.view.OnAvoidDoulbeClickListener;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.WallpaperView;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;

import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class HomePageView extends FrameLayout {
    /**
     * inflate with attachToRoot true returns the root, which is this FrameLayout, so findViewById
     * on it searches the whole inflated layout.
     */
    protected View mView;
    /**
     * Null when the inflated layout has no wallpaper_view_id view, hence the null checks before
     * use.
     */
    private WallpaperView mVideoView;
    private Title1 title;
    protected RecyclerView recyclerView;
    /**
     * Replaced on every initListView; observers and drag callbacks read the current instance
     * through this field.
     */
    protected CalendarFullEventAdapter mBaseSwipListAdapter;
    protected OnHomePageAction mOnHomePageAction;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ItemTouchHelper mItemTouchHelper;
    private QMUIRVItemSwipeAction mSwipeAction;
    /**
     * Sort mode flag. isLongPressDragEnabled reads it on each press, so toggling it turns dragging
     * on or off without rebuilding the touch helper.
     */
    private boolean enableDrag;

    /**
     * Switches only the title bar: sort title, back icon, resource 0 for the right image and a
     * hidden record image, or the reverse. update() and the title content click read the flag
     * separately.
     */
    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
        title.setTitle(enableDrag ? R.string.setting_sort : R.string.app_name);
        title.setLeftImage(this.enableDrag ? R.drawable.title_back : R.drawable.settings);
        title.setRightImage(this.enableDrag ? 0 : R.drawable.add);
        title.setLeftRecordImageVisible(!this.enableDrag);
    }

    public HomePageView(Context context) {
        this(context, null);
    }

    public HomePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs inside this constructor. Subclass overrides of getLayoutId, initAdapter,
     * initTopEventView and updateBackground therefore execute before the subclass's own field
     * initializers, and any value they set in a subclass field with an initializer is overwritten
     * once this returns.
     */
    public HomePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Kept in a field so the instance registered in init is the one removed on detach. On an event
     * change it redraws the background and pushes the new list into the existing adapter without
     * rebuilding it.
     */
    IEventsManager.IEventsManagerObserver observer = new IEventsManager.IEventsManagerObserver() {
        @Override
        public void onUpdateCalendarEvents() {
            initTopEventView();
            mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
        }
    };

    /**
     * Unlike event changes, a settings change rebuilds the whole list through initListView, so a
     * new adapter, swipe action and touch helper replace the old ones.
     */
    private ISettingManager.ISettingManagerObserver settingManagerObserver = new ISettingManager.ISettingManagerObserver() {
        @Override
        public void onUpdate(SettingModel settingModel) {
            initTopEventView();
            initListView();
        }
    };

    private void gotoSettings() {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onGoToSettings();
        }
    }


    protected void editEvent(CalendarEvent event) {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onEditEvent(event);
        }
    }

    void init(Context context, AttributeSet attrs) {
        mView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutId(), this, true);
        mVideoView = mView.findViewById(R.id.wallpaper_view_id);
        if(mVideoView!= null){
            mVideoView.setInterval(300);
        }
        initTitle();
        initTopEventView();
        initListView();
        // Registered after initListView, so mBaseSwipListAdapter already exists when the first
        // onUpdateCalendarEvents calls update on it.
        CommonLib.shareInstance().getEventsManager().addWeakObserver(observer);
    }

    /**
     * A public full redraw that takes the same steps as the settings observer.
     */
    public void refreshDatas() {
        initTopEventView();
        initListView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A stop posted by a detach just before must not stop the video started below.
        handler.removeCallbacksAndMessages(null);
        // Added strongly on each attach, as removeObserver on detach removes only such observers.
        CommonLib.shareInstance().getSettingManager().addObserver(settingManagerObserver);
        // A video starts only when all of these hold: a top event exists, it is a video, the
        // layout has a wallpaper view and the home page style is FullScreen.
        CalendarEvent eventModel = CommonLib.shareInstance().getEventsManager().getTopEvent();
        int homePageStyle = CommonLib.shareInstance().getSettingManager().getSettingModel().getHomePageStyle();
        if (eventModel == null) {
            return;
        }
        if (eventModel.isVideo() && mVideoView != null && homePageStyle == EHomePageStyle.FullScreen) {
            mVideoView.startVideo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both observers are unregistered here; the settings observer is added again on the next
        // attach.
        CommonLib.shareInstance().getEventsManager().removeObserver(observer);
        CommonLib.shareInstance().getSettingManager().removeObserver(settingManagerObserver);
        if (mVideoView != null) {
            // The handler uses the main looper, so stopVideo runs on the UI thread 260 ms after
            // detach. A reattach within that window cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.stopVideo();
                }
            }, 260);
        }
    }

    private void updateTopEvent() {
        CalendarEvent calendarEvent = CommonLib.shareInstance().getEventsManager().getTopEvent();
        if (mVideoView != null) {
            mVideoView.update(calendarEvent);
        }
    }

    /**
     * Runs on every refresh. Each call replaces the swipe action, the ItemTouchHelper and the
     * adapter.
     */
    private final void initListView() {
        // Looked up on every call; the layout is inflated once, so the same view comes back each
        // time.
        recyclerView = mView.findViewById(R.id.listView);
        recyclerView.setVerticalScrollBarEnabled(false);
        // The previous swipe action lets go of the list first, as in initDrag.
        if (mSwipeAction != null) mSwipeAction.attachToRecyclerView(null);
        // Only left swipes are offered. onSwiped is empty because the swipe only reveals action
        // buttons, and the work happens in onClickAction.
        mSwipeAction = new QMUIRVItemSwipeAction(true, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return QMUIRVItemSwipeAction.SWIPE_LEFT;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder selected, QMUISwipeAction action) {
                super.onClickAction(swipeAction, selected, action);
                // getAdapterPosition returns -1 while the row's layout is pending: the tap then
                // only closes the menu.
                if (selected.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    swipeAction.clear();
                    return;
                }
                // The adapter position indexes the adapter's current list, so the tapped row maps
                // to the event it shows.
                CalendarEvent menuItem = mBaseSwipListAdapter.getDatas().get(selected.getAdapterPosition());
                // The action text is matched against three fixed labels: the first pins the event
                // to the top, the second forwards it for editing, and the third deletes it. Any
                // other text matches no case, so only the clear below runs.
                switch (action.getText()) {
                    case "\u7f6e\u9876":
                        CommonLib.shareInstance().getEventsManager().pinTop(menuItem);
                        break;
                    case "\u7f16\u8f91":
                        editEvent(menuItem);
                        break;
                    case "\u5220\u9664":
                        CommonLib.shareInstance().getEventsManager().delete(menuItem);
                        break;
                }
                // Closes the open swipe menu after every handled tap, including taps whose text
                // matched no case.
                swipeAction.clear();
            }
        });
        mSwipeAction.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // initDrag, called at the end of this method, sets DefaultItemAnimator, so this animator
        // is replaced before the method returns.
        recyclerView.setItemAnimator(new FadeInLeftAnimator());
        initAdapter();
        // Set after initAdapter because initAdapter creates a new adapter, and a listener set
        // earlier would sit on the discarded one.
        mBaseSwipListAdapter.setOnSwapItemClick(new CalendarFullEventAdapter.MyViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(CalendarEvent event) {
                viewDetail(event);
            }
        });
        initDrag();
    }

    protected void viewDetail(CalendarEvent event) {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onClickItem(event);
        }
    }

    /**
     * Holds the divider this class added, so the next initAdapter can remove it;
     * HomePageSimpleView keeps its own.
     */
    private RecycleViewDivider mRecycleViewDivider = null;

    /**
     * Removes the previous call's divider before adding a new one. Without that, each refresh
     * would stack another divider: after three refreshes, three dimen_size_27 gaps would sit
     * between rows instead of one.
     */
    protected void initAdapter() {
        mBaseSwipListAdapter = new CalendarFullEventAdapter(getContext());
        final int size = getResources().getDimensionPixelOffset(R.dimen.dimen_size_27);
        if (mRecycleViewDivider != null) {
            recyclerView.removeItemDecoration(mRecycleViewDivider);
        }
        mRecycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, size, getResources().getColor(R.color.divide));
        recyclerView.addItemDecoration(mRecycleViewDivider);
        recyclerView.setAdapter(mBaseSwipListAdapter);
        mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
    }

    /**
     * The left image calls gotoSettings in both modes, including when sort mode shows the back
     * icon there.
     */
    void initTitle() {
        title = mView.findViewById(R.id.home_page_title);
        title.setTitle(R.string.app_name);
        title.setOnLeftImageClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSettings();
            }
        });
        title.setOnRightImageClick(new OnAvoidDoulbeClickListener() {
            @Override
            public void onClick() {
                onCreateCalendarEvent();
            }
        });
        title.setOnLeftRecordImageClick(new OnAvoidDoulbeClickListener() {
            @Override
            public void onClick() {
                onRecordImageClickEvent();
            }
        });
        title.setOnContentClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title taps are ignored in sort mode.
                if (enableDrag) return;
                if (mOnHomePageAction != null)
                    mOnHomePageAction.onTitleClick();
            }
        });
    }

    /**
     * HomePageSimpleView overrides this with an empty body, which stops both observers from
     * touching the background there.
     */
    void initTopEventView() {
        updateBackground();
    }

    /**
     * With no top event it returns before touching visibility. Simple style stops any running
     * video; any other style hands the top event to the wallpaper view.
     */
    void updateBackground() {
        CalendarEvent eventModel = CommonLib.shareInstance().getEventsManager().getTopEvent();
        if (eventModel == null) {
            return;
        }
        mVideoView.setVisibility(View.VISIBLE);
        int homePageStyle = CommonLib.shareInstance().getSettingManager().getSettingModel().getHomePageStyle();
        if (homePageStyle == EHomePageStyle.Simple) {
            mVideoView.stopVideo();
        } else {
            mVideoView.update(eventModel, false);
        }
    }

    public void setOnHomePageAction(OnHomePageAction onHomePageAction) {
        mOnHomePageAction = onHomePageAction;
    }

    void onCreateCalendarEvent() {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onCreateCalendarEvent();
        }
    }

    void onRecordImageClickEvent() {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onRecordImageClickEvent();
        }
    }

    void onWidgetImageClickEvent() {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onWidgetImageClickEvent();
        }
    }

    /**
     * Skipped in sort mode, so no refresh redraws rows during sorting. The null check covers a
     * call made before an adapter exists.
     */
    public void update() {
        if (enableDrag) return;
        if(mBaseSwipListAdapter != null)
            mBaseSwipListAdapter.refresh();
    }

    //////////////drag support

    public class MyItemTouchHelper extends ItemTouchHelper.Callback {
        /**
         * Read on every long press, so the same helper follows enableDrag in and out of sort mode.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return enableDrag;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // initListView installs a LinearLayoutManager, so rows move only up or down. Swipe
            // flags are 0, so this helper never swipes and left swipes stay with the QMUI swipe
            // action.
            int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Moves the dragged event by adjacent swaps, shifting the rows in between. Example:
            // from 1 to 3 swaps (1,2) then (2,3), so the event ends at index 3 and the former rows
            // 2 and 3 become 1 and 2; notifyItemMoved animates the same shift. Returning true
            // accepts the move, so the next onMove starts from the new position.
            List<CalendarEvent> datas = mBaseSwipListAdapter.getDatas();
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            mBaseSwipListAdapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Also called with ACTION_STATE_IDLE on release, which starts no drag.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                onStartDrag();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs when the dragged row is released, and onEndDrag then stores the order that
            // onMove built.
            onEndDrag();
        }
    }

    public void initDrag() {
        // Every refresh builds a new helper; the previous one lets go of the list first, or its
        // leftover state would take over the next long press.
        if (mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(new MyItemTouchHelper());
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void onStartDrag() {
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onStartDrag();
        }
    }

    private void onEndDrag() {
        // Saves the adapter's current order to the events manager before the listener's onEndDrag
        // runs.
        CommonLib.shareInstance().getEventsManager().updateAllEventList(mBaseSwipListAdapter.getDatas());
        if (mOnHomePageAction != null) {
            mOnHomePageAction.onEndDrag();
        }
    }

    /**
     * Subclasses override this to inflate a different layout; it is called from init during
     * construction.
     */
    int getLayoutId() {
        return R.layout.home_page_view;
    }
}
