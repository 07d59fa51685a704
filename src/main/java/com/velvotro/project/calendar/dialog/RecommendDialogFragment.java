/*
 * Shows a centred, cancelable popup with one copy button that reports the tap to an optional
 * listener and then closes. onCreateDialog builds the whole window by hand rather than through a
 * fragment view.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class RecommendDialogFragment extends DialogFragment {
    public interface IOnClickListener {
        void onCopy();
    }

    /**
     * Held only on this instance. If the framework recreates the fragment, the field starts null
     * and the copy button then just dismisses.
     */
    private IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        // Must come before setContentView, because a window rejects feature requests once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_recommend, null);

        dialogView.findViewById(R.id.btn_copy).setOnClickListener(
                AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onCopy();
                    }
                    // Dismissal runs whether or not a listener is set.
                    dismiss();
                }
            })
        );
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams paramsDialog = window.getAttributes();
        paramsDialog.gravity = Gravity.CENTER;
        // Width and height come from fixed dimension resources, not from the content size.
        paramsDialog.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_900);
        paramsDialog.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_705);
        window.setAttributes(paramsDialog);
        return dialog;
    }
}
