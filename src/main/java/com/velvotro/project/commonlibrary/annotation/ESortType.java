/*
 * Source-retained IntDef for sort order: 0 sorts by time, 1 is manual order.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ESortType.Time, ESortType.Manunal})
@Retention(RetentionPolicy.SOURCE)
public @interface ESortType {
  int Time = 0;
  int Manunal = 1;
}
