/*
 * Shows a centred, fixed-size promotional dialog that loads an image from a URL with Glide and, on
 * tap, tries to open another app, falling back to a web link. The image, link and package name
 * come only from the three-argument constructor; the no-argument one leaves all three null.
 * Tapping the image or the close button dismisses the dialog, and so do back presses and touches
 * outside it.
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

import com.bumptech.glide.Glide;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.CommonUtils;
import com.velvotro.project.commonlibrary.util.ToastUtils;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

public class AdDialogFragment extends DialogFragment {
    private String mImg;
    private String mUrl;
    private String mPackagename;
    public AdDialogFragment() {

    }
    public AdDialogFragment(String img, String url,String packagename) {
        mImg = img;
        mUrl = url;
        mPackagename = packagename;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置你的布局
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_ad, null);
        QMUIRadiusImageView2 imageView = inflate.findViewById(R.id.image);
         // Glide loads mImg asynchronously into the rounded image view; the dialog is shown
         // without waiting for it.
         Glide.with(getContext()).load(mImg).into(imageView);
        inflate.findViewById(R.id.image).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback chain first launches the app by package name. If that throws, it
                // opens mUrl with a device parameter appended. If that also throws, a toast
                // appears only when the URL contains the mqqopensdkapi marker; otherwise the
                // failure is silent. The dialog is dismissed in every case.
                try {
                    CommonUtils.launchApplication(getContext(), mPackagename);
                } catch (Throwable e) {
                    try {
                        // The suffix starts with '&', so it assumes mUrl already has a query
                        // string; for example "...?a=1" becomes "...?a=1&device=" followed by the
                        // device type.
                        CommonUtils.openURL(getContext(), mUrl + "&device=" + CommonUtils.getDeviceType());
                    } catch (Throwable ee) {
                        if (mUrl.indexOf("mqqopensdkapi") >= 0) {
                            ToastUtils.showToast("未安装手机QQ或安装的版本不支持");
                        }
                    }
                }
                dismiss();
            }
        }));
        inflate.findViewById(R.id.close).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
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
        wl.gravity = Gravity.CENTER;
        wl.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_806);
        wl.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_size_922);
        window.setAttributes(wl);
        return d;
    }

}
