/*
 * Supplies ExoPlayer with its video renderer so that decoded frames come out in a flexible YUV
 * 4:2:0 layout. The override of buildVideoRenderers adds a single renderer, a
 * MediaCodecVideoRenderer subclass, and passes it the codec selector, joining time, event handler
 * and listener it is given. That renderer builds the usual decoder MediaFormat through the
 * superclass and then sets the color format key on it before the codec is configured.
 */
package com.valtavik.videoplayer;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.ArrayList;

class CustomRenderersFactory extends DefaultRenderersFactory {
    public CustomRenderersFactory(final Context context) {
        super(context);
    }

    /**
     * Adds exactly one entry to out, so the player gets only this MediaCodec-based video renderer;
     * the dropped-frame notify threshold is the constant inherited from DefaultRenderersFactory.
     */
    @Override
    protected void buildVideoRenderers(final Context context,
                                       final int extensionRendererMode,
                                       final MediaCodecSelector mediaCodecSelector,
                                       final boolean enableDecoderFallback,
                                       final Handler eventHandler,
                                       final VideoRendererEventListener eventListener,
                                       final long allowedVideoJoiningTimeMs,
                                       final ArrayList<Renderer> out) {
        out.add(
                new ColorFormatVideoRenderer(
                        context,
                        mediaCodecSelector,
                        allowedVideoJoiningTimeMs,
                        eventHandler,
                        eventListener,
                        MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
    }

    private static class ColorFormatVideoRenderer extends MediaCodecVideoRenderer {
        public ColorFormatVideoRenderer(final Context context,
                                        final MediaCodecSelector mediaCodecSelector,
                                        final long allowedJoiningTimeMs,
                                        @Nullable final Handler eventHandler,
                                        @Nullable final VideoRendererEventListener eventListener,
                                        final int maxDroppedFramesToNotify) {
            super(context,
                    mediaCodecSelector,
                    allowedJoiningTimeMs,
                    eventHandler,
                    eventListener,
                    maxDroppedFramesToNotify);
        }

        @Override
        protected MediaFormat getMediaFormat(final Format format,
                                             final String codecMimeType,
                                             final CodecMaxValues codecMaxValues,
                                             final float codecOperatingRate,
                                             final boolean deviceNeedsNoPostProcessWorkaround,
                                             final int tunnelingAudioSessionId) {
            // The superclass fills in the size, codec maximums, operating rate and tunneling keys,
            // and building on its result keeps all of that.
            final MediaFormat mediaFormat =
                    super.getMediaFormat(
                            format,
                            codecMimeType,
                            codecMaxValues,
                            codecOperatingRate,
                            deviceNeedsNoPostProcessWorkaround,
                            tunnelingAudioSessionId);
            // Asks the decoder for COLOR_FormatYUV420Flexible output, the layout that matches the
            // YUV_420_888 ImageReader the player draws into; every other key comes from the
            // superclass format built just above, so this override adds only this one key.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

            return mediaFormat;
        }
    }
}
