/*
 * Mutable holder of user settings that ISettingManager saves and hands to observers. Every field
 * starts at the Java default except isRedPointMention, which starts true, and sortType, which
 * starts as ESortType.Manunal; category starts null.
 */
package com.velvotro.project.commonlibrary.model;

import com.velvotro.project.commonlibrary.annotation.ESortType;

public class SettingModel {
    private boolean isLockScreenOn;
    private boolean isRedPointMention = true; //是否显示右下角的小红点提示，默认显示
    private int homePageStyle;
    private int pageDetailType;
    private boolean isDisplayPastOrFuture; // false显示过去 true显示未来 （默认显示过去）
    private String category; // 裸存分类名称
    private int sortType = ESortType.Manunal; // 排序方式 1. 显示近期 2. 显示未来 3. 显示过去

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isLockScreenOn() {
        return isLockScreenOn;
    }

    public void setLockScreenOn(boolean lockScreenOn) {
        isLockScreenOn = lockScreenOn;
    }

    public int getHomePageStyle() {
        return homePageStyle;
    }

    public void setHomePageStyle(int homePageStyle) {
        this.homePageStyle = homePageStyle;
    }

    public int getPageDetailType() {
        return pageDetailType;
    }

    public void setPageDetailType(int pageDetailType) {
        this.pageDetailType = pageDetailType;
    }

    public boolean isRedPointMention() {
        return isRedPointMention;
    }

    public void setRedPointMention(boolean redPointMention) {
        isRedPointMention = redPointMention;
    }

    public boolean isDisplayPastOrFuture() {
        return isDisplayPastOrFuture;
    }

    public void setDisplayPastOrFuture(boolean displayPastOrFuture) {
        isDisplayPastOrFuture = displayPastOrFuture;
    }

}
