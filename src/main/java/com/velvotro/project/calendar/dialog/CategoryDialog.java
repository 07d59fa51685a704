/*
 * Category picker over the category manager's list, titled for category management.
 */
package com.velvotro.project.calendar.dialog;

import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.util.TextUtils;

import java.util.List;

public class CategoryDialog extends EventCategoryDialog {


    public static CategoryDialog create(String setValue) {
        CategoryDialog categoryDialog = new CategoryDialog();
        categoryDialog.selectValue = setValue;
        // With no preset value the first category is preselected; this needs a non-empty list,
        // since get(0) throws on an empty one.
        if (TextUtils.isEmpty(categoryDialog.selectValue)) {
            categoryDialog.selectValue = CommonLib.shareInstance().getCategoryManager().getDatas().get(0);
        }
        return categoryDialog;
    }

    @Override
    public List<String> getDatas() {
        // Read fresh on each call, so refreshView shows the manager's current list.
        return CommonLib.shareInstance().getCategoryManager().getDatas();
    }

    @Override
    public String getTitle() {
        return "分类管理";
    }
}
