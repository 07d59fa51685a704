/*
 * Shows a full-width bottom sheet offering camera, album or cancel, and reports the choice through
 * an optional IOnClickListener. The camera and album buttons call their callback and then dismiss.
 * Cancel, a back press or a touch outside only dismisses, without any callback.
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

public class BottomDialogFragment extends DialogFragment {
    /**
     * May stay null; the buttons then only close the dialog.
     */
    private IOnClickListener mOnClickListener;


    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void onClickCamera();

        void onClickAlbum();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        // Window features must be requested before setContentView, which is why this precedes it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置你的布局
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dailog_album_or_camera, null);
        // Each click handler is wrapped by AvoidDoubleClickListenerUtil's factory, and clicks
        // reach the inner onClick through that wrapper.
        inflate.findViewById(R.id.take_from_camera_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickCamera();
                }
                dismiss();
            }
        }));
        inflate.findViewById(R.id.take_from_album_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickAlbum();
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
        // Height is a fixed dimension resource rather than wrapping the layout; the width spans
        // the screen and the gravity pins the window to the bottom edge.
        wl.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_580);
        window.setAttributes(wl);
        return d;
    }

}
