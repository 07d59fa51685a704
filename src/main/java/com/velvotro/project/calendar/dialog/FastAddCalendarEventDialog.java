/*
 * Shows a dialog with a three-column grid of fixed event names from
 * FastAddCalendarEventUtil.DATAS, lets the user pick one, and hands the pick to a caller-supplied
 * listener on confirm. The adapter owns the selection. A cell tap stores its string in
 * selectCalendarItem, then the dialog's item listener refreshes the whole grid so the checked mark
 * moves. Confirm dismisses first and then reads the adapter's selection for
 * OnCreateNewEventListener; ignore only dismisses.
 */
package com.velvotro.project.calendar.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.FastAddCalendarEventUtil;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class FastAddCalendarEventDialog extends BaseFragmentDialog {
    private RecyclerView recyclerView;

    private View rootView;
    private RVAdapter mRVAdapter;
    private Button confirmButton;
    private Button ignoreBtn;

    private OnCreateNewEventListener mOnCreateNewEventListener;

    /**
     * Returns a fresh dialog with no listener; call setOnCreateNewEventListener before showing it,
     * otherwise confirm only closes the dialog.
     */
    public static FastAddCalendarEventDialog create(SettingModel model) {
        return new FastAddCalendarEventDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dailog_fast_add_event, container);
        initView();
        return rootView;
    }


    private void initView() {
        ignoreBtn = rootView.findViewById(R.id.ignore_id);
        ignoreBtn.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        confirmButton = rootView.findViewById(R.id.confirm_id);
        confirmButton.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs; mRVAdapter is still held, so
                // the selection is read after the dialog closes.
                dismiss();
                onCreateNewCalendarEvent();
            }
        }));

        recyclerView = rootView.findViewById(R.id.listView);

        // Three columns: for example, seven names lay out as rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        mRVAdapter = new RVAdapter(getContext());
        mRVAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter has already stored the tapped name before calling this, so rebinding
                // every cell unchecks the old choice and checks the new one; without it the
                // previous cell would stay checked.
                mRVAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(mRVAdapter);
        // Adds a gap of dimen_size_32 pixels below each cell, which gives the vertical spacing
        // between grid rows.
        recyclerView.addItemDecoration(new SpacesItemDecoration(
                getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_32)));
    }

    private void onCreateNewCalendarEvent() {
        if (mOnCreateNewEventListener != null) {
            // Passes whatever string the adapter holds; if nothing was tapped, that is its initial
            // value.
            mOnCreateNewEventListener.onCreate(mRVAdapter.selectCalendarItem);
        }
    }

    public void setOnCreateNewEventListener(OnCreateNewEventListener listener) {
        mOnCreateNewEventListener = listener;
    }


    /**
     * Adds only a bottom offset and zeroes left, right and top, so horizontal spacing comes from
     * the layout alone; every cell gets the gap, including those in the last row.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

    /**
     * Binds each string of the fixed array to a checkable cell and keeps the single current
     * selection as a string compared with equals, so duplicate names in the array would all show
     * checked together.
     */
    public static class RVAdapter extends RecyclerView.Adapter<CalendarEventItemHolder> {
        private final String[] mArray;
        private final LayoutInflater mLayoutInflater;
        private OnItemClickListener onItemClickListener = null;
        /**
         * Initial selection; if it matches no array entry, no cell appears checked until the user
         * taps one.
         */
        private String selectCalendarItem = "元旦";
        private final Context mContext;

        public RVAdapter(Context context) {
            mContext = context;
            mArray = FastAddCalendarEventUtil.DATAS;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // A null array yields an empty grid rather than a crash.
            return null == mArray ? 0 : mArray.length;
        }

        @Override
        public void onBindViewHolder(final CalendarEventItemHolder holder, final int position) {
            // Checked state is recomputed from selectCalendarItem on every bind, so a recycled
            // view never carries over an old checked mark.
            holder.item.setChecked(selectCalendarItem.equals(mArray[position]));
            holder.item.setText(mArray[position]);
            holder.item.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the selection before notifying the listener, which relies on it
                    // being current when it refreshes the grid.
                    selectCalendarItem = mArray[position];
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            }));
        }

        @Override
        public CalendarEventItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching; the RecyclerView adds the item view itself.
            View view = mLayoutInflater.inflate(R.layout.dailog_fast_add_event_item, parent, false);
            return new CalendarEventItemHolder(view);
        }
    }


    /**
     * Holds the CheckedTextView with id item_id that each cell shows and takes taps on.
     */
    public static class CalendarEventItemHolder extends RecyclerView.ViewHolder {
        public CheckedTextView item;

        public CalendarEventItemHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item_id);
        }
    }


    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface OnCreateNewEventListener {
        /**
         * Receives the selected name string when confirm is tapped.
         */
        void onCreate(String name);
    }

}
