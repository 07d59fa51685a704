/*
 * Supplies a select dialog with its title and a list of notification-rate names trimmed by the
 * caller's VIP flag; the selection UI itself comes from CommonSelectDialog.
 */
package com.velvotro.project.calendar.dialog;

import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.XApplication;

import java.util.ArrayList;
import java.util.List;

public class NotificationRateDialog extends CommonSelectDialog {
    private List<String> datas;

    @Override
    public String getTitle() {
        return "提醒频率";
    }

    /**
     * Sets the inherited selectValue and builds the list when the instance is created, so getDatas
     * has data right away.
     */
    public static NotificationRateDialog create(String defSelect, boolean isVip) {
        NotificationRateDialog dialog = new NotificationRateDialog();
        dialog.selectValue = defSelect;
        dialog.init(isVip);
        return dialog;
    }

    private void init(boolean isVip) {
        datas = new ArrayList<>();
        // Runs before the dialog is attached, so the application context is used.
        final List<String> nameList = StringNameUtil.NotificationName.getNameList(XApplication.shareInstance().getContext());
        datas = nameList;
        // Index 0 is never offered. VIP users get indices 1 to 3, because the subList end is
        // exclusive, so the list needs at least four names. Others get index 1 to the end.
        if (isVip) {
            datas = nameList.subList(1, 4);
        } else {
            datas = nameList.subList(1, nameList.size());
        }
    }

    @Override
    public List<String> getDatas() {
        return datas;
    }
}
