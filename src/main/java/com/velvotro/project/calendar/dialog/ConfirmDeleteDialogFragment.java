/*
 * Shows a centred delete confirmation and calls the optional IOnClickListener's onConfirm only
 * when the confirm button is pressed, then dismisses. The cancel button, a back press and a touch
 * outside all close it without a callback.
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

public class ConfirmDeleteDialogFragment extends DialogFragment {
    /**
     * May be null; confirm then only dismisses, and this class deletes nothing itself.
     */
    private IOnClickListener mOnClickListener;


    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void onConfirm();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置你的布局
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dailog_confirm_deleted, null);
        // Cancel skips the listener entirely, and IOnClickListener has no deny callback.
        inflate.findViewById(R.id.cancel_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        inflate.findViewById(R.id.confirm_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirm();
                }
                dismiss();
            }
        }));
        d.setContentView(inflate);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        // 设置dialog的位置和大小
        window = d.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Unlike the bottom sheets, this window is centred and takes both width and height from
        // fixed dimension resources, so it does not size to its content.
        wl.gravity = Gravity.CENTER;
        wl.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_800);
        wl.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_680);
        window.setAttributes(wl);
        return d;
    }

}
