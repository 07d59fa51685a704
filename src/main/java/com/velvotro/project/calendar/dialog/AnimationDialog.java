/*
 * Selection list for the animation effect, reusing CommonSelectDialog with a fixed title and names
 * from StringNameUtil.
 */
package com.velvotro.project.calendar.dialog;

import com.velvotro.project.calendar.utils.StringNameUtil;

import java.util.List;

public class AnimationDialog extends CommonSelectDialog {


    public static AnimationDialog create(String setValue) {
        AnimationDialog animationDialog = new AnimationDialog();
        animationDialog.selectValue = setValue;
        return animationDialog;
    }

    private List<String> datas;

    @Override
    public List<String> getDatas() {
        // Built once on first call and then cached, since refreshView asks for the list on every
        // refresh.
        if (datas == null) {
            datas = StringNameUtil.AnimationType.getNameList(getContext());
        }
        return datas;
    }

    @Override
    public String getTitle() {
        return "动画特效";
    }
}
