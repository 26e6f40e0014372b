/*
 * Builds a JSONArray by putting each element's toJson result in list order; an empty list gives an
 * empty array.
 */
package com.valtavik.api;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;

public final class JsonizableArrays {
    @NonNull
    public static <T extends Jsonizable> JSONArray toJsonArray(@NonNull List<T> input) {
        JSONArray array = new JSONArray();
        for (T item : input) {
            array.put(item.toJson());
        }
        return array;
    }
}
