/*
 * Shows the event-sorting screen in one of two layouts, picked from the home-page style in the
 * shared settings and switched again whenever the settings change. Both sort views report drag
 * start and end back to this fragment. Each drag end schedules a short-delayed save of the top
 * event through the events manager, and a new drag start cancels a save that has not yet run.
 */
package com.velvotro.project.calendar.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.view.SortSimpleView;
import com.velvotro.project.calendar.view.SortView;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.app.BaseFragment;

public class SortFragment extends BaseFragment implements SortView.OnSortFragmentAction {

    private View mView;
    private SortView sortView;
    private SortSimpleView sortSimpleView;

    /**
     * The field keeps a strong reference to the listener for as long as the fragment exists, so
     * the settings manager can reach it while the fragment is alive.
     */
    private ISettingManager.ISettingManagerObserver observer = new ISettingManager.ISettingManagerObserver() {
        @Override
        public void onUpdate(SettingModel settingModel) {
            updateView(settingModel);
        }
    };

    @Override
    public void onGoback() {
        goBack();
    }

    @Override
    public View onFirstCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_sort, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up before updateView is called, because updateView dereferences
        // them directly.
        mView = view;
        initData();
        sortView = mView.findViewById(R.id.sort_view_id);
        sortSimpleView = mView.findViewById(R.id.sort_simple_view_id);
        sortView.setOnSortFragmentAction(this);
        sortSimpleView.setOnSortFragmentAction(this);
        // Draws the current style once before subscribing, so the screen is correct even if no
        // settings update arrives.
        updateView(CommonLib.shareInstance().getSettingManager().getSettingModel());
        CommonLib.shareInstance().getSettingManager().addWeakObserver(observer);

    }

    @Override
    public boolean enableUpdateEverySecond() {
        return true;
    }

    @Override
    public void updateEverySecond() {
    }

    private void initData() {
    }

    private void updateView(SettingModel settingModel) {
        Logger.d(" getHomePageStyle " + settingModel.getHomePageStyle());
        // Only FullScreen selects the full sort view; every other style shows the simple one.
        // INVISIBLE keeps the hidden view's space in the layout, and only the visible view is
        // refreshed.
        if (settingModel.getHomePageStyle() == EHomePageStyle.FullScreen) {
             sortSimpleView.setVisibility(View.INVISIBLE);
            sortView.setVisibility(View.VISIBLE);
            sortView.update();
        } else {
            sortSimpleView.setVisibility(View.VISIBLE);
            sortView.setVisibility(View.INVISIBLE);
            sortSimpleView.update();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    // Persists the reordered events shortly after a drag ends
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            CommonLib.shareInstance().getEventsManager().update(CommonLib.shareInstance().getEventsManager().getTopEvent());
        }
    };

    @Override
    public void onStartDrag() {
        // Dropping a pending save here means several quick drags produce a single save after the
        // last one ends.
        handler.removeCallbacks(saveRunnable);
    }

    @Override
    public void onEndDrag() {
        // With 100 ms of delay, a save queued at the end of one drag is cancelled if another drag
        // begins within that time.
        handler.postDelayed(saveRunnable, 100);
    }
}
