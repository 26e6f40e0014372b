package com.valtavik.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * Looks up the app's resources by name in the package that holds them: the app's own package,
 * or "&lt;app package&gt;.&lt;split&gt;" when an installed split holds them.
 */
public class ExternalResources {
    private static final String MARKER = "custom_app_name";

    /**
     * The first installed split that defines the string custom_app_name wins. With no splits, or
     * no match, the app's own package is used. The search is repeated on every call.
     */
    public static String getPackage(Context context) {
        String packageName = context.getPackageName();
        String[] splits = context.getApplicationInfo().splitNames;
        if (splits != null) {
            for (String split : splits) {
                String splitPackage = packageName + "." + split;
                if (context.getResources().getIdentifier(MARKER, "string", splitPackage) != 0)
                    return splitPackage;
            }
        }
        return packageName;
    }

    /** The id of the string resource with this name, or 0 when there is none. */
    public static int getTextId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", getPackage(context));
    }

    /** The string resource with this name, or null when there is none. */
    public static String getString(String name) {
        // Needs a current Unity activity to resolve against.
        Context context = UnityPlayer.currentActivity;
        int id = getTextId(context, name);
        return id != 0 ? context.getString(id) : null;
    }
}
