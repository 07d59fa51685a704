/*
 * Shows a centered dialog with a title, one text field, confirm and cancel buttons and an optional
 * link. The texts travel through the fragment arguments that the five-argument constructor stores.
 * onCreateDialog reads them back, inflates the layout, and then setTitle and setEditText copy them
 * into the views. Confirm hands the field's current text to the listener set by setOnClickListener
 * and then dismisses, while cancel only dismisses. Once the window is shown, showSoftInput focuses
 * the field, and the window's soft-input mode asks for the keyboard to be visible.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannedString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class ConfirmInputDialogFragment extends  DialogFragment {
    private String hint;

    /**
     * Needed when the framework recreates the fragment; the texts come back from the arguments.
     * A recreated instance carries no listener.
     */
    public ConfirmInputDialogFragment() {
    }

    /**
     * Stores the texts as arguments, so a recreated instance gets them back. lines sets both the
     * minimum and the maximum height of the field in lines, and a value of 1 also makes it
     * single-line.
     */
    public ConfirmInputDialogFragment(String title, String input, String hint, String link, int lines) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("input", input);
        args.putString("hint", hint);
        args.putString("link", link);
        args.putInt("lines", lines);
        setArguments(args);
    }

    /**
     * Copies of the arguments, filled at the top of onCreateDialog before any view is set up;
     * setTitle and setEditText read them from here.
     */
    private String title;
    private String input;
    private String link;
    private int lines;
    /**
     * The inflated layout. It is null until onCreateDialog runs, which is why the helper methods
     * return early on null.
     */
    private View view;

    /**
     * May be null; both click handlers check it at click time, so it can be set any time before a
     * click.
     */
    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private IOnClickListener mOnClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Needs arguments: an instance made only with the empty constructor and never given any
        // would fail here.
        title = getArguments().getString("title");
        input = getArguments().getString("input");
        hint = getArguments().getString("hint");
        link = getArguments().getString("link");
        lines = getArguments().getInt("lines");
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        //此句代码去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; the dialog's width comes from the window attributes set below
        // instead.
        view = getActivity().getLayoutInflater().inflate(R.layout.dailog_confirm_input, null);
        view.findViewById(R.id.cancel_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        view.findViewById(R.id.confirm_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // The text is read at click time, so the listener gets what the user typed,
                    // not the initial input.
                    EditText editText = view.findViewById(R.id.edit_text_id);
                    mOnClickListener.onConfirm(editText.getText().toString());
                }
                dismiss();
            }
        }));
        // Only whether link is null matters here; its text is never put on any view. Clicking the
        // link does not dismiss the dialog.
        if (link != null) {
            TextView linkTv = view.findViewById(R.id.link_id);
            linkTv.setVisibility(View.VISIBLE);
            linkTv.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onLinkClick();
                    }
                }
            }));
        }
        setTitle();
        setEditText();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Focus is requested once the window is showing, so the field is ready for the keyboard
        // that the soft-input mode below asks for.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showSoftInput();
            }
        });
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.gravity = Gravity.CENTER;
        mParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_800);
        mParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // Assigns rather than adds, so this flag replaces any flags the window had before.
        mParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mWindow.setAttributes(mParams);
        return dialog;
    }

    public void showSoftInput() {
        if (view == null) return;
        EditText editText = view.findViewById(R.id.edit_text_id);
        editText.requestFocus();
    }

    public void setTitle() {
        if (view == null) return;
        TextView textView = view.findViewById(R.id.title_id);
        textView.setText(title);
    }

    /**
     * input must not be null, since its length places the cursor after the last character. With
     * lines at 3 the field stays exactly three lines tall.
     */
    public void setEditText() {
        if (view == null) return;

        EditText editText = view.findViewById(R.id.edit_text_id);
        //修改占位符
        SpannableString s = new SpannableString(hint);
        editText.setHint(new SpannedString(s));

        editText.setMinLines(lines);
        editText.setMaxLines(lines);
        editText.setText(input);
        editText.setSelection(input.length());
        if (lines == 1) {
            editText.setSingleLine();
        }

    }

    /**
     * Callbacks for the confirm button and for the optional link.
     */
    public interface IOnClickListener {
        /**
         * 确认
         */
        void onConfirm(String text);

        /**
         * 点击超链接
         */
        void onLinkClick();

    }

}
