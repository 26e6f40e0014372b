/*
 * Renders a string, usually an emoji, into a square transparent bitmap and hands the pixels to
 * native code as the address of a direct buffer. init configures EmojiCompat once, using the
 * default config or a downloadable-font request when no default exists, and reports the outcome
 * through optional callbacks. canRender and create check the current load state and use
 * EmojiCompat processing only after loading has succeeded. create draws through a StaticLayout
 * when EmojiCompat is ready and through plain Canvas.drawText otherwise, then copies the result
 * into one static buffer that later calls overwrite.
 */
package com.valtavik.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

/**
 * Utility class for rendering emojis on the textures in Unity.
 * Provides {@link Emoji#init} and {@link Emoji#canRender} methods for obtaining and checking the rendering capabilities of the device,
 * as well as {@link Emoji#create} which takes the string, containing the emoji in it, a texture size
 * in pixels (both width and height) and returns the native address of a direct buffer containing the RGBA32 pixels of that texture.
 */
public class Emoji {

    /**
     * Caller-facing result hooks for init; createInitCallback adapts them to
     * EmojiCompat.InitCallback and drops the failure Throwable.
     */
    public interface CompatInitCallbacks {
        void onFailed();

        void onInitialized();
    }

    /**
     * Output buffer shared by every create call; it is replaced only when a larger size is
     * requested, so pixels behind an earlier returned address are overwritten by later calls of
     * the same or smaller size.
     */
    private static ByteBuffer pixelBuffer;

    /**
     * Checks isConfigured first so EmojiCompat.get() is never called before configuration; the
     * unconfigured case is reported as LOAD_STATE_DEFAULT, which init treats as "configure now".
     */
    private static int loadState() {
        return EmojiCompat.isConfigured() ? EmojiCompat.get().getLoadState() : EmojiCompat.LOAD_STATE_DEFAULT;
    }

    private static EmojiCompat.InitCallback createInitCallback(CompatInitCallbacks callbacks) {
        return new EmojiCompat.InitCallback() {
            @Override
            public void onInitialized() {
                callbacks.onInitialized();
            }

            @Override
            public void onFailed(@Nullable Throwable throwable) {
                callbacks.onFailed();
            }
        };
    }

    /**
     * Must be called before calling {@link Emoji#create} method.
     *
     * @param callbacks optional callbacks for init success, init failure
     */
    public static void init(CompatInitCallbacks callbacks) {
        // A finished load replays its result to the new callbacks, and an in-progress load gets
        // them attached; only the unconfigured state falls through to build a config, so repeated
        // init calls never configure EmojiCompat twice.
        switch (loadState()) {
            case EmojiCompat.LOAD_STATE_FAILED:
                if (callbacks != null) {
                    callbacks.onFailed();
                }
                return;
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                if (callbacks != null) {
                    callbacks.onInitialized();
                }
                return;
            case EmojiCompat.LOAD_STATE_LOADING:
                if (callbacks != null) {
                    EmojiCompat.get().registerInitCallback(createInitCallback(callbacks));
                }
                return;
            case EmojiCompat.LOAD_STATE_DEFAULT:
                break; // not configured yet, configure below
            default:
                // Any unrecognised state is logged and reported to the caller as a failure.
                Log.e("[Emoji] Unknown LoadState = " + loadState());
                if (callbacks != null) {
                    callbacks.onFailed();
                }
                return;
        }

        // DefaultEmojiCompatConfig returns null when the device offers no usable emoji font
        // provider, which selects the font-request branch below.
        EmojiCompat.Config config = DefaultEmojiCompatConfig.create(UnityPlayer.currentActivity);

        // No default config available: request the emoji font from Google Play services
        if (config == null) {
            FontRequest fontRequest = new FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    "Noto Color Emoji Compat",
                    R.array.com_google_android_gms_fonts_certs
            );

            config = new FontRequestEmojiCompatConfig(UnityPlayer.currentActivity, fontRequest);
        }

        // With replaceAll false, process only replaces emojis the system font cannot draw. The
        // logging callback is registered whether or not the caller passed callbacks, so failures
        // are always logged.
        config.setReplaceAll(false)
                .setUseEmojiAsDefaultStyle(true)
                .registerInitCallback(new EmojiCompat.InitCallback() {
                    @Override
                    public void onFailed(@Nullable Throwable throwable) {
                        Log.e("[Emoji] EmojiCompat initialization failed " + (throwable != null ? throwable.getMessage() : "[unknown]"));
                    }
                });

        if (callbacks != null) {
            config.registerInitCallback(createInitCallback(callbacks));
        }

        // Loading runs asynchronously, so init returns before success or failure is known; results
        // arrive only through the registered callbacks.
        EmojiCompat.init(config);
    }

    public static boolean canRender(String string) {
        if (loadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return false;
        }

        // Integer.MAX_VALUE as the metadata version accepts emojis from any version; the result is
        // true only when the font supports the whole string as an emoji.
        return EmojiCompat.get().getEmojiMatch(string, Integer.MAX_VALUE) == EmojiCompat.EMOJI_SUPPORTED;
    }

    public static long create(String emoji, int size) {
        // Records only whether EmojiCompat has loaded, not whether this particular string is
        // supported.
        int emojiSupported = loadState() == EmojiCompat.LOAD_STATE_SUCCEEDED ? EmojiCompat.EMOJI_SUPPORTED : EmojiCompat.EMOJI_FALLBACK;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        bitmap.eraseColor(Color.TRANSPARENT);
        TextPaint textPaint = new TextPaint();
        // Text size equals the texture side; the later canvas scaling shrinks or grows the drawn
        // result to fit the size×size square.
        textPaint.setTextSize(size);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        CharSequence emojiText = emoji;

        if (emojiSupported == EmojiCompat.EMOJI_SUPPORTED) {
            emojiText = EmojiCompat.get().process(emoji);
        } else {
            Log.e("[Emoji] EmojiCompat not initialized yet but trying to render '{" + emoji + "}'");
        }

        if (emojiSupported == EmojiCompat.EMOJI_SUPPORTED) {
            // A layout width of size*16 keeps ordinary emoji text on one line; for example, size
            // 64 gives a 1024 px wide layout.
            StaticLayout staticLayout = new StaticLayout(
                    emojiText,
                    textPaint,
                    size * 16,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    false);

            int lineCount = staticLayout.getLineCount();
            if (lineCount != 1) {
                Log.e("[Emoji] StaticLayout broke emoji '" + emoji + "' into incorrect number of lines = " + lineCount);
            }

            // Takes the smaller of the width and height ratios so the whole line fits. Example:
            // size 64, line width 80, layout height 75 gives min(0.8, 0.853) = 0.8. With no lines,
            // the width term is size/size = 1.
            float emojiSizeRatio = Math.min(size / (lineCount < 1 ? (float) size : staticLayout.getLineWidth(0)), size / (float) staticLayout.getHeight());
            canvas.scale(emojiSizeRatio, emojiSizeRatio);
            staticLayout.draw(canvas);
        } else {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(emoji, 0, emoji.length(), textBounds);
            // The guard prevents a zero width from giving an infinite ratio, for example with an
            // empty string.
            if (textBounds.width() > 0) {
                float emojiSizeRatio = Math.min(size / (float) textBounds.height(), size / (float) textBounds.width());
                canvas.scale(emojiSizeRatio, emojiSizeRatio);
            }

            // The baseline sits at y = size in unscaled units, so after scaling it lands at size ×
            // ratio.
            canvas.drawText(emoji, 0f, size, textPaint);
        }

        // ARGB_8888 uses 4 bytes per pixel; size 128 needs 128 × 128 × 4 = 65,536 bytes.
        int textureSize = size * size * 4;
        if (pixelBuffer == null || pixelBuffer.capacity() < textureSize) {
            pixelBuffer = ByteBuffer.allocateDirect(textureSize);
        } else {
            // clear resets the position to 0 so the copy starts at the beginning; in a larger
            // reused buffer, bytes past textureSize keep data from earlier calls.
            pixelBuffer.clear();
        }

        // ARGB_8888 pixels are stored in memory as R, G, B, A bytes, which matches the RGBA32
        // layout the native side reads.
        bitmap.copyPixelsToBuffer(pixelBuffer);
        bitmap.recycle();

        // The address stays valid only while pixelBuffer keeps this buffer; a later call with a
        // larger size swaps in a new allocation.
        return HWUtils.getDirectBufferAddress(pixelBuffer);
    }
}
