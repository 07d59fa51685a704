/*
 * Source-retained IntDef for home page style: 0 for full screen, 1 for simple.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EHomePageStyle.FullScreen, EHomePageStyle.Simple})
@Retention(RetentionPolicy.SOURCE)
public @interface EHomePageStyle {
    int FullScreen = 0; // 全屏
    int Simple = 1; // 简洁
}
