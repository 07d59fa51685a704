/*
 * Source-retained IntDef for calendar type: 0 for Gregorian, 1 for lunar; lint checks it only at
 * build time.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 日历类型
@IntDef({ECalendarType.Gregorian, ECalendarType.Lunar})
@Retention(RetentionPolicy.SOURCE)
public @interface ECalendarType {
  int Gregorian = 0;
  int Lunar = 1;
}
