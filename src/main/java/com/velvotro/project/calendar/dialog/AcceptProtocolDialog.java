/*
 * Shows a bottom-anchored consent dialog that cannot be cancelled, fills its body with text
 * carrying two tappable coloured links, and reports the user's choice through an optional
 * IOnClickListener. onCreateDialog builds the window, wires the deny and accept buttons, and hands
 * the content TextView to initProtocol to fill. Each button calls its callback first and then
 * dismisses, so one of those two buttons is the only way to close the dialog.
 */
package com.velvotro.project.calendar.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velvotro.project.calendar.R;

public class AcceptProtocolDialog extends DialogFragment {
    /**
     * Optional and set before showing; when null the buttons still dismiss, but no choice is
     * reported.
     */
    private IOnClickListener mOnClickListener;


    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void onAccept();

        void onDeny();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        // Window features must be requested before setContentView, so this comes before the
        // content is added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(false);
        // 设置你的布局
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dailog_accept_protocol, null);
        inflate.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onDeny();
                }
                dismiss();
            }
        });
        inflate.findViewById(R.id.confirm_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onAccept();
                }
                dismiss();
            }
        });
        initProtocol(inflate.findViewById(R.id.content));
        d.setContentView(inflate);
        // Both the dialog and the fragment are made non-cancelable, so back presses are ignored;
        // with setCanceledOnTouchOutside(false) above, the two buttons are the only exits.
        d.setCancelable(false);
        setCancelable(false);
        // 设置dialog的位置和大小
        window = d.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width spans the screen and height is a fixed dimension resource rather than wrapping the
        // content.
        wl.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_1800);
        window.setAttributes(wl);
        return d;
    }


    void initProtocol(TextView content) {

        //使用SpannableString

        SpannableString span = new SpannableString("    请你务必审慎阅读、充分理解“用户协议和隐私政策”各条款，包括但不限于：" +
                "为了向你提供事件设置、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”" +
                "中查看、变更、删除个人信息并管理你的授权。\n" +
                "    你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击“同意开始接受我们的服务。");

        // Spans use fixed character offsets into the text above; each end is its start plus the
        // bracketed title's length, 6, so the first span covers 119 to 125 and the second starts
        // at 126. Editing the text without updating these offsets moves the links onto other
        // characters.
        span.setSpan(new URLSpan("http://www.vendor.example/about/djsagreement.html"), 119, 119 + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new URLSpan("http://www.vendor.example/about/djsprivacy.html"), 126, 126 + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colour spans repeat the link spans' ranges so the highlighted characters are the
        // clickable ones.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#448DF5")), 119, 119 + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#448DF5")), 126, 126 + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(span);
        // Without LinkMovementMethod the URLSpans are drawn but taps on them are not dispatched.
        content.setMovementMethod(LinkMovementMethod.getInstance());


    }


}
