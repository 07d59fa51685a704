/*
 * Exercises the wallpaper editor end to end under Robolectric with native graphics, together with
 * the standalone WallpaperView background and GalleryAdapter. setUp starts from the home screen,
 * keeps a copy of a stored event as the baseline and waits until the bundled wallpapers exist on
 * disk. Each editor test opens the editor for that event with open(), taps tiles and title-bar
 * items through helpers that idle past the tap debounce, saves, and reads the event back with
 * stored(). Work on other threads (file copies, downloads, Glide loads) is awaited by waitFor.
 * Picture content is checked by comparing centre pixels within a small per-channel tolerance.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.google.gson.Gson;
import com.velvotro.project.calendar.adapter.GalleryAdapter;
import com.velvotro.project.calendar.adapter.StaticRVAdapter;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.GalleryDatas;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.uilibrary.view.widgets.WallpaperEditView;
import com.velvotro.project.uilibrary.view.widgets.WallpaperView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import galleryserver.GalleryServer;

import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper editor as a user reaches it: through MainActivity's NavController, with real
 * taps on its lists and title bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperManageFragmentTest {
    /**
     * Ids of the four tile lists; tests tap their tiles by adapter position.
     */
    private static final int STATIC = R.id.static_wallpaper_list_id;
    private static final int DYNAMIC = R.id.dynamic_wallpaper_list_id;
    private static final int COLORS = R.id.text_color_list_id;
    private static final int FILTERS = R.id.filter_wallpaper_list_id;

    private Application app;
    private MainActivity activity;
    private NavController nav;
    /**
     * The baseline that saved events are compared against; savingWithoutAChange replaces it after
     * updating the stored event.
     */
    private CalendarEvent event;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        EventScreens screens = EventScreens.home();
        activity = screens.activity;
        nav = screens.nav();
        event = EventScreens.stored("除夕倒计时").copy(); // wallpaper_1, white text, no filter
        // The bundled wallpapers are copied from the assets at the first start.
        waitFor(() -> new File(AppUtils.getStaticWallpaperPath(), "wallpaper_26.jpg").exists());
    }

    @After
    public void tearDown() {
        // The reward flag is static, so it is cleared after every test; otherwise a grant from one
        // test would unlock saves in the next.
        RewardVideoAD.setRewardGranted(false);
    }

    @Test
    public void bundledWallpapersColoursFiltersPanZoomAndReset() throws Exception {
        open(0);
        // Two leading tiles come before the pictures: tile 0 opens the album/camera chooser and
        // tile 1 opens the gallery. In the mapping these tests use, tile n then shows
        // wallpaper_(n-1), so 2 + 26 tiles means 26 bundled pictures; the dynamic list has 2 + 3.
        assertEquals(2 + 26, list(STATIC).getAdapter().getItemCount());
        assertEquals(2 + 3, list(DYNAMIC).getAdapter().getItemCount());

        tap(STATIC, 3); // wallpaper_2
        WallpaperEditView preview = find(R.id.wallpaper_view_id);
        waitForPicture(preview, "wallpaper_2.jpg");
        // The reset button only appears once the preview differs from the event as stored.
        assertEquals(View.VISIBLE, find(R.id.reset_btn_id).getVisibility());

        click(R.id.text_color_btn_id); // "#FFFFFF" is found, not -1
        // Colour tile 1 turns the event title black in the preview.
        tap(COLORS, 1);
        TextView title = ((View) find(R.id.calendar_event_id)).findViewById(R.id.event_title_id);
        assertEquals(Color.parseColor("#000000"), title.getCurrentTextColor());

        click(R.id.dynamic_wallpaper_btn_id);
        tap(DYNAMIC, 2); // dynamic_1: the sound switch shows and flips
        TextView sound = find(R.id.video_mute_status_id);
        assertEquals(View.VISIBLE, sound.getVisibility());
        String before = sound.getText().toString();
        click(R.id.video_mute_status_id);
        assertNotEquals(before, sound.getText().toString());

        click(R.id.filter_wallpaper_btn_id); // "更多" would open the video gallery here
        // Seven filter tiles, of which tile 4 is grayscale (type 2) in the next test.
        assertEquals(7, list(FILTERS).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, find(R.id.bottom_more_id).getVisibility());

        click(R.id.static_wallpaper_btn_id);
        // Tapping wallpaper_2 again gives an unmoved picture, so isChange starts false; the drag
        // pans the image and flips it.
        tap(STATIC, 3);
        assertFalse(preview.isChange());
        drag(find(R.id.image_view_id));
        assertTrue(preview.isChange());

        click(R.id.reset_btn_id);
        idle(1000); // the preview is redrawn by its one-second ticker
        // Reset brings back the baseline event's text colour and hides the reset button again.
        assertEquals(Color.parseColor(event.getTextColor()), title.getCurrentTextColor());
        assertEquals(View.GONE, find(R.id.reset_btn_id).getVisibility());
    }

    @Test
    public void unlockedChoiceSavesAtOnceAndSettingsShowsTheTip() throws Exception {
        // The settings screen is put on the back stack first, and its id is passed as the back
        // page, so a successful save must return there rather than to the event.
        nav.navigate(R.id.home_page_2_settings);
        idle(500);
        open(R.id.SettingsFragment);
        tap(STATIC, 3);
        click(R.id.text_color_btn_id);
        tap(COLORS, 1);
        click(R.id.filter_wallpaper_btn_id);
        tap(FILTERS, 4); // grayscale, type 2
        // Save is not synchronous; the editor leaves only after its work finishes, hence the
        // waitFor on the back page.
        save();
        waitFor(() -> current() instanceof SettingsFragment);

        CalendarEvent saved = stored();
        assertEquals("wallpaper_2.jpg", saved.getBgImgUrl());
        assertEquals("#000000", saved.getTextColor());
        assertEquals(2, saved.getFilterType());
        // The rendered wallpaper is saved as a cache bitmap under wallpaper/cache, named
        // eventId_<digits>_cache_wallpaper.jpg.
        File cache = new File(saved.getCacheBitmapUrl());
        assertTrue(cache.exists());
        assertEquals(new File(AppUtils.getDir(app), "wallpaper/cache"), cache.getParentFile());
        assertTrue(cache.getName(), cache.getName().matches(event.getEventId() + "_\\d+_cache_wallpaper\\.jpg"));

        // The tip shown after returning disappears by itself; 1600 ms is enough for it to close.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof QMUITipDialog && tip.isShowing());
        idle(1600);
        assertFalse(tip.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // pictures larger than Glide's pool: it recycles the ones it lets go
    public void saveRightAfterATileAndAColourKeepsThePicture() throws Exception {
        // Tapping a tile, changing the colour and switching tabs right before saving must still
        // store wallpaper_4, not lose the picture.
        open(0);
        tap(STATIC, 5); // wallpaper_4
        waitForPicture(find(R.id.wallpaper_view_id), "wallpaper_4.jpg");
        click(R.id.text_color_btn_id);
        tap(COLORS, 1);
        click(R.id.filter_wallpaper_btn_id);
        save();
        waitFor(() -> !(current() instanceof WallpaperManageFragment));
        assertEquals("wallpaper_4.jpg", stored().getBgImgUrl());
    }

    @Test
    public void theEventFormsCachedEventTakesTheChoiceInstead() throws Exception {
        // With a cached draft set in the events manager, the choice goes into that draft while the
        // stored event keeps its old background.
        CalendarEvent draft = event.copy();
        CommonLib.shareInstance().getEventsManager().setCacheEvent(draft);
        open(0);
        tap(STATIC, 4);
        save();
        waitFor(() -> !(current() instanceof WallpaperManageFragment));
        assertEquals("wallpaper_3.jpg", CommonLib.shareInstance().getEventsManager().getCacheEvent().getBgImgUrl());
        assertEquals(event.getBgImgUrl(), stored().getBgImgUrl());
    }

    @Test
    public void lockedChoiceNeedsARewardWhichTheStandInOnlyGivesWhenATestSaysSo() throws Exception {
        // The colour is unlocked by the config, the wallpaper is not: the wallpaper's lock still counts.
        prefs().edit().putString("GM_CONFIGS", "{\"textColor\":1}").commit();
        // The config unlocks the colour, but wallpaper_6 stays locked, so save is refused with the
        // lock toast, the editor stays open and nothing is stored.
        open(0);
        tap(STATIC, 7); // wallpaper_6
        click(R.id.text_color_btn_id);
        tap(COLORS, 8);
        save();
        idle(1000);
        assertEquals("本功能查看完整广告后才能使用！", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof WallpaperManageFragment);
        assertEquals(event.getBgImgUrl(), stored().getBgImgUrl());

        // Once a reward is granted, the same save goes through and stores wallpaper_6.
        RewardVideoAD.setRewardGranted(true);
        save();
        waitFor(() -> !(current() instanceof WallpaperManageFragment));
        assertEquals("wallpaper_6.jpg", stored().getBgImgUrl());
    }

    @Test
    public void savingWithoutAChangeLeavesEventAndFilesAlone() throws Exception {
        // An event that already uses its own picture (the copy save made earlier).
        File own = new File(AppUtils.getDir(app), "wallpaper/customize/" + event.getEventId() + "_1_wallpaper.jpg");
        // Writes the event's own picture where a previous save would have put it, then marks the
        // stored event as using it.
        writePicture(own, Color.BLUE);
        CalendarEvent custom = event.copy();
        custom.setCustomizeImage(true);
        custom.setCustmizeWallpaperUrl(own.getAbsolutePath());
        CommonLib.shareInstance().getEventsManager().update(custom);
        // Re-read after update so the baseline matches exactly what the manager now holds.
        event = stored().copy();

        open(0);
        // Saving with no change must leave the editor without the lock toast, keep the stored
        // event equal to the baseline, add no file to customize and create no cache directory.
        save();
        idle(1000);
        assertFalse(current() instanceof WallpaperManageFragment);
        assertNotEquals("本功能查看完整广告后才能使用！", ShadowToast.getTextOfLatestToast());
        assertEquals(event, stored());
        assertEquals(1, own.getParentFile().list().length);
        assertFalse(new File(AppUtils.getDir(app), "wallpaper/cache").exists());
    }

    @Test
    public void ownPictureFromTheAlbumAndOwnVideoFromTheCamera() throws Exception {
        // The customUpload config together with these permissions unlocks own pictures and videos,
        // so the chooser leads straight to the picker and camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs().edit().putString("GM_CONFIGS", "{\"customUpload\":1}").commit();
        open(0);

        tap(STATIC, 0);
        chooser().getDialog().findViewById(R.id.take_from_album_id).performClick();
        // The album request is read back from the activity's recorded startActivityForResult calls
        // and answered with a file Uri to a green JPEG.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writePicture(picked, Color.GREEN);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        StaticRVAdapter pictures = (StaticRVAdapter) list(STATIC).getAdapter();
        // The pick is copied on another thread; it is done once the adapter holds the customer
        // file and has selected tile 2.
        waitFor(() -> pictures.existCustomerFile() && pictures.getSelectIndex() == 2);

        click(R.id.dynamic_wallpaper_btn_id);
        tap(DYNAMIC, 0);
        // Gives the chooser dialog time to show before its camera button is looked up.
        idle(600);
        chooser().getDialog().findViewById(R.id.take_from_camera_id).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture is expected to write to a FileProvider Uri under the app's own authority.
        assertEquals("com.velvotro.project.calendar.FileProvider", target.getAuthority());
        // The camera writes the file the "files" root of the provider maps to. (Its content is a
        // picture: Robolectric on JDK 17 cannot close the file descriptor Glide opens for a video
        // thumbnail without --add-opens java.base/java.io.)
        writePicture(new File(app.getFilesDir(), target.getPath().substring("/files/".length())), Color.YELLOW);
        // The result intent is empty: the camera writes to the EXTRA_OUTPUT Uri the app chose, so
        // the app has to read the file from there.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle(500);
        // The sound switch only shows for a video choice, so it appearing means the camera file
        // became the dynamic wallpaper.
        assertEquals(View.VISIBLE, find(R.id.video_mute_status_id).getVisibility());

        // Back to the album picture, and save it: it is copied next to the event's other files.
        click(R.id.static_wallpaper_btn_id);
        // Tile 2 is the album picture again; on save it is copied into wallpaper/customize as
        // eventId_<digits>_wallpaper.jpg.
        tap(STATIC, 2);
        save();
        waitFor(() -> !(current() instanceof WallpaperManageFragment));
        CalendarEvent saved = stored();
        assertTrue(saved.isCustomizeImage());
        File copy = new File(saved.getCustmizeWallpaperUrl());
        assertEquals(new File(AppUtils.getDir(app), "wallpaper/customize"), copy.getParentFile());
        assertTrue(copy.getName(), copy.getName().matches(event.getEventId() + "_\\d+_wallpaper\\.jpg"));
        waitFor(copy::exists);
    }

    @Test
    public void albumPicturesFromAFileManagerAndFromTheDownloads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writePicture(picked, Color.GREEN);
        // Registers a content provider whose rows carry only a display name, so the app cannot
        // resolve the picked Uri to a file path and must copy from the stream.
        Robolectric.setupContentProvider(FileManager.class, "com.example.files");
        Uri shared = Uri.parse("content://com.example.files/picked.jpg");
        shadowOf(app.getContentResolver()).registerInputStream(shared, new FileInputStream(picked));
        // The Downloads documents provider names a file by an id such as "msf:12".
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads.ui";
        downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
        // The downloads documents provider is declared with its PROVIDER_INTERFACE filter, so the
        // document Uri built below is treated as coming from a documents provider.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Uri download = DocumentsContract.buildDocumentUri(downloads.authority, "msf:12");
        shadowOf(app.getContentResolver()).registerInputStream(download, new FileInputStream(picked));
        open(0);

        StaticRVAdapter pictures = (StaticRVAdapter) list(STATIC).getAdapter();
        File before = null;
        // Picks the same picture through each source in turn; the second wait needs a customer
        // file different from the first, so a copy left over from the first round cannot pass it.
        for (Uri uri : new Uri[]{shared, download}) {
            tap(STATIC, 0);
            chooser().getDialog().findViewById(R.id.take_from_album_id).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            // A copy of before, because the lambda below can only capture an effectively final
            // variable.
            File old = before;
            waitFor(() -> pictures.existCustomerFile() && !pictures.getCustomerFile().equals(old) && pictures.getSelectIndex() == 2);
            before = pictures.getCustomerFile();
            // Equal length shows the stream was copied whole.
            assertEquals(picked.length(), before.length());
        }
    }

    @Test
    public void galleryHandsItsPathBackAndThePreviewKeepsTicking() throws Exception {
        // Serves the stub gallery data from a local port; the finally block stops it, so the port
        // is free for later runs even when an assertion fails.
        GalleryServer server = new GalleryServer(new File("stubs/galleryserver/data"), 8765).start();
        try {
            open(0);
            // A leftover path is set first; opening the gallery must clear it to an empty string,
            // so an old pick cannot come back as the result.
            prefs().edit().putString("GALLERY_SELECTED_PATH", "/left/over.jpg").commit();
            tap(STATIC, 1);
            assertTrue(current() instanceof GalleryFragment);
            assertEquals("pic", current().getArguments().getString("type"));
            assertEquals("", prefs().getString("GALLERY_SELECTED_PATH", null));

            RecyclerView categories = current().getView().findViewById(R.id.listView);
            // The stub data has two categories; each row holds its own horizontal list of
            // pictures.
            waitFor(() -> categories.getAdapter().getItemCount() == 2);
            idle(100);
            RecyclerView first = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listView);
            waitFor(() -> first.findViewHolderForAdapterPosition(0) != null);
            // Tapping a picture downloads it into wallpaper/gallery and returns to the editor with
            // it selected as tile 2.
            first.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(() -> current() instanceof WallpaperManageFragment);

            File downloaded = new File(AppUtils.getDir(app), "wallpaper/gallery/gallery_orange.png");
            assertTrue(downloaded.exists());
            StaticRVAdapter pictures = (StaticRVAdapter) list(STATIC).getAdapter();
            assertEquals(downloaded, pictures.getCustomerFile());
            assertEquals(2, pictures.getSelectIndex());

            TextView title = ((View) find(R.id.calendar_event_id)).findViewById(R.id.event_title_id);
            // The title is overwritten after returning; the preview's ticker must redraw it within
            // 1100 ms, which shows the ticker survived the trip to the gallery.
            title.setText("stale");
            idle(1100);
            assertNotEquals("stale", title.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void reusedGalleryRowsShowTheirOwnCategory() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Builds 20 categories with empty picture lists, each labelled with its index.
            info.append(i == 0 ? "" : ",").append("{\"cat\":\"分类").append(i).append("\",\"list\":[]}");
        }
        GalleryDatas gallery = new Gson().fromJson("{\"status\":true,\"info\":[" + info + "]}", GalleryDatas.class);
        // The screen lays out every row inside its scroll view; a short list reuses its rows.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        GalleryAdapter adapter = new GalleryAdapter(host);
        list.setAdapter(adapter);
        adapter.update(gallery, "pic");
        // A 200 px tall list shows only a few rows, so scrolling 600 px forces rows to be
        // recycled. Each visible row must then show the label of the position it is now bound to.
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        idle(100);
        list.scrollBy(0, 600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals("分类" + list.getChildAdapterPosition(row), ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        }
    }

    @Test
    public void aSavedFilterIsDrawnOnTheEventBackground() throws Exception {
        File red = new File(AppUtils.getStaticWallpaperPath(), "filter_test.jpg");
        writePicture(red, Color.RED);
        CalendarEvent filtered = event.copy();
        filtered.setVideo(false);
        filtered.setCacheBitmapUrl(null);
        // Cache and video are cleared so the view draws bgImgUrl itself and applies the filter.
        filtered.setBgImgUrl(red.getName());
        filtered.setFilterType(2); // grayscale
        WallpaperView background = background();
        background.update(filtered);
        ImageView image = background.findViewById(R.id.image_view_id);
        waitFor(() -> {
            int c = centre(snapshot(image));
            // Grayscale makes red and green nearly equal; red above 20 rules out a still-empty,
            // black image. A null snapshot gives a centre of 0 and just retries.
            return Color.red(c) > 20 && Math.abs(Color.red(c) - Color.green(c)) < 8;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theEventBackgroundFadesFromOnePictureToTheNext() throws Exception {
        WallpaperView background = background();
        ImageView image = background.findViewById(R.id.image_view_id);
        // Each colour must eventually fill the centre, so the fade from red to blue has to
        // complete.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            background.update(picture(color));
            waitFor(() -> near(color, centre(snapshot(image))));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aChangeWithoutFadeRightAfterAFadedOneKeepsItsPicture() throws Exception {
        WallpaperView background = background();
        ImageView image = background.findViewById(R.id.image_view_id);
        // The faded update of red is still pending when green is set without a fade.
        background.update(picture(Color.RED)); // loads 200 ms later
        background.update(picture(Color.GREEN), false);
        waitFor(() -> near(Color.GREEN, centre(snapshot(image))));
        // 150 rounds of 20 ms give about 3 s, past the delayed red load and its fade; green must
        // still be showing, so the late red load must not take over.
        for (int i = 0; i < 150; i++) { // past the delay, the load and the fade
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(near(Color.GREEN, centre(snapshot(image))));
    }

    @Test
    public void noEventAfterAVideoStopsTheVideo() throws Exception {
        WallpaperView background = background();
        CalendarEvent video = event.copy();
        video.setVideo(true);
        video.setBgVideoUrl("dynamic_1.mp4");
        background.update(video);
        VideoView player = background.findViewById(R.id.video_view_id);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // An update to null must stop a playing video.
        background.update(null); // the last event is gone
        assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
        // A first frame the player had already reported is let go.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(player, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        idle(200);
    }

    @Test
    public void aVideoThatCannotPlayLetsTheNextChoiceThrough() throws Exception {
        open(0);
        click(R.id.dynamic_wallpaper_btn_id);
        tap(DYNAMIC, 2); // dynamic_1
        WallpaperEditView preview = find(R.id.wallpaper_view_id);
        VideoView player = preview.findViewById(R.id.video_view_id);
        // The player answers that it cannot play the file: no first frame will come.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        click(R.id.static_wallpaper_btn_id);
        tap(STATIC, 4); // wallpaper_3
        waitForPicture(preview, "wallpaper_3.jpg");
    }

    // ---- helpers

    /** A file manager's or cloud app's provider: its rows have a name and no _data column. */
    public static class FileManager extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query returns a single row whose display name is the Uri's last path segment,
            // for example picked.jpg.
            MatrixCursor rows = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            rows.addRow(new Object[]{uri.getLastPathSegment()});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The event background alone, in an activity of its own. */
    private static WallpaperView background() {
        // A plain activity host, so the view is tested apart from the editor and its ticker.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperView background = new WallpaperView(host);
        host.setContentView(background);
        return background;
    }

    /** The event with a picture of one colour as its wallpaper. */
    private CalendarEvent picture(int color) throws Exception {
        // The name includes the colour's int value, so each colour gets its own file; Color.RED
        // (-65536) gives fade_-65536.jpg.
        File picture = new File(AppUtils.getStaticWallpaperPath(), "fade_" + color + ".jpg");
        writePicture(picture, color);
        CalendarEvent shown = event.copy();
        // Video off and no cache bitmap, so the view has to load bgImgUrl.
        shown.setVideo(false);
        shown.setCacheBitmapUrl(null);
        shown.setBgImgUrl(picture.getName());
        return shown;
    }

    private SharedPreferences prefs() {
        // The preferences file holding GM_CONFIGS and GALLERY_SELECTED_PATH that the tests seed.
        return app.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
    }

    /** Lets the app's worker threads (copies, downloads, Glide) finish, up to 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, which is 10 s. The real sleep lets worker threads run, and
        // idle then delivers what they posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Checks once more after the loop, so a timeout fails here with the condition's final
        // value.
        assertTrue(done.getAsBoolean());
    }

    private Fragment current() {
        return EventScreens.current(activity);
    }

    private void open(int backPage) {
        Bundle args = new Bundle();
        args.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, event.getEventId());
        // 0 means no back page, and the argument is left out entirely.
        if (backPage != 0) {
            args.putInt(Constants.BoundleParam.BUNDLE_BACK_PAGE_ID, backPage);
        }
        nav.navigate(R.id.action_detail_event_2_wallpaper, args);
        // Lets the navigation transition and the first preview draw finish before the type check.
        idle(1000);
        assertTrue(current() instanceof WallpaperManageFragment);
    }

    private CalendarEvent stored() {
        // Read fresh from the events manager on every call, so it reflects what the last save
        // wrote.
        return CommonLib.shareInstance().getEventsManager().getEventById(event.getEventId());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // The cast is unchecked, so an id of the wrong view type only fails with a
        // ClassCastException at the caller.
        return (T) current().getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return find(id);
    }

    /** Taps a tile (the lists debounce taps that come within 500 ms). */
    private void tap(int listId, int position) {
        RecyclerView list = list(listId);
        // Scrolls first, because a tile off screen has no bound view holder and
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        // The 600 ms wait clears the debounce left by the previous tap; the 300 ms afterwards lets
        // the choice apply.
        idle(600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    private void click(int id) {
        // The wait comes before the click because the title-bar buttons debounce too.
        idle(600);
        find(id).performClick();
        idle(300);
    }

    private void save() {
        // Waits 900 ms so the save tap is not swallowed by the debounce from the last tile or
        // button tap.
        idle(900);
        ((View) find(R.id.title_id)).findViewById(R.id.right_item).performClick();
    }

    private DialogFragment chooser() {
        idle(300);
        // Returns null if the chooser is not showing, so callers fail with a NullPointerException
        // on getDialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment");
    }

    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        // A down at (50, 50) and a move to (80, 90): 30 px right and 40 px down within 100 ms,
        // enough for the image to pan.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 90, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 80, 90, 0));
    }

    private static void writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A 40 × 60 picture of one colour. JPEG is lossy even at quality 100, so colours read back
        // only approximately; near() allows for that.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static Bitmap snapshot(View view) {
        // A view not yet laid out gives null, which centre() turns into 0, so waitFor just tries
        // again.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap bitmap) {
        // Samples the middle pixel; for a 40 × 60 bitmap that is (20, 30).
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void waitForPicture(WallpaperEditView preview, String wallpaper) throws Exception {
        int colour;
        try (FileInputStream in = new FileInputStream(new File(AppUtils.getStaticWallpaperPath(), wallpaper))) {
            // The expected colour comes from decoding the source file itself, so the check holds
            // whatever the bundled picture looks like.
            colour = centre(BitmapFactory.decodeStream(in));
        }
        waitFor(() -> near(colour, centre(preview.getEditBitmap())));
    }

    private static boolean near(int a, int b) {
        // Each of red, green and blue must be within 9 of the other value; alpha is ignored, so a
        // fading image counts once its colour has settled.
        return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
                && Math.abs(Color.blue(a) - Color.blue(b)) < 10;
    }
}
