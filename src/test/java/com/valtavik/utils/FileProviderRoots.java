package com.valtavik.utils;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** FileProvider caches its roots statically, but each Robolectric test has its own data directory. */
public final class FileProviderRoots {
    /**
     * Call this before a test builds a FileProvider URI, so the roots match that test's
     * directories.
     */
    public static void forget() throws ReflectiveOperationException {
        // Reaches a private field by name, so a rename inside androidx breaks this.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
