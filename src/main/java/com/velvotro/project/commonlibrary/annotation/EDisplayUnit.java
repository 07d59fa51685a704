/*
 * Source-retained IntDef of display units, each a single bit so that units can be joined with
 * bitwise OR and tested with AND.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EDisplayUnit.Second, EDisplayUnit.Minute, EDisplayUnit.Hour, EDisplayUnit.Day, EDisplayUnit.Month, EDisplayUnit.Year, EDisplayUnit.DayHourMinuteSecond, EDisplayUnit.DayHourMinute, EDisplayUnit.YearMonthDay})
@Retention(RetentionPolicy.SOURCE)
public @interface EDisplayUnit {
  int Second = 0x02;//2s
  int Minute = 0x04;//4m
  int Hour = 0x08;//8h
  int Day = 0x10;//16d
  int Month = 0x20;//32M
  int Year = 0x40;//64y

  // Composite masks, e.g. 0x10|0x08|0x04|0x02 = 0x1E (30) and YearMonthDay = 0x40|0x20|0x10 = 0x70
  // (112).
  int DayHourMinuteSecond = Day | Hour | Minute | Second;
  int DayHourMinute = Day | Hour | Minute;
  int YearMonthDay = Year | Month | Day;
}
