/*
 * Source-retained IntDef that lets lint restrict int values to five animation codes, 0 to 4;
 * nothing is checked at runtime.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EAnimationType.Evaporate, EAnimationType.Rainbow, EAnimationType.Line, EAnimationType.Scale, EAnimationType.None})
@Retention(RetentionPolicy.SOURCE)
public @interface EAnimationType {
  int Evaporate = 0;
  int Rainbow = 1; // 由上到下七彩
  int Line = 2; // 竖向线条
  int Scale = 3; // 缩放
  int None = 4;
}
