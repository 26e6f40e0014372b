/*
 * Turns a JSON channel description into a ChannelConfig and, on API 26 and later, registers a
 * matching notification channel. If registering the requested channel fails, the default channel
 * is tried instead, and null is returned only when both fail. Below API 26 the config is returned
 * without creating any channel.
 */
package com.valtavik.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.utils.InternalResources;

import org.json.JSONObject;

public class ChannelsManagerBase {

  @Nullable
  static ChannelConfig createChannel(@NonNull Context context, @NonNull JSONObject channelJson, @NonNull NotificationManager nm) {
    ChannelConfig cfg = new ChannelConfig(channelJson);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return cfg;
    }
    if (tryCreateChannel(context, cfg, nm)) {
      return cfg;
    }
    // If we failed to create the channel, do default channel creation.
    if (tryCreateChannel(context, ChannelConfig.DEFAULT_CHANNEL, nm)) {
      return ChannelConfig.DEFAULT_CHANNEL;
    }
    return null;
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static boolean tryCreateChannel(@NonNull Context context, @NonNull ChannelConfig cfg, @NonNull NotificationManager nm) {
    NotificationChannel channel = new NotificationChannel(cfg.getId(), cfg.getName(), cfg.getImportance());
    channel.enableVibration(cfg.isVibrationEnabled());
    channel.setShowBadge(cfg.isShowBadge());
    channel.setLockscreenVisibility(cfg.getLockscreenVisibility());
    // A null or empty description leaves the channel's description unset.
    if (cfg.getDescription() != null && !cfg.getDescription().isEmpty()) {
      channel.setDescription(cfg.getDescription());
    }
    if (cfg.hasSound()) {
      AudioAttributes aa = new AudioAttributes.Builder()
          .setContentType(cfg.getContentType())
          .setUsage(cfg.getUsage())
          .build();

      final String soundName = cfg.getSoundName();
      if (soundName != null && !soundName.isEmpty()) {
        // A result of 0 is treated as no raw resource with that name; the sound is then left unset
        // and the channel keeps its default sound.
        int soundRes = InternalResources.getIdentifier(context, soundName, "raw");
        if (soundRes != 0) {
          channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes), aa);
        }
      }
    } else {
      // Channels without sound are made silent explicitly rather than keeping the default sound.
      channel.setSound(null, null);
    }

    try {
      nm.createNotificationChannel(channel);
    } catch (Exception e) {
      Log.e("Unity", "[ChannelsManager] Error creating channel: " + e);
      return false;
    }
    return true;
  }
}
