package com.valtavik.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo {

    public interface IOutputVolumeListener {
        void onSuccess(float value);
    }

    /**
     * A null Handler means onChange runs on a binder thread, not the UI thread.
     */
    private final ContentObserver volumeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (callbacks != null) {
                callbacks.onSuccess(getOutputVolume());
            }
        }
    };

    private IOutputVolumeListener callbacks;

    // Returns 0-1 value, or -1 if the audio service is unavailable.
    public float getOutputVolume() {
        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1f;
        }

        // Example: a level of 7 with a maximum of 15 gives about 0.467. This reads the music
        // stream only.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCallbacks(IOutputVolumeListener callbacks) {
        this.callbacks = callbacks;
        // Each call replaces the observer's earlier registration. The observer watches all system
        // settings, so it can fire without any change in volume.
        UnityPlayer.currentActivity.getContentResolver().unregisterContentObserver(volumeObserver);
        UnityPlayer.currentActivity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }
}
