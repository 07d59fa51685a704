/*
 * Simplified home page: it inflates its own layout, leaves the top-event view and background
 * untouched, and makes update() a no-op. It fills the list with CalendarSimpleEventAdapter, whose
 * rows are spaced by transparent dividers.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.CalendarSimpleEventAdapter;
import com.velvotro.project.calendar.adapter.util.RecycleViewDivider;
import com.velvotro.project.commonlibrary.CommonLib;

public class HomePageSimpleView extends HomePageView {
    /**
     * This field has no initializer, and that matters. initAdapter first runs from the base
     * constructor, and an initializer would reset this to null after it, so the next initAdapter
     * could not remove the first divider.
     */
    private RecycleViewDivider mRecycleViewDivider;
    public HomePageSimpleView(Context context) {
        this(context, null);
    }

    public HomePageSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    int getLayoutId() {
        return R.layout.home_simple_page_view;
    }

    @Override
    protected void initTopEventView() {

    }

    @Override
    void updateBackground() {
    }
    /**
     * Works like the base initAdapter, but with a transparent divider of dimen_size_30, so rows
     * are separated by space alone. CalendarSimpleEventAdapter must be a CalendarFullEventAdapter
     * subtype to fit the inherited field.
     */
    protected void initAdapter() {
        mBaseSwipListAdapter = new CalendarSimpleEventAdapter(getContext());
        final int size = getResources().getDimensionPixelOffset(R.dimen.dimen_size_30);
        if (mRecycleViewDivider != null) {
            recyclerView.removeItemDecoration(mRecycleViewDivider);
        }
        mRecycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, size, getResources().getColor(android.R.color.transparent));
        recyclerView.addItemDecoration(mRecycleViewDivider);
        recyclerView.setAdapter(mBaseSwipListAdapter);
        mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
    }

    @Override
    public void update() {
    }
}
