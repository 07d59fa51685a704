/*
 * Source-retained IntDef for the detail page type: 0 for poster, 1 for calendar.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EPageDetailType.Poster, EPageDetailType.Calendar})
@Retention(RetentionPolicy.SOURCE)
public @interface EPageDetailType {
  int Poster = 0;
  int Calendar = 1;
}
