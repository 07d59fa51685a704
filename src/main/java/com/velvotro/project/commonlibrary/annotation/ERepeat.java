/*
 * Source-retained IntDef of five repeat codes, 0 to 4. It has no Once entry, so same-named
 * constants differ by one from ENotificationRate.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ERepeat.None, ERepeat.EveryDay, ERepeat.EveryWeek, ERepeat.EveryMonth, ERepeat.EveryYear})
@Retention(RetentionPolicy.SOURCE)
public @interface ERepeat {
    int None = 0;
    int EveryDay = 1;
    int EveryWeek = 2;
    int EveryMonth = 3;
    int EveryYear = 4;
}
