/*
 * takeScreenShot and share are independent static steps: a caller captures a bitmap first, then
 * passes it, or any other bitmap, to share.
 */
package com.velvotro.project.calendar.lockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;

import java.io.File;

/**
 * Takes a picture of what an activity's window shows and hands a picture to the system share
 * sheet. Video surfaces are not part of the picture.
 */
public class ScreenShot {

    /**
     * Draws the window's decor view, status bar area included, into a bitmap of its size.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG into the app's cache (served by the FileProvider) and opens the
     * chooser with it. Each share replaces the previous file.
     */
    public static void share(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "share" + File.separator + "screenshot.png");
        // When saving fails, nothing is shown and no error reaches the caller.
        if (FileUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG)) {
            // The chooser receives the absolute path of the single fixed file written just above.
            AppUtils.startShareImage(activity, file.getAbsolutePath());
        }
    }
}
