/*
 * Source-retained IntDef whose single allowed value is 0, the all-categories case.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ECategory.All})
@Retention(RetentionPolicy.SOURCE)
public @interface ECategory {
    int All = 0; // 全部首先是里面的一个分类
}
