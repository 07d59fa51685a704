/*
 * Offers a horizontal list of durations and, on save, passes the chosen duration to an optional
 * start listener before closing. onCreateView inflates the layout, then initView wires the close
 * and save buttons and builds the list.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.DurationAdapter;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class RecordScreenDialog extends BaseFragmentDialog {
	private View rootView;
	private Activity mActivity;

	public static RecordScreenDialog create() {
		return new RecordScreenDialog();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mActivity = (MainActivity)getActivity();
		rootView = inflater.inflate(R.layout.recordscreen_dailog, container);
		initView();
		return rootView;
	}
	private void initView() {
		rootView.findViewById(R.id.close_id).setOnClickListener(
				AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing never calls the start listener.
						dismiss();
					}
				}));
		rootView.findViewById(R.id.btn_save).setOnClickListener(
				AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter is created in initDurationListView, which initView runs
						// right after wiring this listener, so it exists by the time a tap
						// arrives.
						int duration = mDurationListAdapter.getSelectDuration();
						// A dialog recreated by the framework has no listener; save then only closes it.
						if (mOnStartListener != null) {
							mOnStartListener.onStart(duration);
						}
						dismiss();
					}
				}));
		initDurationListView();
	}
	public interface OnStartListener {
		void onStart(int duration);
	}
	OnStartListener mOnStartListener;
	/**
	 * Returns this, so creation and listener setup can be chained, as in
	 * create().setOnStartListener(...).
	 */
	public RecordScreenDialog setOnStartListener(OnStartListener onStartListener) {
		this.mOnStartListener = onStartListener;
		return this;
	}
	private RecyclerView mDurationListView;
	private DurationAdapter mDurationListAdapter;
	private final void initDurationListView(){
		mDurationListView = rootView.findViewById(R.id.listView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		// Duration items scroll sideways instead of stacking.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mDurationListView.setLayoutManager(linearLayoutManager);
		mDurationListAdapter = new DurationAdapter(getContext());
		mDurationListView.setAdapter(mDurationListAdapter);
	}
}
