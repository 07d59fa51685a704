/*
 * A FrameLayout page that shows the calendar events as a list the user can reorder by long-press
 * drag, and saves the new order when a drag ends. The constructor inflates the layout, sets up the
 * title bar and the list, and loads the adapter from the events manager's getAllEvents; only then
 * does it register an observer that reloads that list on every event change. The observer is
 * removed on detach. During a drag, MyItemTouchHelper swaps items in the adapter's own list on
 * each move. When the touch is released, onEndDrag hands that same list to updateAllEventList and
 * tells the host. Row 0 shows a top-event card and refreshes the wallpaper background.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.util.RecycleViewDivider;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.TopEventView;
import com.velvotro.project.uilibrary.view.widgets.TextAnimatorView;
import com.velvotro.project.uilibrary.view.widgets.WallpaperView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

/**
 * The host learns when a drag starts or ends, and when the title's left image is tapped, through
 * OnSortFragmentAction; with no listener set, these calls are skipped.
 */
public class SortView extends FrameLayout {
    protected View mView;
    protected RecyclerView recyclerView;
    /**
     * Created in initAdapter; its list is the one onMove reorders and onEndDrag saves.
     */
    protected SortViewAdapter mBaseSwipListAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private OnSortFragmentAction mOnSortFragmentAction;

    public void setOnSortFragmentAction(OnSortFragmentAction onSortFragmentAction) {
        mOnSortFragmentAction = onSortFragmentAction;
    }

    private Title1 title;
    /**
     * Never changed in the shown code, so its initial true value controls the title's right image,
     * long-press dragging and whether update() does anything.
     */
    private boolean enableDrag = true;

    /**
     * The other two constructors delegate here, so init runs exactly once per instance.
     */
    public SortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SortView(Context context) {
        this(context, null);
    }

    public SortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void goBack() {
        if (mOnSortFragmentAction != null) {
            mOnSortFragmentAction.onGoback();
        }
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added to this view, and later
        // findViewById calls on mView search them.
        mView = inflater.inflate(getLayoutId(), this, true);
        initTitle();
        initListView();
        // Registered after initListView, so the adapter already exists when the observer first
        // calls it.
        CommonLib.shareInstance().getEventsManager().addWeakObserver(observer);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration happens only in init, so a view that is detached and then attached again no
        // longer receives event updates.
        CommonLib.shareInstance().getEventsManager().removeObserver(observer);
    }

    IEventsManager.IEventsManagerObserver observer = new IEventsManager.IEventsManagerObserver() {
        @Override
        public void onUpdateCalendarEvents() {
            // Replaces the whole list; the adapter's update clears its recorded holders and
            // rebinds every row.
            mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
        }
    };

    private void updateTopEvent() {
        CommonLib.shareInstance().getEventsManager().getTopEvent();
    }

    /**
     * Kept so that a second call to initAdapter removes the earlier divider instead of stacking
     * another decoration.
     */
    private RecycleViewDivider oldDivider = null;

    private final void initListView() {
        recyclerView = mView.findViewById(R.id.listView);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // initDrag runs right after this and sets a DefaultItemAnimator, which replaces this one.
        recyclerView.setItemAnimator(new FadeInLeftAnimator());
        initAdapter();
        initDrag();
    }

    protected void initAdapter() {
        mBaseSwipListAdapter = new SortViewAdapter(getContext());
        int dividerSize = getResources().getDimensionPixelOffset(R.dimen.dimen_size_36);
        int dividerColor = getResources().getColor(R.color.divide);
        if (oldDivider != null) {
            recyclerView.removeItemDecoration(oldDivider);
        }
        RecycleViewDivider divider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, dividerSize, dividerColor);
        recyclerView.addItemDecoration(divider);
        oldDivider = divider;
        recyclerView.setAdapter(mBaseSwipListAdapter);
        // Loads the current events at once; update() then calls notifyDataSetChanged to bind them.
        mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
    }

    void initTitle() {
        title = mView.findViewById(R.id.home_page_title);
        title.setTitle(R.string.setting_sort_title);
        title.setColor(Color.parseColor("#F24B4B"));
        title.setBold();
        title.setLeftImage(R.drawable.bg_transparent);
        title.setOnLeftImageClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setLeftText("完成");
        // While enableDrag is true, the right image is 0 instead of the add drawable.
        title.setRightImage(enableDrag ? 0 : R.drawable.add);
    }

    /**
     * Does nothing while drag is enabled; otherwise it re-runs update() on every holder recorded
     * since the last list change.
     */
    public void update() {
        if (enableDrag) {
            return;
        }
        if (mBaseSwipListAdapter != null) {
            mBaseSwipListAdapter.refresh();
        }
    }

    WallpaperView mVideoView;

    /**
     * mVideoView must already be set; initViewItem looks it up just before calling this. With no
     * top event, nothing changes. The Simple home-page style stops the video; any other style
     * shows the top event.
     */
    void updateBackground() {
        CalendarEvent event = CommonLib.shareInstance().getEventsManager().getTopEvent();
        if (event == null)
            return;
        if (CommonLib.shareInstance().getSettingManager().getSettingModel().getHomePageStyle() == EHomePageStyle.Simple) {
            mVideoView.stopVideo();
        } else {
            mVideoView.update(event);
        }
    }

    private void initDrag() {
        // The callback is an inner class, so it reads this view's enableDrag and adapter directly.
        mItemTouchHelper = new ItemTouchHelper(new MyItemTouchHelper());
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void onStartDrag() {
        if (mOnSortFragmentAction != null) {
            mOnSortFragmentAction.onStartDrag();
        }
    }

    private void onEndDrag() {
        // The adapter's list has already been reordered in place by onMove, so the full list is
        // saved in its new order.
        CommonLib.shareInstance().getEventsManager().updateAllEventList(mBaseSwipListAdapter.getDatas());
        if (mOnSortFragmentAction != null) {
            mOnSortFragmentAction.onEndDrag();
        }
    }

    public interface OnSortFragmentAction {
        void onEndDrag();

        void onGoback();

        void onStartDrag();
    }

    /**
     * The layout must contain listView, home_page_title and wallpaper_view_id, which initListView,
     * initTitle and initViewItem look up.
     */
    int getLayoutId() {
        return R.layout.home_page_view;
    }

    /**
     * data is set each time the holder is bound in initViewItem.
     */
    public static abstract class MyViewHolder extends RecyclerView.ViewHolder {
        public CalendarEvent data;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Refreshes the views from data using the given position; SortViewAdapter.refresh passes
         * the holder's index in its recorded list.
         */
        public abstract void update(int position);
    }

    public static class SortViewHolder extends MyViewHolder {

        public TopEventView topEvent;
        public LinearLayout item;
        public TextView time;
        public TextView title;
        public TextAnimatorView duration;
        public TextView unit;
        public View durationBg;

        public SortViewHolder(View itemView) {
            super(itemView);
            topEvent = itemView.findViewById(R.id.top_event);
            item = itemView.findViewById(R.id.menu_item_layout);
            time = itemView.findViewById(R.id.item_time);
            title = itemView.findViewById(R.id.item_title);
            duration = itemView.findViewById(R.id.item_duration);
            unit = itemView.findViewById(R.id.item_unit);
            durationBg = itemView.findViewById(R.id.item_duration);
        }

        /**
         * Position 0 shows the top card. Other positions refresh only the duration text, so title
         * and time keep what the last bind set. A null data hides the top card.
         */
        @Override
        public void update(int position) {
            if (data != null) {
                if (position == 0) {
                    topEvent.setVisibility(VISIBLE);
                    item.setVisibility(GONE);
                    topEvent.updateEvent(data);
                } else {
                    String displayString = CalendarEventUiUtils.getDurationDisplayViaUnit(data);
                    duration.setText(displayString + CalendarEventUiUtils.getUnit(data));
                }
            } else {
                topEvent.setVisibility(GONE);
            }
        }

    }

    public class SortViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<CalendarEvent> mEventList;
        /**
         * Holders bound since the last update(list); the contains check in onBindViewHolder keeps
         * a rebound holder from being added twice.
         */
        List<MyViewHolder> mViewHolderList = new ArrayList<>();
        Context context;

        public SortViewAdapter(Context context) {
            this.context = context;
        }

        public List<CalendarEvent> getDatas() {
            return mEventList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.sort_calendar_event_item, viewGroup, false);
            return new SortViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
            // every bind fills the holder; the list records the holders refresh() ticks
            if (!mViewHolderList.contains(viewHolder)) {
                mViewHolderList.add(viewHolder);
            }
            initViewItem(viewHolder, i);

        }

        /**
         * Row 0 shows the top-event card instead of the normal row. If its event is null, both
         * the card and the row are hidden.
         */
        public void initViewItem(@NonNull MyViewHolder viewHolder, int i) {
            SortViewHolder sortViewHolder = (SortViewHolder) viewHolder;
            // Binding happens only when getItemCount is above zero, which needs a non-null list; a
            // null element is handled only at row 0.
            CalendarEvent model = mEventList.get(i);
            sortViewHolder.data = model;
            if (i == 0) {
                if (model == null) {
                    sortViewHolder.topEvent.setVisibility(GONE);
                    sortViewHolder.item.setVisibility(GONE);
                    return;
                }
                sortViewHolder.topEvent.setVisibility(VISIBLE);
                sortViewHolder.item.setVisibility(GONE);
                sortViewHolder.topEvent.updateEvent(model);
                // The wallpaper view is looked up again on each bind of row 0, then the background
                // is refreshed from the current top event.
                mVideoView = mView.findViewById(R.id.wallpaper_view_id);
                updateBackground();
            } else {
                sortViewHolder.topEvent.setVisibility(GONE);
                sortViewHolder.item.setVisibility(VISIBLE);
                sortViewHolder.title.setText(CalendarEventUiUtils.getEventName(model));
                String displayString = CalendarEventUiUtils.getDurationDisplayViaUnit(model);
                // The duration text is the display string followed directly by the unit, with no
                // separator.
                sortViewHolder.duration.setText(displayString + CalendarEventUiUtils.getUnit(model));
                sortViewHolder.time.setText(CalendarEventUiUtils.getTargetDay(model));
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as before the first update, counts as zero rows.
            int count = 0;
            if (mEventList == null) {
                count = 0;
            } else {
                count = mEventList.size();
            }
            Logger.d(" mEventList getItemCount %d ", count);
            return count;
        }

        public void refresh() {
            for (MyViewHolder holder : mViewHolderList) {
                // indexOf gives the holder's place in bind order, so the first holder bound since
                // the last update(list) gets 0 and takes the top-card path.
                holder.update(mViewHolderList.indexOf(holder));
            }
        }

        public void update(List<CalendarEvent> eventList) {
            Logger.d("mEventList  update ", new Gson().toJson(eventList));
            // Keeps the caller's list object itself, so the swaps in onMove change this same list.
            mEventList = eventList;
            // Holders are recorded again as rows rebind after notifyDataSetChanged.
            mViewHolderList.clear();
            notifyDataSetChanged();
        }
    }

    public class MyItemTouchHelper extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A grid allows dragging in four directions; the LinearLayoutManager set in
            // initListView allows only up and down. Swipe flags are 0, so swiping never starts.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            List<CalendarEvent> list = mBaseSwipListAdapter.getDatas();
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            // Adjacent swaps shift the run between the two positions by one. Moving 1 to 3 swaps
            // (1,2) then (2,3); the item ends at 3, and the old items at 2 and 3 move up to 1 and
            // 2. Moving 3 to 1 swaps (3,2) then (2,1).
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // Returning true confirms the move, so ItemTouchHelper keeps tracking the dragged row
            // from its new position.
            mBaseSwipListAdapter.notifyItemMoved(fromPos, toPos);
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
            // Runs when the touch is released, so every drag saves the full list, even one that
            // moved nothing.
            super.clearView(recyclerView, viewHolder);
            onEndDrag();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press starts a drag only while enableDrag is true.
            return enableDrag;
        }
    }

}
