/*
 * Initializes Emoji on a live activity with native graphics so text is really rasterized, and
 * waits for its init callback. It then uses sun.misc.Unsafe to read the RGBA pixels that
 * Emoji.create writes at a native address. It checks that rendering leaves visible pixels, that a
 * smaller request reuses the same buffer and rewrites only its own size times size times four
 * bytes, and that a larger request gets another address.
 */
package com.valtavik.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiTest {
    @Test
    public void emojiPixelsLandInTheBufferAtTheReturnedAddress() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> results = new ArrayList<>();
        Emoji.init(new Emoji.CompatInitCallbacks() {
            public void onFailed() { results.add("failed"); }
            public void onInitialized() { results.add("initialized"); }
        });
        // Polls up to 500 times, about five seconds, because the callback may come late; each idle
        // delivers anything posted to the main looper.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This device has no emoji font provider: loading fails, so no emoji counts as renderable and
        // create() paints with the plain text fallback.
        assertEquals(List.of("failed"), results);
        assertFalse(Emoji.canRender("\uD83D\uDE00"));

        // Unsafe has no public constructor, so its singleton is read from the private field to
        // reach native memory.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe memory = (Unsafe) field.get(null);
        long dice = Emoji.create("\uD83C\uDFB2", 64);
        assertTrue(drawn(memory, dice, 64));
        // Fills the whole 64 by 64 buffer, 16384 bytes, with 0x7F so the next call shows which
        // bytes it rewrites.
        memory.setMemory(dice, 64 * 64 * 4, (byte) 0x7F);
        long smile = Emoji.create("\uD83D\uDE00", 32);
        assertEquals(dice, smile);
        assertTrue(drawn(memory, smile, 32));
        // Offset 0 was rewritten to 0 by the 32 by 32 paint, while offset 4096, just past its 32 x
        // 32 x 4 bytes, keeps the 0x7F fill.
        assertEquals(0, memory.getByte(smile));
        assertEquals(0x7F, memory.getByte(smile + 32 * 32 * 4));
        assertNotEquals(smile, Emoji.create("A", 128));
    }

    /** True when some pixel of the size x size RGBA image at the address is not transparent. */
    private static boolean drawn(Unsafe memory, long address, int size) {
        // Starts at 3 and steps by 4 to read only the alpha byte of each RGBA pixel; for size 2
        // that is offsets 3, 7, 11 and 15.
        for (int i = 3; i < size * size * 4; i += 4)
            if (memory.getByte(address + i) != 0)
                return true;
        return false;
    }
}
