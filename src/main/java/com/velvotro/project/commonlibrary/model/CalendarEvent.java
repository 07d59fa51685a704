/*
 * Serializable record of one user event: its target time, display unit and animation, background
 * image or video, text color, category, repeat and filter settings, and notification rate and
 * time. The day distance, past and today checks derive from DateUtils.getTargetDate(this) rather
 * than reading targetTime directly. copy clones the event through a Gson JSON round trip, and
 * equals compares stored fields by value.
 */
package com.velvotro.project.commonlibrary.model;

import com.google.gson.Gson;
import com.velvotro.project.commonlibrary.Constant;
import com.velvotro.project.commonlibrary.annotation.EAnimationType;
import com.velvotro.project.commonlibrary.annotation.ECalendarType;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.annotation.EFilterType;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.annotation.ERepeat;
import com.velvotro.project.commonlibrary.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class CalendarEvent implements Serializable {

    /**
     * CalendarEventMode.createLocation builds the device-calendar key from this id, so changing it
     * stops _findCalendarEvent from finding an existing calendar entry.
     */
    private int eventId;
    private int animation = EAnimationType.Evaporate;

    private String orgBgImgUrl = "wallpaper_1.jpg";
    private String orgBgVideoUrl = "dynamic_1.mp4";

    private String bgImgUrl = "wallpaper_1.jpg";
    private String bgVideoUrl = "dynamic_1.mp4";

    /**
     * Left out of equals, so two events that differ only here compare equal.
     */
    private String cacheBitmapUrl;

    private String textColor = "#FFFFFF";

    private String categoryId = Constant.DefaultValue.CATEGORY_ALL;
    private int colorId = 0;

    private int eventRepeat = ERepeat.None; // 0: 不重复  1：重复
    private int filterType = EFilterType.Original; // 0: 公历过滤方式 1. 农历过滤方式
    private boolean isTop = false;

    private boolean isVideo = false;
    private String notes = "";
    /**
     * CalendarEventMode.from maps this rate to a recurrence rule. When it is None,
     * CalendarNotificationManager deletes the entry rather than adding one.
     */
    private int noticeRepeat = ENotificationRate.Once; // 非闹钟类型 //0 : 不开启 //1 闹钟类型 //2: 天 //3: 周 //4: 月 //5: 年
    /**
     * Epoch milliseconds used as the device-calendar start time; for a future notice with a
     * repeating rate, only its time of day is kept.
     */
    private long noticeTime = 0;
    private boolean isVideoMute = false;

    private boolean lunar;
    /**
     * Stored alongside lunar. equals compares both, but CalendarEventMode reads only lunar.
     */
    private int rili = ECalendarType.Gregorian; // 0:公历 1:农历

    public void setNoticeRepeat(int noticeRepeat) {
        this.noticeRepeat = noticeRepeat;
    }

    /**
     * Builds a new Date on each call; the default of 0 gives the epoch start.
     */
    public Date getNotifcationDate() {
        return new Date(noticeTime);
    } 

    /**
     * Raw milliseconds. getTargetDate wraps this value directly, while getDayDuration, isPast and
     * isToday go through DateUtils.getTargetDate(this).
     */
    private long targetTime = 0;

    private String title = "";
    private int unit = EDisplayUnit.DayHourMinuteSecond;

    public int getAnimation() {
        return animation;
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getBgVideoUrl() {
        return bgVideoUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getColorId() {
        return colorId;
    }

    public long getDayDuration() {
        // Whole days, found by integer division of local-time ms by 86,400,000, so day boundaries
        // fall at local midnight. For example, 23:00 today and 01:00 tomorrow give 1. The result
        // is an absolute value, so past and future events both give positive counts.
        long now = DateUtils.now().getTime();
        long target = DateUtils.getTargetDate(this).getTime();
        TimeZone zone = TimeZone.getDefault();
        // The zone offset is looked up for each instant on its own, so a daylight-saving change
        // between now and the target still puts each at its own local midnight.
        return Math.abs((now + zone.getOffset(now)) / DateUtils.ONE_DAY_MILLISECOND - (target + zone.getOffset(target)) / DateUtils.ONE_DAY_MILLISECOND);
    }

    public int getEventId() {
        return eventId;
    }

    public int getEventRepeat() {
        return eventRepeat;
    }
    public int getFilterType() {
        return filterType;
    }

    public String getNotes() {
        return notes;
    }

    public int getNoticeRepeat() {
        return noticeRepeat;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getOrgBgImgUrl() {
        return orgBgImgUrl;
    }

    public String getOrgBgVideoUrl() {
        return orgBgVideoUrl;
    }

    public int getRili() {
        return rili;
    }

    public Date getTargetDate() {
        return new Date(getTargetTime());
    }

    public long getTargetTime() {
        return targetTime;
    }

    public String getTitle() {
        return title;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Uses strict less-than against DateUtils.now(), so a target at exactly the current
     * millisecond is not past.
     */
    public boolean isPast() {
        return (DateUtils.getTargetDate(this).getTime() < DateUtils.now().getTime()) ? true : false;
    }

    /**
     * Hands the same-day test to DateUtils; unlike isPast, it compares with today() rather than
     * now().
     */
    public boolean isToday() {
        return DateUtils.isSameYearMonthDay(DateUtils.today(), DateUtils.getTargetDate(this));
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public void setBgVideoUrl(String bgVideoUrl) {
        this.bgVideoUrl = bgVideoUrl;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setEventRepeat(int eventRepeat) {
        this.eventRepeat = eventRepeat;
    }
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrgBgImgUrl(String orgBgImgUrl) {
        this.orgBgImgUrl = orgBgImgUrl;
    }

    public void setOrgBgVideoUrl(String orgBgVideoUrl) {
        this.orgBgVideoUrl = orgBgVideoUrl;
    }

    public void setRili(int rili) {
        this.rili = rili;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    public void setVideoMute(boolean videoMute) {
        isVideoMute = videoMute;
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }


    /// customize thumbnail
    private String custmizeDynamicPaperUrl;
    private String custmizeWallpaperUrl;

    public String getCustmizeDynamicPaperUrl() {
        return custmizeDynamicPaperUrl;
    }

    public void setCustmizeDynamicPaperUrl(String custmizeDynamicPaperUrl) {
        this.custmizeDynamicPaperUrl = custmizeDynamicPaperUrl;
    }

    public String getCustmizeWallpaperUrl() {
        return custmizeWallpaperUrl;
    }

    public void setCustmizeWallpaperUrl(String custmizeWallpaperUrl) {
        this.custmizeWallpaperUrl = custmizeWallpaperUrl;
    }
    /// customize thumbnail


    /// customize resource
    private boolean isCustomizeVideo;
    private boolean isCustomizeImage;

    public boolean isCustomizeVideo() {
        return isCustomizeVideo;
    }

    public void setCustomizeVideo(boolean customizeVideo) {
        isCustomizeVideo = customizeVideo;
    }

    public boolean isCustomizeImage() {
        return isCustomizeImage;
    }

    public void setCustomizeImage(boolean customizeImage) {
        isCustomizeImage = customizeImage;
    }
    /// customize resource

    public CalendarEvent copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this),CalendarEvent.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof  CalendarEvent)) return false;

        CalendarEvent that = (CalendarEvent)obj;

        if (animation != that.animation) return false;

        if (!equals(orgBgImgUrl, that.orgBgImgUrl)) return false;
        if (!equals(orgBgVideoUrl, that.orgBgVideoUrl)) return false;

        if (!equals(orgBgImgUrl, that.orgBgImgUrl)) return false;
        if (!equals(bgImgUrl, that.bgImgUrl)) return false;
        if (!equals(bgVideoUrl, that.bgVideoUrl)) return false;
        if (!equals(textColor, that.textColor)) return false;
        if (!equals(categoryId, that.categoryId)) return false;
        if (colorId != that.colorId) return false;
        if (eventId != that.eventId) return false;
        if (eventRepeat != that.eventRepeat) return false;
        if (filterType != that.filterType) return false;

        if (isTop != that.isTop) return false;
        if (isVideo != that.isVideo) return false;
        if (!equals(notes, that.notes)) return false;
        if (lunar != that.lunar) return false;
        if (noticeRepeat != that.noticeRepeat) return false;
        if (noticeTime != that.noticeTime) return false;
        if (isVideoMute != that.isVideoMute) return false;
        if (rili != that.rili) return false;
        if (targetTime != that.targetTime) return false;
        if (!equals(title, that.title)) return false;
        if (unit != that.unit) return false;
        if (!equals(custmizeDynamicPaperUrl, that.custmizeDynamicPaperUrl)) return false;
        if (!equals(custmizeWallpaperUrl, that.custmizeWallpaperUrl)) return false;
        if (isCustomizeVideo != that.isCustomizeVideo) return false;
        if (isCustomizeImage != that.isCustomizeImage) return false;
        return true;
    }

    /**
     * Two nulls are equal; null and an empty string are not.
     */
    private boolean equals(String str1, String str2) {
        if (str1 == null) return str2 == null;

        return str1.equals(str2);
    }

    public String getCacheBitmapUrl() {
        return cacheBitmapUrl;
    }

    public void setCacheBitmapUrl(String cacheBitmapUrl) {
        this.cacheBitmapUrl = cacheBitmapUrl;
    }
}
