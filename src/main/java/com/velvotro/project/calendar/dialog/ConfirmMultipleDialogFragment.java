/*
 * Shows a centered dialog with a title, optional body text, two confirm buttons and a cancel
 * button, and reports which confirm button was tapped through IOnClickListener. The four texts
 * travel in the fragment arguments. onCreateDialog reads them back into fields, inflates the
 * layout into view, then the set* methods copy the fields into their TextViews. Every button
 * dismisses the dialog after any listener call. The listener must be supplied through
 * setOnClickListener because it is not kept in the arguments.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class ConfirmMultipleDialogFragment extends DialogFragment {

  private String title;
  private String content;
  private String confirm1Text;
  private String confirm2Text;
  private View view;
  private IOnClickListener mOnClickListener;

  /**
   * Needed when the framework recreates the fragment; the texts come back from the arguments. A
   * recreated instance carries no listener.
   */
  public ConfirmMultipleDialogFragment() {
  }

  /**
   * Stores the texts only as arguments, so onCreateDialog reads the same values whether the
   * instance was built here or recreated through the no-argument constructor.
   */
  public ConfirmMultipleDialogFragment(String title, String content, String confirm1Text, String confirm2Text) {
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    args.putString("confirm1Text", confirm1Text);
    args.putString("confirm2Text", confirm2Text);
    setArguments(args);
  }

  /**
   * Held only in memory; until it is set, the confirm buttons just dismiss the dialog.
   */
  public void setOnClickListener(IOnClickListener listener) {
    mOnClickListener = listener;
  }

  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // The fields are filled here, before the set* calls below read them.
    title = getArguments().getString("title");
    content = getArguments().getString("content");
    confirm1Text = getArguments().getString("confirm1Text");
    confirm2Text = getArguments().getString("confirm2Text");
    Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    view = getActivity().getLayoutInflater().inflate(R.layout.dailog_confirm_multiple, null);

    // The listener is called before the dismiss. dismissAllowingStateLoss lets a tap that arrives
    // after the state is saved still close the dialog without throwing.
    view.findViewById(R.id.confirm_1_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnClickListener != null) {
          mOnClickListener.confirm1();
        }
        ConfirmMultipleDialogFragment.this.dismissAllowingStateLoss();
      }
    }));
    view.findViewById(R.id.confirm_2_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnClickListener != null) {
          mOnClickListener.confirm2();
        }
        ConfirmMultipleDialogFragment.this.dismissAllowingStateLoss();
      }
    }));
    // Cancel never calls the listener; back press and outside touch, enabled below, also close the
    // dialog without a callback.
    view.findViewById(R.id.cancel_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ConfirmMultipleDialogFragment.this.dismissAllowingStateLoss();
      }
    }));

    // These must follow the inflation, because each method returns early while view is null and
    // would then do nothing.
    setTitle();
    setContent();
    setConfirm1Text();
    setConfirm2Text();

    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);

    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.gravity = Gravity.CENTER;
    // The width is fixed by a dimension resource, and the height follows the content.
    lp.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_800);
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialogWindow.setAttributes(lp);

    return dialog;
  }

  public void setTitle() {
    if (view == null) {
      return;
    }
    TextView titleView = view.findViewById(R.id.title_id);
    titleView.setText(title);
  }

  /**
   * A null content hides the body with GONE rather than showing empty text, while an empty string
   * is still shown as empty text.
   */
  public void setContent() {
    if (view == null) {
      return;
    }
    TextView contentView = view.findViewById(R.id.content_id);
    if (content != null) {
      contentView.setText(content);
    } else {
      contentView.setVisibility(View.GONE);
    }
  }

  public void setConfirm1Text() {
    if (view == null) {
      return;
    }
    TextView confirm1View = view.findViewById(R.id.confirm_1_id);
    confirm1View.setText(confirm1Text);
  }

  public void setConfirm2Text() {
    if (view == null) {
      return;
    }
    TextView confirm2View = view.findViewById(R.id.confirm_2_id);
    confirm2View.setText(confirm2Text);
  }

  /**
   * confirm1 is fired by the confirm_1_id button and confirm2 by the confirm_2_id button.
   */
  public interface IOnClickListener {
    void confirm1();

    void confirm2();
  }

}
