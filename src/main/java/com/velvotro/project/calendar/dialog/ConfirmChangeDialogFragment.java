/*
 * Shows a bottom sheet asking whether to save or discard changes, with a cancel option, and
 * reports the choice through an optional IOnClickListener. Give up calls giveUp and save-and-exit
 * calls save, each followed by dismiss. Cancel, a back press or a touch outside only dismisses, so
 * no callback runs.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class ConfirmChangeDialogFragment extends DialogFragment {
    /**
     * Optional; when null, all three buttons only close the dialog.
     */
    private IOnClickListener mOnClickListener;


    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void save();

        void giveUp();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        // Window features must be requested before setContentView, so this precedes it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置你的布局
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dailog_confirm_change, null);
        // Every handler is wrapped by AvoidDoubleClickListenerUtil's factory before it is
        // attached.
        inflate.findViewById(R.id.give_up_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                   mOnClickListener.giveUp();
                }
                dismiss();
            }
        }));
        inflate.findViewById(R.id.save_and_eixt_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.save();
                }
                dismiss();
            }
        }));
        inflate.findViewById(R.id.cancel_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        d.setContentView(inflate);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        // 设置dialog的位置和大小
        window = d.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full-width and bottom-anchored, with the height taken from a fixed dimension resource
        // rather than from the layout.
        wl.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_680);
        window.setAttributes(wl);
        return d;
    }

}
