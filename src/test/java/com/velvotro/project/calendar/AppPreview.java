/*
 * Renders one activity of the app to a PNG under Robolectric. It picks the activity by name or
 * from the launcher intent and drives it through its lifecycle. It then advances the main looper
 * so timed work runs, draws the window and the newest showing dialog onto one bitmap, and writes
 * that to a file.
 */
package com.velvotro.project.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (tools/preview.sh), not a test: Robolectric creates the manifest's application, then
 * this starts the manifest's launcher activity (or -Dpreview.activity), lets it settle for
 * -Dpreview.seconds and writes the screen to -Dpreview.out as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppPreview {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("preview.activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
            ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager()
                    .queryIntentActivities(main, 0).get(0);
            name = info.activityInfo.name;
        }
        // setup() drives create, start, resume and visibility, so the decor view is laid out
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // idleFor advances the looper's clock by the given seconds, 3 without the property, and
        // runs tasks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("preview.seconds", 3)));
        View root = activity.getWindow().getDecorView();
        // The size follows the qualifiers: 360 x 640 dp at xhdpi's factor of 2 gives a 720 x 1280
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog is a window of its own: draw the latest one over the activity where it sits.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            // A translucent black wash dims the activity under the dialog.
            canvas.drawColor(0x99000000);
            // Example: a 600 x 400 dialog over a 720 x 1280 screen moves by (60, 440) when
            // centred, or by (60, 880) when its gravity is bottom.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f,
                    bottom ? root.getHeight() - top.getHeight() : (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File(outName(activity));
        // Taking the absolute form first gives even a bare file name a parent folder, which mkdirs
        // creates if needed.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("preview written: " + out.getAbsolutePath());
    }

    private static String outName(Activity activity) {
        String out = System.getProperty("preview.out", "");
        return out.isEmpty() ? "target/preview/" + activity.getClass().getSimpleName() + ".png" : out;
    }
}
