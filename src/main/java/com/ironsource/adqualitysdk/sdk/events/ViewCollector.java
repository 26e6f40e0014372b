package com.ironsource.adqualitysdk.sdk.events;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views on screen: the shown root views of the process's windows, which the window
 * manager keeps in its list of views.
 */
final class ViewCollector {
    static Object windowManager() throws ReflectiveOperationException {
        return Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
    }

    static Field viewsField() throws ReflectiveOperationException {
        // This is a private field of the platform class; setAccessible lets it be both read and
        // replaced.
        Field field = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        field.setAccessible(true);
        return field;
    }

    static List<View> getViews() {
        List<View> views = new ArrayList<>();
        try {
            // The loop walks a copy, so windows added or removed during the loop do not disturb
            // it.
            for (Object view : new ArrayList<>((List<?>) viewsField().get(windowManager()))) {
                // Only shown roots count: windows that are hidden or detached are left out.
                if (((View) view).isShown()) {
                    views.add((View) view);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Without the window manager's list no view can be found.
        }
        return views;
    }
}
