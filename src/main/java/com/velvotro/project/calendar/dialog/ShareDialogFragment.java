/*
 * Shows a bottom-sheet style popup with download and more buttons. Each button reports its action
 * to an optional listener and then dismisses the dialog. The window is built in onCreateDialog,
 * anchored to the bottom edge, full width and with a fixed height.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class ShareDialogFragment extends DialogFragment {
    public interface IOnClickListener {
        void download();

        void more();
    }

    /**
     * Not saved with the fragment state, so a recreated instance has no listener and both buttons
     * only close it.
     */
    private IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        // Requested before setContentView, because the window rejects feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_share, null);

        dialogView.findViewById(R.id.download_id).setOnClickListener(
                AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.download();
                    }
                    // Dismisses even with no listener, so the sheet never stays open after a tap.
                    dismiss();
                }
            })
        );
        dialogView.findViewById(R.id.more_id).setOnClickListener(
                AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.more();
                    }
                    dismiss();
                }
            })
        );
        dialog.setContentView(dialogView);
        // Back press and outside taps close it without calling either listener method.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams paramsDialog = window.getAttributes();
        // BOTTOM gravity with MATCH_PARENT width pins the sheet to the screen bottom from edge to
        // edge. Only the height comes from a dimension resource.
        paramsDialog.gravity = Gravity.BOTTOM;
        paramsDialog.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsDialog.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_588);
        window.setAttributes(paramsDialog);
        return dialog;
    }
}
