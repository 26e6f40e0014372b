/*
 * Wraps an ExoPlayer for the Unity side: it loads a URL, plays, pauses, reports load and error
 * events through a Listener, and exposes the newest decoded frame. Frames reach a FrameAccumulator
 * because the player's video surface is whatever surface the accumulator hands back. Every size
 * report, whether from READY or from a size-change callback, goes to the accumulator and may swap
 * that surface. Playback state is folded into two flags, stalled and played, which callers poll.
 */
package com.valtavik.videoplayer;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

public class VideoPlayer implements Player.Listener {

    public interface Listener {
        void onErrorOccurred(String error);
        void onLoaded();
    }

    // MARK: - Private members

    private ExoPlayer player;
    private boolean stalled;
    private boolean played;
    private boolean isLiveStream;
    private final Listener listener;
    private FrameAccumulator frameAccumulator;

    // MARK: - Constructor

    public VideoPlayer(final Listener _listener) {
        listener = _listener;
        frameAccumulator = new FrameAccumulator();
        // The lambda reads player only when a surface change happens, which is after the builder
        // below has assigned it.
        frameAccumulator.setSurfaceListener(surface -> player.setVideoSurface(surface));
        // Passing true with the audio attributes lets the player manage audio focus itself.
        player = new ExoPlayer.Builder(UnityPlayer.currentActivity, new CustomRenderersFactory(UnityPlayer.currentActivity))
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .build();
        player.addListener(this);
    }

    // MARK: - Public Interface

    public Image getFrame() {
        return frameAccumulator.getFrame();
    }

    public long getFrameId() {
        return frameAccumulator.getFrameId();
    }

    public boolean isPlayed() {
        return played;
    }

    public boolean isStalled() {
        return stalled;
    }

    public void load(final String url) {
        unload();
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    @Override
    public void onPlaybackStateChanged(final int playbackState) {
        Log.i("[VideoPlayer] playbackState:" + playbackState);
        // Each state change overwrites both flags, so played is true only while the state is ENDED
        // and stalled only while it is BUFFERING.
        stalled = playbackState == Player.STATE_BUFFERING;
        played = playbackState == Player.STATE_ENDED;
        if (playbackState == Player.STATE_READY) {
            // Reads the format size on READY because a size change may not be reported before the
            // first frame; a source without video has no format.
            Format videoFormat = player.getVideoFormat();
            if (videoFormat != null) {
                frameAccumulator.onVideoSizeChanged(videoFormat.width, videoFormat.height);
            }
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    @Override
    public void onPlayerError(final PlaybackException error) {
        final String errorDescription = "code=" + error.getErrorCodeName() + ", message='" + error.getMessage() + "'";
        Log.i("[VideoPlayer] Error: " + errorDescription);
        // Falling behind a live window is recovered without notice by jumping to the default
        // position and preparing again; all other errors go to the listener.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            player.seekToDefaultPosition();
            player.prepare();
        }  else if (listener != null) {
            listener.onErrorOccurred(errorDescription);
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull final VideoSize videoSize) {
        frameAccumulator.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void play() {
        if (isLiveStream) {
            // TIME_UNSET seeks to the default position of the current item, which for a live
            // stream is near the live edge, before playback resumes.
            player.seekTo(C.TIME_UNSET);
        }
        player.setPlayWhenReady(true);
    }

    /**
     * This must be the last call, because every other method dereferences the fields cleared here.
     */
    public void release() {
        player.release();
        player = null;

        frameAccumulator.release();
        frameAccumulator = null;
    }

    public void setIsLiveStream(final boolean isLiveStream) {
        this.isLiveStream = isLiveStream;
    }

    public void setVolume(final float volume) {
        player.setVolume(volume);
    }

    public void unload() {
        stalled = false;
        played = false;
        player.clearMediaItems();
    }
}
