/*
 * Tests two FileUtils operations. A GalleryServer on a free local port serves an HTML body saved
 * under a .jpg name, and saveWebPictureToLocal must report failure and leave no file; copyAssets
 * with an empty path must copy files from the assets root. NATIVE graphics mode gives Robolectric
 * real image decoding.
 */
package com.velvotro.project.commonlibrary.util;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import galleryserver.GalleryServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Downloads from the gallery and copies out of the assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aGalleryFileThatIsNoPictureIsNotSaved() throws Exception {
        // The server is rooted at the "gallery" folder, two levels above the category folder that
        // holds the file.
        File category = folder.newFolder("gallery", "pic", "暖色");
        try (FileOutputStream out = new FileOutputStream(new File(category, "broken.jpg"))) {
            out.write("<html>not found</html>".getBytes("UTF-8"));
        }
        int port;
        // Port 0 makes the OS choose a free port; the socket is closed at once so the server can
        // bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GalleryServer server = new GalleryServer(category.getParentFile().getParentFile(), port).start();
        try {
            File saved = new File(folder.getRoot(), "saved/broken.jpg");
            // The body is HTML text, not an image, so the call must return false and must not
            // leave a file at the target path.
            assertFalse(FileUtils.saveWebPictureToLocal("http://127.0.0.1:" + port + "/files/broken.jpg", saved));
            assertFalse(saved.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void copyingTheAssetsRootCopiesItsFiles() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File target = folder.newFolder("copy");
        // An empty path stands for the assets root; a file known to sit there must arrive as a
        // regular file.
        FileUtils.copyAssets(context, "", target.getPath());
        assertTrue(new File(target, "QMUIWebviewBridge.js").isFile());
    }
}
