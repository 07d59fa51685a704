/*
 * Ad position codes for dynamic and static wallpaper, custom upload and text color.
 */
package com.velvotro.project.commonlibrary.model;

public enum EAdPositionCode {
    dynamicWallpaper, // 动态取图
    customUpload, // 自定义上传
    staticWallpaper,  // 静态取图
    textColor;
}
