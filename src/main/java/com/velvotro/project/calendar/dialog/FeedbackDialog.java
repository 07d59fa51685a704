/*
 * Shows a feedback dialog with a bold title; tapping its bottom text copies a fixed string to the
 * system clipboard and then closes the dialog.
 */
package com.velvotro.project.calendar.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

public class FeedbackDialog extends BaseFragmentDialog {
    private TextView feedback;

    public static FeedbackDialog create() {
        return new FeedbackDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedback = view.findViewById(R.id.bottom_id);
        feedback.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQQGroup();
            }
        }));
        TextView title = view.findViewById(R.id.title_id);
        // Fake bold thickens the drawn strokes through the paint instead of changing the typeface
        // set in the layout.
        title.getPaint().setFakeBoldText(true);
    }

    private void copyQQGroup() {
        // getContext() is non-null only while the dialog is attached, which holds during a click
        // on one of its own views.
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is the clip's label for the system; the second is the text that is
        // actually pasted.
        ClipData clipData = ClipData.newPlainText("CopyQQGroup", "123456789");
        clipboardManager.setPrimaryClip(clipData);
        dismiss();
    }

}
