/*
 * Source-retained IntDef of six notification frequencies, 0 to 5. Because it has Once at 1,
 * EveryDay here is 2 while ERepeat.EveryDay is 1, so the two sets of codes cannot be swapped.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 通知频率
@IntDef({ENotificationRate.None, ENotificationRate.Once, ENotificationRate.EveryDay, ENotificationRate.EveryWeek, ENotificationRate.EveryMonth, ENotificationRate.EveryYear})
@Retention(RetentionPolicy.SOURCE)
public @interface ENotificationRate {
  int None = 0;
  int Once = 1;
  int EveryDay = 2;
  int EveryWeek = 3;
  int EveryMonth = 4;
  int EveryYear = 5;
}
