package com.valtavik.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.PlaybackException;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric's decoder cannot switch its output surface (setOutputSurface does nothing), so
        // the device is one ExoPlayer knows as such: it re-creates the decoder on a new surface.
        ShadowBuild.setModel("AFTR");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The device's H.264 decoder, played by Robolectric's codec shadow: each sample passes
        // through and shows one frame on the surface the decoder was configured with.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, "video/avc");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Input and output buffers are 65536 bytes each, enough for a whole sample of these small
        // files.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 65536,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private Surface surface;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        this.surface = surface;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // An empty input buffer posts no frame, so only real samples count as
                        // frames.
                        boolean sample = in.hasRemaining();
                        out.put(in);
                        if (sample && surface != null) {
                            surface.unlockCanvasAndPost(surface.lockCanvas(null));
                        }
                    }
                }));
    }

    private static String video(String name) {
        // The relative path is resolved against the working directory, which must be the module
        // root.
        return new File("src/test/resources/video/" + name).getAbsolutePath();
    }

    /** Runs the main looper one task at a time (the playback thread runs on its own). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 5000 steps. Pending main-looper tasks run one by one, and the clock advances 10
        // ms only when the looper is idle.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(10));
            } else {
                main.runOneTask();
            }
            // The real sleep gives the playback thread time to move on.
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean());
    }

    private void expectFrame(VideoPlayer player, int width, int height) throws InterruptedException {
        long before = player.getFrameId();
        // The frame id must go up, so a frame left over from an earlier video does not count.
        runUntil(() -> player.getFrame() != null && player.getFrameId() > before);
        assertEquals(width + "x" + height, player.getFrame().getWidth() + "x" + player.getFrame().getHeight());
    }

    private static ImageReader reader(VideoPlayer player) {
        // These private field names are read by reflection. Renaming them breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "frameAccumulator"), "imageReader");
    }

    @Test
    public void playsTwoVideosHandsTheirFramesOnAndReportsABrokenFile() throws Exception {
        VideoPlayer player = new VideoPlayer(new VideoPlayer.Listener() {
            public void onErrorOccurred(String error) { events.add(error); }
            public void onLoaded() { events.add("loaded"); }
        });
        player.load(video("small.mp4"));
        // The first event must be "loaded", with no error before it.
        runUntil(() -> events.size() == 1);
        assertEquals("loaded", events.get(0));
        player.setVolume(0.5f);
        player.play();
        // small.mp4 is 32 × 24.
        expectFrame(player, 32, 24);
        // Paused for twice the video's length (1 s): it has not ended.
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // isPlayed is true only once playback has ended.
        assertFalse(player.isPlayed());
        player.play();
        runUntil(player::isPlayed);

        // Ended: play does nothing, unless it is a live stream, which starts again from its default position.
        long ended = player.getFrameId();
        player.play();
        // With the clock run on 500 ms, play on an ended, non-live video leaves it ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlayed());
        player.setIsLiveStream(true);
        player.play();
        // A live stream first leaves the ended state, then ends again after showing new frames.
        runUntil(() -> !player.isPlayed());
        runUntil(player::isPlayed);
        assertTrue(player.getFrameId() > ended);
        // Turned off again so that the later loads are not treated as live.
        player.setIsLiveStream(false);

        ImageReader small = reader(player);
        player.load(video("wide.mp4"));
        // A new load clears the ended state.
        assertFalse(player.isPlayed());
        player.play();
        // wide.mp4 is 48 × 16, so a reader of the new size is made.
        expectFrame(player, 48, 16);
        // The reader of the earlier size is closed once the player has the new one.
        assertThrows(IllegalStateException.class, small::acquireLatestImage);
        runUntil(player::isPlayed);

        int loaded = events.size();
        player.load(video("broken.mp4"));
        runUntil(() -> events.size() > loaded);
        // An error is reported as "code=" plus the PlaybackException code name. The whole text is
        // shown if the check fails.
        assertTrue(events.get(loaded), events.get(loaded).startsWith("code=ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"));

        // Behind the live window: no error for the game, the player prepares again by itself (and
        // meets the broken file again).
        player.onPlayerError(new PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        // Nothing is reported when the error arrives.
        assertEquals(loaded + 1, events.size());
        // The player prepares again by itself and the broken file gives the same error once more.
        runUntil(() -> events.size() == loaded + 2);
        assertTrue(events.get(loaded + 1).startsWith("code=ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"));

        // A sound without a picture is loaded all the same.
        int before = events.size();
        player.load(video("sound.wav"));
        runUntil(() -> events.size() > before);
        assertEquals("loaded", events.get(before));

        // Released while it shows a picture: that reader is closed too.
        player.load(video("small.mp4"));
        // Waits until a reader exists, which happens once the first frame's size is known.
        runUntil(() -> reader(player) != null);
        ImageReader last = reader(player);
        player.release();
        assertThrows(IllegalStateException.class, last::acquireLatestImage);
    }
}
