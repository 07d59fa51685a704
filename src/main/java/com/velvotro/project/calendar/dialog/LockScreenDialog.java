/*
 * Shows the lock screen setting as a checkable toggle seeded from a SettingModel, and reports taps
 * to an OnClickListener without changing the model or the toggle itself. A toggle tap asks for the
 * opposite of the model's current value. The caller must pass an updated model to refreshView for
 * the toggle and its text to follow. Close only notifies the listener.
 */
package com.velvotro.project.calendar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class LockScreenDialog extends BaseFragmentDialog {
    private ImageView imageClose;
    private TextView titleTv;
    private String mTitle;
    private OnClickListener mOnClickListener;
    private CheckedTextView checkedTextView;
    private SettingModel model;
    private View rootView;

    /**
     * The model must be non-null by onCreateView, where refreshView reads it.
     */
    public static LockScreenDialog create(SettingModel model) {
        LockScreenDialog dialog = new LockScreenDialog();
        dialog.model = model;
        return dialog;
    }

    private void initEvent() {
        imageClose.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCloseClick();
                }
            }
        }));
        checkedTextView.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // Requests the inverse of the stored state: on gives false, off gives true;
                    // with no model it requests false.
                    mOnClickListener.onChangeStatus(model != null && !model.isLockScreenOn());
                }
            }
        }));
    }

    private void initView() {
        imageClose = rootView.findViewById(R.id.close_id);
        titleTv = rootView.findViewById(R.id.title);
        checkedTextView = rootView.findViewById(R.id.lock_screen_status_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dailog_lock_screen, container);
        // Views are looked up before refreshView fills them and before initEvent attaches
        // listeners to them.
        initView();
        refreshView(model);
        initEvent();
        return rootView;
    }

    /**
     * Call only after onCreateView, because it writes to views found there; it sets both the
     * checked mark and the on/off text from isLockScreenOn.
     */
    public void refreshView(SettingModel model) {
        this.model = model;
        titleTv.setText(mTitle);
        checkedTextView.setChecked(model.isLockScreenOn());
        checkedTextView.setText(model.isLockScreenOn() ? R.string.lock_screen_on : R.string.lock_screen_off);
    }

    /**
     * Keeps the title for refreshView and writes it at once if the title view already exists.
     */
    public LockScreenDialog setCustomTitle(String title) {
        mTitle = title;
        if (titleTv != null) {
            titleTv.setText(title);
        }
        return this;
    }

    public LockScreenDialog setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onCloseClick();

        void onChangeStatus(boolean enabled);
    }
}
