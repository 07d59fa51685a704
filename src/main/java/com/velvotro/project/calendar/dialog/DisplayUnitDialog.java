/*
 * Selection dialog for display units: create sets the preselected value, and the overrides give
 * CommonSelectDialog the unit names from StringNameUtil and a fixed title.
 */
package com.velvotro.project.calendar.dialog;

import com.velvotro.project.calendar.utils.StringNameUtil;

import java.util.List;

public class DisplayUnitDialog extends CommonSelectDialog {
    public static DisplayUnitDialog create(String value) {
        DisplayUnitDialog commonListDialog = new DisplayUnitDialog();
        commonListDialog.selectValue = value;
        return commonListDialog;
    }


    private List<String> datas;

    @Override
    public List<String> getDatas() {
        // Loaded on first use and then kept for the dialog's lifetime.
        if (datas == null) {
            datas = StringNameUtil.DisplayUnit.getNameList(getContext());
        }
        return datas;
    }

    @Override
    public String getTitle() {
        return "显示单位";
    }

}
