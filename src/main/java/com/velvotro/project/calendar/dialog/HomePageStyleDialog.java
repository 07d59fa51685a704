/*
 * Shows a two-option home page style picker (full screen or simple), seeded from a SettingModel,
 * and reports changes and close taps to an OnClickListener; it never changes the setting or
 * dismisses itself. onCreateView builds the views, shows the model's style, then attaches
 * listeners, in that order, so the initial check is not reported as a change. Each whole option
 * row forwards its tap to its radio button, and the RadioGroup listener turns the checked id into
 * a boolean for onChangeStatus.
 */
package com.velvotro.project.calendar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class HomePageStyleDialog extends BaseFragmentDialog {
    private ImageView imageClose;
    private TextView titleTv;
    private String mTitle;
    private OnClickListener mOnClickListener;
    private RadioButton fullScreen;
    private RadioGroup radioGroup;
    private RadioButton simple;
    private View rootView;
    private SettingModel model;

    /**
     * The model is read in onCreateView and must be non-null there, since refreshView calls
     * getHomePageStyle on it.
     */
    public static HomePageStyleDialog create(SettingModel model) {
        HomePageStyleDialog dialog = new HomePageStyleDialog();
        dialog.model = model;
        return dialog;
    }

    private void initEvent() {
        // Close only notifies the listener; the dialog stays open unless the listener dismisses
        // it.
        imageClose.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCloseClick();
                }
            }
        }));
        // The surrounding close area reports the same onCloseClick as the icon.
        rootView.findViewById(R.id.close_ll_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCloseClick();
                }
            }
        }));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sets both buttons from checkedId so exactly one stays checked, matching the
                // group's choice.
                simple.setChecked(simple.getId() == checkedId);
                fullScreen.setChecked(fullScreen.getId() == checkedId);
                radioGroup.check(checkedId);
                if (mOnClickListener != null) {
                    // Reports true only for the full-screen button's id; the simple button, or any
                    // other id, gives false.
                    mOnClickListener.onChangeStatus(checkedId == fullScreen.getId());
                }
            }
        });
    }

    private void initView() {
        imageClose = rootView.findViewById(R.id.close_id);
        titleTv = rootView.findViewById(R.id.title);
        fullScreen = rootView.findViewById(R.id.rb_full);
        simple = rootView.findViewById(R.id.rb_simple);
        radioGroup = rootView.findViewById(R.id.home_page_style_group);

        // Lets a tap anywhere on the option row act as a tap on its radio button, which then
        // drives the group listener.
        rootView.findViewById(R.id.home_style_full).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen.performClick();
            }
        }));
        rootView.findViewById(R.id.home_style_simple).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simple.performClick();
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dailog_home_page_style, container);
        initView();
        // Runs before initEvent, so checking the saved style here does not reach onChangeStatus.
        refreshView(model);
        initEvent();
        return rootView;
    }

    /**
     * Needs the view to exist, since it writes to titleTv and the radio buttons. Once initEvent
     * has run, a call that changes the checked button also fires the group listener and
     * onChangeStatus.
     */
    public void refreshView(SettingModel model) {
        this.model = model;
        // Applies a title given to setCustomTitle before the view existed.
        titleTv.setText(mTitle);
        // 0 is the full-screen home page style
        if (model.getHomePageStyle() == EHomePageStyle.FullScreen) {
            fullScreen.setChecked(true);
        } else {
            simple.setChecked(true);
        }
    }

    /**
     * Works before or after the view is built: the title is kept in mTitle for refreshView and
     * also written straight to titleTv once that exists.
     */
    public HomePageStyleDialog setCustomTitle(String title) {
        mTitle = title;
        if (titleTv != null) {
            titleTv.setText(title);
        }
        return this;
    }

    public HomePageStyleDialog setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onCloseClick();

        void onChangeStatus(boolean isFullScreen);
    }
}
