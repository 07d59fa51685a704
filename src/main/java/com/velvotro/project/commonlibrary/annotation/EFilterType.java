/*
 * Source-retained IntDef of seven image-filter codes, 0 for the original image through 6; lint
 * enforces them at build time only.
 */
package com.velvotro.project.commonlibrary.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({EFilterType.Original, EFilterType.Brightness, EFilterType.GrayScale, EFilterType.Blur, EFilterType.Sepia, EFilterType.Sketch, EFilterType.Vignette})
@Retention(RetentionPolicy.SOURCE)
public @interface EFilterType {
  int Original = 0;//原图
  int Brightness = 1;//亮度
  int GrayScale = 2;
  int Blur = 3;//模糊
  int Sepia = 4;//褐色
  int Sketch = 5;//素描
  int Vignette = 6;
}
