/*
 * Asks whether to change the home page wallpaper and, on confirm, notifies an optional
 * IOnClickListener, navigates to the wallpaper screen for the current top event, and closes. The
 * home page style is read from the shared CommonLib setting model, not from the model passed to
 * create. When that style is Simple, the message is replaced and confirm is hidden, so only ignore
 * remains.
 */
package com.velvotro.project.calendar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class HomeWallpaperDialog extends BaseFragmentDialog {
    private Button confirmButton;

    private View rootView;
    private Button ignoreBtn;

    private IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void onConfirm();
    }

    /**
     * Returns a fresh dialog; the listener is set separately through setOnClickListener.
     */
    public static HomeWallpaperDialog create(SettingModel model) {
        return new HomeWallpaperDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dailog_home_wallpaper, container);
        initView();
        return rootView;
    }

    private void initView() {
        TextView content = rootView.findViewById(R.id.content_id);
        Button confirm = rootView.findViewById(R.id.confirm_id);
        // 1 is the simple home page style, which has no wallpaper
        if (CommonLib.shareInstance().getSettingManager().getSettingModel().getHomePageStyle()
                == EHomePageStyle.Simple) {
            content.setText("请先把【主题风格】设置为【全屏】，才能修改主页壁纸。");
            // Hiding confirm leaves ignore as the only action, so navigation cannot start while
            // the simple style is set.
            confirm.setVisibility(View.GONE);
        }


        ignoreBtn = rootView.findViewById(R.id.ignore_id);
        ignoreBtn.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // Same view as confirm above; when it is hidden, this listener cannot fire.
        confirmButton = rootView.findViewById(R.id.confirm_id);
        confirmButton.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirm();
                }
                // The listener is notified before navigation is attempted, so it runs whatever the
                // navigation outcome; dismiss comes last.
                editTopEventWallpaper();
                dismiss();
            }
        }));
    }

    private void editTopEventWallpaper() {
        try {
            // A null top event makes getEventId throw; that, like any navigation failure, is
            // caught and printed, and the confirm handler still dismisses.
            CalendarEvent event = CommonLib.shareInstance().getEventsManager().getTopEvent();
            Bundle bundle = new Bundle();
            // Sends SettingsFragment as the page to go back to, and the top event's id as the
            // event parameter of the wallpaper action.
            bundle.putInt(Constants.BoundleParam.BUNDLE_BACK_PAGE_ID, R.id.SettingsFragment);
            bundle.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, event.getEventId());
            NavHostFragment.findNavController(HomeWallpaperDialog.this).
                    navigate(R.id.action_detail_event_2_wallpaper, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
