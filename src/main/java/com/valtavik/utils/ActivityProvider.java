/*
 * Returns the current Activity by reflectively calling MainActivity's static current() method,
 * caching the Method lookup in a static field. Any reflection failure is logged and yields null.
 */
package com.valtavik.utils;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityProvider {
    public static Activity current() {
        try {
            // MainActivity is looked up by reflection and the lookup is cached
            if (currentMethod == null) {
                currentMethod = Class.forName("com.valtavik.activities.MainActivity").getMethod("current");
            }
            // The target is static, so invoke receives null as its receiver.
            return (Activity) currentMethod.invoke(null);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
            android.util.Log.e("Unity", "[ActivityProvider] Can't get activity: " + e);
        }

        return null;
    }

    private static Method currentMethod;
}
