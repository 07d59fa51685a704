/*
 * Picks a text size in pixels from dimension resources by title length, smaller as the title
 * grows, with one scale for animated text, one for wallpapers and one for top events. Sizes come
 * from getDimensionPixelOffset, which truncates to whole pixels.
 */
package com.velvotro.project.uilibrary.util;

import android.content.Context;

import com.velvotro.project.uilibrary.R;

public class DimenUtils {
    public static int getAnimatorTextSize(Context context, String title){
        int textSize;
        // Bands are under 6 characters, 6 to 7, 8 to 9, then 10 or more; a null title throws
        // NullPointerException.
        if (title.length() < 6) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_202);
        }else if (title.length() < 8) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_150);
        } else if (title.length() < 10) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_130);
        } else {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_92);
        }
        return textSize;
    }

    public static int getAnimatorTextSizeForWallPaper(Context context, String title){
        int textSize;
        if (title.length() < 6) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_126);
        }else if (title.length() < 8) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_97);
        } else if (title.length() < 10) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_81);
        } else {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_58);
        }
        return textSize;
    }


    public static int getTopEventAnimatorTextSize(Context context, String title){
        int textSize;
        if (title.length() < 6) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_132);
        }else if (title.length() <= 8) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_126);
        } else if (title.length() < 10) {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_90);
        } else {
            textSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_86);
        }
        return textSize;
    }
}
