/*
 * Shows a guide screen whose close button only notifies an optional listener. The dialog never
 * dismisses itself, so closing is left to the caller's onCloseClick. onCreateView inflates the
 * layout and initView wires the button.
 */
package com.velvotro.project.calendar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class WidegetGuideDialog extends BaseFragmentDialog {
	private View rootView;
	private ImageView detailView;

	public static WidegetGuideDialog create() {
		return new WidegetGuideDialog();
	}

	private void initView() {
		detailView = rootView.findViewById(R.id.new_guide_detail_id);
		rootView.findViewById(R.id.close_id).setOnClickListener(
				AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnClickListener != null) {
							// With no listener set, the tap does nothing here.
							mOnClickListener.onCloseClick();
						}
					}
				}));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dailog_widget_guide, container);
		initView();
		return rootView;
	}

	public interface OnClickListener {
		void onCloseClick();
	}

	/**
	 * Package-private and not saved with the dialog, so a recreated instance starts without a
	 * listener.
	 */
	WidegetGuideDialog.OnClickListener mOnClickListener;
	/**
	 * Returns this for chaining with create().
	 */
	public WidegetGuideDialog setOnClickListener(WidegetGuideDialog.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
		return this;
	}

	public WidegetGuideDialog setCustomTitle(String title) {
		return this;
	}
}
