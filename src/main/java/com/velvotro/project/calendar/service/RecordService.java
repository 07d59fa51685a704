/*
 * Records the screen, and optionally the microphone, into a timestamped MP4. A start intent
 * carries the projection result code and data, an audio flag and a scale factor; onStartCommand
 * goes foreground, builds the MediaProjection, and startRecord configures MediaRecorder and
 * mirrors the screen into its surface through a VirtualDisplay. A main-looper Handler ticks each
 * second, counting seconds and stopping at two hours or when under 4 MB stay free. Bound clients
 * reach this instance through RecordBinder, can register a RecordListener and call stopRecord;
 * unbinding also stops recording.
 */
package com.velvotro.project.calendar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.CommonUtil;
import com.velvotro.project.calendar.utils.FileUtil;
import com.velvotro.project.calendar.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordService extends Service implements Handler.Callback {

    /**
     * True from a successful startRecord until stopRecord, and it keeps either one from running
     * twice.
     */
    private boolean mIsRunning;
    /**
     * Full screen size, read when the service object is built; the quality factor scales it during
     * setup.
     */
    private int mRecordWidth = CommonUtil.getScreenWidth();
    private int mRecordHeight = CommonUtil.getScreenHeight();
    /**
     * Path of the current or last MP4, passed to the listener and to the media scanner when
     * recording stops.
     */
    private String mRecordFilePath;

    private int mScreenDpi = CommonUtil.getScreenDpi();
    /**
     * Seconds recorded so far, raised once per tick and reset to 0 whenever recording stops.
     */
    private int mRecordSeconds = 0;

    /**
     * Created in onCreate, set to null by stopRecord and created again by setUpMediaRecorder when
     * it is null.
     */
    private MediaRecorder mMediaRecorder;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private Handler mHandler; // 计时Handler
    /**
     * Each handled tick queues the next one, so one message keeps the count going until a limit or
     * stopRecord removes it.
     */
    private final static int MSG_TYPE_COUNT_DOWN = 110;

    private Intent mResultData;

    /**
     * A single listener; a later non-null registration replaces it.
     */
    private RecordListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mIsRunning = false;
        mMediaRecorder = new MediaRecorder();
        // Ticks run on the main looper with this service as callback, so handleMessage can show
        // toasts and share state with the binder calls made from the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("mMediaProjection---", intent + "");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the notification needs the channel created below under the same
        // id; creating an existing channel again does not duplicate it.
        Notification notification = new NotificationCompat.Builder(this, "polar_notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("录屏")
                .setContentText(getString(R.string.app_name) + "录屏中")
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("polar_notification",
                    getString(R.string.app_name) + "录屏通道",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // On recent Android versions a projection can be obtained only while a foreground service
        // runs, so this comes before setResultData.
        startForeground(1314, notification);
        int code = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        Boolean isAudio = intent.getBooleanExtra("isAudio", true);
        Double quality = intent.getDoubleExtra("quality", 1.00);

        // A projection that is still live is reused; once stopRecord has cleared it, these extras
        // build a new one.
        setResultData(code, data);
        startRecord(isAudio, quality);

        return START_NOT_STICKY;
    }

    public boolean isReady() {
        // Turns false after each recording, because stopRecord clears the projection.
        return mMediaProjection != null && mResultData != null;
    }

    public boolean ismIsRunning() {
        return mIsRunning;
    }

    /**
     * resultCode must be the value returned together with the consent data; the projection is made
     * only when none exists.
     */
    public void setResultData(int resultCode, Intent data) {
        mResultData = data;
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mProjectionManager != null && mMediaProjection == null) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, mResultData);
        }
    }

    private MediaProjection createMediaProjection(int code, Intent intent) {
        return ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(code, intent);
    }

    public void addRecordListener(RecordListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Does nothing while already recording, or when the recorder could not be set up. The first
     * tick is queued only after start() returns, and mIsRunning is set last.
     */
    public void startRecord(boolean isAudio, double quality) {
        if (mIsRunning) {
            return;
        }

        if (!setUpMediaRecorder(isAudio, quality)) {
            return;
        }
        // start() relies on the successful prepare() and the virtual display that
        // setUpMediaRecorder has just set up.
        mMediaRecorder.start();

        if (listener != null) {
            listener.onStartRecord();
        }
        // 开始计时
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
        mIsRunning = true;
    }

    /**
     * Releases the recorder, display and projection, cancels the pending tick, then hands the path
     * to the listener and asks the media scanner to index the file. The projection is cleared even
     * when stopping fails, so recording again needs new consent data through setResultData.
     */
    public void stopRecord() {
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;
        try {
            mMediaRecorder.stop();
            // Detaching the surface first stops the display from feeding frames while the recorder
            // resets.
            mVirtualDisplay.setSurface(null);
            mMediaRecorder.reset();
            mMediaRecorder = null;
            mVirtualDisplay.release();
            mMediaProjection.stop();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mMediaProjection = null;
        mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);

        if (listener != null) {
            listener.onStopRecord(mRecordFilePath);
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mRecordFilePath))));
        mRecordSeconds = 0;
    }

    /**
     * Returns false early, leaving the recorder unconfigured, when storage is missing or the
     * folder cannot be created, and false with the recorder reset when prepare fails.
     */
    private boolean setUpMediaRecorder(boolean isAudio, double quality) {
        if (getSaveDirectory() == null) {
            ToastUtil.showShort(this, "无存储环境");
            return false;
        }

        // Files are named by the start time to the second, so two starts within the same second
        // get the same name.
        String recordDir = getSaveDirectory() + File.separator + "录屏视频";
        if (FileUtil.createOrExistsDir(new File(recordDir))) {
            mRecordFilePath = recordDir + File.separator + createFileName() + ".mp4";
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
        } else {
            return false;
        }

        // MediaRecorder requires the sources before the output format and the encoders after it,
        // which is the order kept here.
        if (isAudio) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setOutputFile(mRecordFilePath);
        // quality scales both sides, so 0.5 on a 1080 by 2400 screen gives a 540 by 1200 video.
        int width = (int) (mRecordWidth * quality);
        int height = (int) (mRecordHeight * quality);
        mMediaRecorder.setVideoSize(width, height);
        mMediaRecorder.setVideoFrameRate(25);
        if (isAudio) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Bit rate grows linearly with quality, while the frame area grows with its square: 1080 ×
        // 2400 at 0.5 gives 1,296,000 bits per second.
        int mVideoBitRate = (int) (mRecordWidth * mRecordHeight * quality);
        mMediaRecorder.setVideoEncodingBitRate(mVideoBitRate);

        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Reset so the next start can configure it again.
            mMediaRecorder.reset();
            return false;
        }
        // The recorder's surface exists only after prepare(); the display has the video's size and
        // mirrors the screen into it.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("MainScreen", width, height, mScreenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
        return true;
    }

    /**
     * Null when external storage is not mounted, which setUpMediaRecorder treats as nowhere to
     * record.
     */
    public String getSaveDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }

    private String createFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_COUNT_DOWN:
                // Whole megabytes by integer division: 4,194,303 free bytes give 3 and stop the
                // recording, while 4,194,304 give 4 and it goes on.
                long freeSize = FileUtil.getSDFreeMemory();
                if (freeSize / (1024 * 1024) < 4) {
                    ToastUtil.showShort(this, "存储空间不足");
                    stopRecord();
                    mRecordSeconds = 0;
                } else {
                    mRecordSeconds++;
                    if (mRecordSeconds < 60 * 60) {
                        String.format("%1$02d:%2$02d", mRecordSeconds / 60, mRecordSeconds % 60);
                    } else {
                        String.format("%1$d:%2$02d:%3$02d", mRecordSeconds / 60 / 60, mRecordSeconds % 3600 / 60, mRecordSeconds % 60);
                    }
                    // Ticks continue below 7200 seconds; the tick that reaches exactly 7200 stops
                    // the recording and queues no next tick.
                    if (mRecordSeconds < 2 * 60 * 60) {
                        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
                    } else if (mRecordSeconds == 2 * 60 * 60) {
                        ToastUtil.showShort(this, "录制已到限定时长");
                        stopRecord();
                        mRecordSeconds = 0;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The ticks and the foreground go, so the recording ends with them.
        stopRecord();
        // Passing null removes every queued message, including a tick that stopRecord leaves in
        // place when it returns early.
        mHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        // Returning true makes the system call onRebind for later binds.
        return true;
    }

    /**
     * A local binder, usable only by clients in the same process, which get this service instance
     * back from it.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }
}
