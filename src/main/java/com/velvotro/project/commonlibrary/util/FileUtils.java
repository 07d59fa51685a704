/*
 * Static helpers that move bytes between Android sources and files: an asset or a file path
 * decoded into a Drawable, bitmaps compressed to disk, HTTP downloads, local paths and content
 * URIs copied to a file, and asset files or one asset directory level copied to external storage.
 * Most methods catch exceptions, print the stack trace and report failure by returning false or
 * null instead of throwing. The download methods hand their connection stream to saveBitmap or
 * saveVideo, and copyAssets hands each file to copyAssetsFile2SDCard, which skips targets that
 * already exist.
 */
package com.velvotro.project.commonlibrary.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.XApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * Chunk size in bytes for every read/write loop here; a 3000-byte file goes through as two
     * full 1024-byte chunks and one of 952 bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * @param fileName assets 根目录下文件名称
     */
    public static Drawable assets2Drawable(Context context, String fileName) {
        AssetManager assets = context.getResources().getAssets();
        Drawable drawable = null;
        // Returns null when the asset cannot be opened, since the IOException is caught and
        // drawable keeps its initial value.
        try {
            InputStream is = assets.open(fileName);
            drawable = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    /**
     * @param filePath SDCard路径
     */
    public static Drawable externalToDrawable(String filePath) {

        Drawable drawable = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the method
            // returns null.
            InputStream is = new FileInputStream(filePath);
            drawable = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    /**
     * 获取文件的 URI 路径
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    "com.velvotro.project.calendar.FileProvider", file);
        }
        return Uri.fromFile(file);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat compressFormat) {

        try {
            // The mkdirs result is ignored; if the directory cannot be created, the
            // FileOutputStream below throws and false is returned.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the maximum for lossy formats such as JPEG and is ignored for PNG;
            // the return value of compress decides the result.
            boolean compressed = bitmap.compress(compressFormat, 100, out);
            out.flush();
            out.close();
            return compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Once the target file is open the caller's stream is closed here as well, whether the copy
     * succeeds or not, so it must not be reused.
     */
    public static boolean saveVideo(InputStream is, File fileName) {

        try {
            fileName.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(fileName);

            // Closing bis in the finally block also closes the stream it wraps.
            BufferedInputStream bis = new BufferedInputStream(is);

            byte[] bytes = new byte[BUFFER_SIZE];
            int len = -1;

            try {
                // read returns -1 only at end of stream; each pass writes exactly the len bytes
                // read, which may be fewer than BUFFER_SIZE.
                while ((len = bis.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
            } finally {
                fos.close();
                bis.close();
                is.close();
            }
            // Reached only when the loop ends normally; an IOException inside it still runs the
            // finally block first and then leads to false.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final boolean saveWebPictureToLocal(String urlPath, File savedPath) {

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 6 * 1000 = 6000 ms.
            urlConnection.setConnectTimeout(6 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            // getInputStream sends the request; an HTTP error status makes it throw an
            // IOException, which ends in false.
            inputStream = urlConnection.getInputStream();
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // The picture is decoded and re-encoded as JPEG, so the saved bytes differ from the
            // downloaded ones.
            // Content that is not a picture decodes to null and is not saved.
            return bm != null && saveBitmap(bm, savedPath, Bitmap.CompressFormat.JPEG);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static final boolean saveWebVideoToLocal(String urlPath, File savedPath) {

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(6 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            inputStream = urlConnection.getInputStream();
            // saveVideo closes this stream once it has opened the target file.
            return saveVideo(inputStream, savedPath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Not implemented: always returns false.
    public static boolean copy(String srcPath, String targetDir) throws Exception {
        return false;
    }

    /**
     * Copies srcPath over targetFile while keeping any previous target as a backup until the copy
     * succeeds; returns false without touching the target if the source is missing or targetFile
     * is null.
     */
    public static boolean copy(String srcPath, File targetFile) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }

        boolean result = false;

        if (targetFile == null) {
            return false;
        }

        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
        }


        File tmpFile = null;

        if (targetFile.exists()) {
            // The backup sits in the same directory as temp_ plus the elapsed-realtime
            // milliseconds plus the original name, so a.jpg at 12345 ms becomes temp_12345a.jpg;
            // the rename result is not checked.
            tmpFile = new File(targetFile.getParent(), "temp_" + SystemClock.elapsedRealtime() + targetFile.getName());
            targetFile.renameTo(tmpFile);
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = new FileInputStream(srcFile);
            byte[] bytes = new byte[BUFFER_SIZE];
            int len = -1;
            fos = new FileOutputStream(targetFile);
            while ((len = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();

            // The backup is discarded only after the whole source has been written and flushed.
            if (tmpFile != null) {
                tmpFile.delete();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the backup is renamed back to targetFile's name.
            if (tmpFile != null) {
                tmpFile.renameTo(targetFile);
            }
            result = false;
        } finally {
            // Both streams are closed whatever the outcome; close failures are only printed and do
            // not change result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same backup-and-restore scheme as copy(String, File), but the source is opened through the
     * application's ContentResolver and is not checked for existence first; a failed open lands in
     * the catch block and restores the backup.
     */
    public static boolean copy(Uri srcUri, File targetFile) {

        boolean result = false;

        if (targetFile == null) {
            return false;
        }

        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
        }


        File tmpFile = null;

        if (targetFile.exists()) {
            tmpFile = new File(targetFile.getParent(), "temp_" + SystemClock.elapsedRealtime() + targetFile.getName());
            targetFile.renameTo(tmpFile);
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = XApplication.shareInstance().getContext().getContentResolver().openInputStream(srcUri);
            byte[] bytes = new byte[BUFFER_SIZE];
            int len = -1;
            fos = new FileOutputStream(targetFile);
            while ((len = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();

            if (tmpFile != null) {
                tmpFile.delete();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (tmpFile != null) {
                tmpFile.renameTo(targetFile);
            }
            result = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 从assets目录中复制单个文件到目标目录，目标文件已存在时跳过
     *
     * @param oldPath    String  原文件路径  如：/aa
     * @param targetPath String  复制后路径  如：xx:/bb/cc
     */
    static void copyAssetsFile2SDCard(Context context, String oldPath, String targetPath) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {

            inputStream = context.getAssets().open(oldPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;

            // Only the last path segment is kept, so fonts/a.ttf is written as targetPath/a.ttf
            // and the asset's directories are flattened.
            String fileName = oldPath.substring(oldPath.lastIndexOf('/') + 1);

            final File file = new File(targetPath + File.separator + fileName);
            // An existing target is left as it is, so repeated calls copy each asset at most once
            // and never refresh changed contents.
            if (file.exists()) {
                inputStream.close();
                return;
            }

            file.getParentFile().mkdirs();
            file.createNewFile();

            fos = new FileOutputStream(file);
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();

            inputStream.close();
            fos.close();


        } catch (Exception e) {
            // Errors are printed and swallowed; the caller gets no signal that a file was not
            // copied.
            e.printStackTrace();
        } finally {
            // On the success path fos is already closed and is closed again here; this block
            // matters when the copy loop threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @param oldPath   assets目录下  oldPath="" 代表assets目录下
     */
    public static void copyAssets(Context context, String oldPath, String targetDir) throws Exception {
        // When oldPath is set but TextUtils.isEmpty holds for targetDir, nothing is copied.
        if (!TextUtils.isEmpty(oldPath) && TextUtils.isEmpty(targetDir)) {
            return;
        }

        AssetManager assetManager = context.getResources().getAssets();
        // AssetManager.list returns the entry names of a directory and an empty array for a plain
        // file, which is how the two branches below tell them apart.
        String[] files = assetManager.list(oldPath);
        if (files != null && files.length > 0) {
            // A directory: copy each of its entries into targetDir
            String src;

            File file = new File(targetDir);
            // If the directory is missing and cannot be created, the whole copy is abandoned
            // without any signal.
            if (!file.exists() && !file.mkdirs()) {
                return;
            }

            for (String fn : files) {
                // An empty oldPath means the assets root: entry a.ttf stays a.ttf there, while
                // under oldPath fonts it becomes fonts/a.ttf. Only this one level is walked; each
                // entry is handed over as a single file.
                src = TextUtils.isEmpty(oldPath) ? fn : oldPath + File.separator + fn;
                Logger.e("copyAssets assetDir %s : src =%s targeDir =%s", oldPath, src, targetDir);
                copyAssetsFile2SDCard(context, src, targetDir);
            }
        } else {
            // A plain file is copied straight into targetDir under its last path segment.
            copyAssetsFile2SDCard(context, oldPath, targetDir);
        }
    }

}
