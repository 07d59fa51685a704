// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview): the picker's layout, shown as a
// bottom dialog over the activity.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class BasePickerView {
    protected final Context context;
    protected final View rootView;
    private Dialog dialog;
    /** The view that opened the picker; handed back with the result. */
    protected View clickView;

    BasePickerView(Context context, int layoutRes) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /**
     * The wheel container of the custom layout, looked up by the id name the layouts use.
     */
    ViewGroup findContainer(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        ViewGroup container = id == 0 ? null : (ViewGroup) rootView.findViewById(id);
        if (container == null) {
            throw new IllegalStateException("picker layout has no @id/" + idName);
        }
        return container;
    }

    /**
     * Wheels here are platform NumberPickers, not Android-PickerView's own WheelView.
     */
    NumberPicker addWheel(ViewGroup container) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Shows labels[index] items on the wheel, 0-based, with index selected.
     */
    static void fill(NumberPicker wheel, String[] labels, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(index);
    }

    /**
     * This stub always shows the picker in a bottom Dialog; Android-PickerView, unless set up as a
     * dialog, adds its view to the activity's decor view.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void show(View v) {
        clickView = v;
        show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
