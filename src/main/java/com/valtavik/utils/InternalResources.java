package com.valtavik.utils;

import android.content.Context;

/** Looks up resources that ship in the app's own package by name. */
public class InternalResources {
    /** The id of the resource with this name and type, or 0 when there is none. */
    public static int getIdentifier(Context context, String name, String type) {
        // Only the app's own package is searched, whereas ExternalResources also checks installed
        // splits.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
