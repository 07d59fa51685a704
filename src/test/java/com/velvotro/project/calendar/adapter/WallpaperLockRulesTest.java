/*
 * Checks, position by position, the lock marks that the picture, video and text-colour adapters
 * show in four cases: no config, an uploaded picture, per-list unlock flags, and an adFlag value.
 * Each check binds a fresh holder and reads its lockView. The adapters are built once and the
 * config is rewritten between groups, so the marks depend on what is stored at bind time.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lock marks of the editor's lists, as CountDown/GM_CONFIGS sets them (the save gate asks for
 * a rewarded video for exactly these tiles).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLockRulesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Creates a holder of view type 0 under a bare FrameLayout, with no RecyclerView attached,
     * binds it to the position, and reports whether its lock view is visible.
     */
    private boolean locked(RecyclerView.Adapter<WallpaperHolder> adapter, int position) {
        WallpaperHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.lockView.getVisibility() == View.VISIBLE;
    }

    /**
     * commit writes synchronously, so the next bind already sees the new JSON.
     */
    private void config(String json) {
        context.getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit().putString("GM_CONFIGS", json).commit();
    }

    @Test
    public void locksFollowTheConfig() throws Exception {
        StaticRVAdapter pictures = new StaticRVAdapter(context);
        DynamicRVAdapter videos = new DynamicRVAdapter(context);
        TextColorAdapter colours = new TextColorAdapter(context);

        // No config: wallpaper_6 on, dynamic_2 on, colours from the 8th on are locked.
        assertFalse(locked(pictures, 6));
        assertTrue(locked(pictures, 7));
        assertFalse(locked(videos, 2));
        assertTrue(locked(videos, 3));
        assertFalse(locked(colours, 6));
        assertTrue(locked(colours, 7));
        // An own picture takes position 2 (locked as an upload) and moves the others up one.
        File own = new File(context.getFilesDir(), "own.jpg");
        // createNewFile leaves an empty file on disk, which is then given to the picture adapter
        // as the uploaded picture.
        own.createNewFile();
        pictures.setCustomerFile(own);
        assertTrue(locked(pictures, 2));
        assertFalse(locked(pictures, 7));
        assertTrue(locked(pictures, 8));

        // These three flags unlock the static pictures, the upload and the colours, but not the
        // video list, whose position 3 stays locked.
        config("{\"staticWallpaper\":1,\"customUpload\":1,\"textColor\":1}");
        assertFalse(locked(pictures, 2));
        assertFalse(locked(pictures, 8));
        assertFalse(locked(colours, 7));
        assertTrue(locked(videos, 3));

        // This JSON replaces the previous config entirely. With adFlag 4 alone, the positions
        // checked in all three lists are shown without a lock.
        config("{\"adFlag\":4}");
        assertFalse(locked(videos, 4));
        assertFalse(locked(pictures, 27));
        assertFalse(locked(colours, 13));
    }
}
