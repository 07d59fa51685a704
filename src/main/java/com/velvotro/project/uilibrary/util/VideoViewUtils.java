/*
 * Plays a video file in a VideoView on a loop, optionally muted.
 */
package com.velvotro.project.uilibrary.util;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.velvotro.project.uilibrary.view.widgets.CustomVideoView;

public class VideoViewUtils {

    /**
     * Playback settings are applied in the prepared callback because the MediaPlayer is only
     * handed over once preparation finishes. Calling videoView.start() before then only records
     * that playback should begin.
     */
    public static void start(final VideoView videoView, String path, final boolean isVideoMute) {
        videoView.setVideoPath(path);

        videoView.seekTo(0);
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // A CustomVideoView receives the video's own width and height through setMeasure
                // before playback starts.
                if (videoView instanceof CustomVideoView) {
                    ((CustomVideoView) videoView).setMeasure(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                }

                mediaPlayer.start();
                if (isVideoMute) {
                    mediaPlayer.setVolume(0, 0);
                }

                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();
        videoView.setVisibility(View.VISIBLE);

        }

}
