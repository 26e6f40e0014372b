/*
 * Receives decoded video frames through an ImageReader surface and keeps only the newest one for
 * polling. On a size change it builds a reader of that size, hands the reader's surface to the
 * listener, and closes the old reader. Each new image closes the held one, replaces it and bumps a
 * counter, so callers can tell a fresh frame from a repeat. setSurfaceListener must be called
 * before any size change, because the listener is invoked unconditionally.
 */
package com.valtavik.videoplayer;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import com.valtavik.utils.Log;

public class FrameAccumulator {

    public interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }

    // MARK: - Members

    private long frameId;

    /**
     * Callers may read this Image but must not keep it, since it is closed as soon as the next
     * frame arrives or the size changes.
     */
    private Image latestFrame;
    private ImageReader imageReader;
    private SurfaceListener surfaceListener;

    // MARK: - Public

    public Image getFrame() {
        return latestFrame;
    }

    public long getFrameId() {
        return frameId;
    }

    public void onVideoSizeChanged(int width, int height) {
        // A repeat of the current size, for example 1920x1080 reported twice, keeps the existing
        // reader and frame.
        if (imageReader != null && imageReader.getWidth() == width && imageReader.getHeight() == height) return;

        //Release
        closeLatestFrame();
        ImageReader previousReader = imageReader;
        imageReader = null;

        if (width != 0 && height != 0) {
            configureReader(width, height);
        } else {
            Log.e("[VideoPlayer/FrameAccumulator] Bad size!");
            // The player draws nowhere until a valid size arrives, as before its first video.
            surfaceListener.onSurfaceChanged(null);
        }
        // Closed once the player no longer draws on it.
        if (previousReader != null) {
            previousReader.close();
        }
    }

    public void release() {
        if (latestFrame != null) {
            latestFrame.close();
        }
        if (imageReader != null) {
            imageReader.close();
        }
    }

    public void setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
    }

    // MARK: - Private

    private void configureReader(int width, int height) {
        Log.i(String.format("[VideoPlayer/FrameAccumulator] Configure frame reader for size %d, %d", width, height));
        // Two images let one be held in latestFrame while the reader still has room to deliver the
        // next.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            closeLatestFrame();

            if (this.imageReader != null) {
                latestFrame = this.imageReader.acquireLatestImage();
                frameId++;
            }
        }, null);

        surfaceListener.onSurfaceChanged(imageReader.getSurface());
    }

    private void closeLatestFrame() {
        if (latestFrame != null) {
            latestFrame.close();
            latestFrame = null;
        }
    }
}
