/*
 * Source-retained IntDef of reminder lead times. The values are ordinals, not minutes:
 * Advance30Minutes is 2, so turning one into a time offset needs a mapping.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EScheduleTime.OnTime, EScheduleTime.Advance5Minutes, EScheduleTime.Advance30Minutes, EScheduleTime.Advance1Day, EScheduleTime.Advance3Days})
@Retention(RetentionPolicy.SOURCE)
public @interface EScheduleTime {
  int OnTime = 0;
  int Advance5Minutes = 1;
  int Advance30Minutes = 2;
  int Advance1Day = 3;
  int Advance3Days = 4;
}
