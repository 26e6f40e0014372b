package com.valtavik.utils;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

/*
    Content provider exposing the shared data stored in preferences through a content URI
 */
public class CasinoContentProvider extends ContentProvider {

    public static final String SHARED_DATA = "shareddata";

    public static final String PREF_SHARED_DATA = "sharedData";
    public static final String PREF_DATE = "date";

    /**
     * Returns null when this class has no provider entry in the package; callers then treat every
     * URI as unmatched.
     */
    private ProviderInfo getProviderInfo() {
        ComponentName cn = new ComponentName(this.getContext(), CasinoContentProvider.class.getCanonicalName());
        try {
            return this.getContext().getPackageManager().getProviderInfo(cn, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[CasinoContentProvider] Failed to get type. Provider info not found. Exception: " + e.getMessage());
            return null;
        }
    }

    private Boolean isSharedDataUri(Uri uri) {
        ProviderInfo info = getProviderInfo();

        if (info == null) return false;

        // The comparison covers the whole URI, so a trailing slash, extra path segment or query
        // string fails to match.
        return uri.equals(new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(info.authority)
                .appendPath(SHARED_DATA).build());
    }

    @Override
    public String getType(@NonNull Uri uri) {
        ProviderInfo info = getProviderInfo();

        if (info == null) return "";

        // With authority "com.example.provider" this gives
        // "vnd.android.cursor.item/vnd.com.example.provider.shareddata"; without provider info the
        // type is an empty string.
        return String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, info.authority, SHARED_DATA);
    }

    public static void fillInfo(Context context, String sharedData) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("casino.shareddata", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_SHARED_DATA, sharedData)
                .putLong(PREF_DATE, System.currentTimeMillis())
                .apply();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here because the preferences are opened on each query.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // URIs that do not match return null instead of an empty cursor.
        if (!isSharedDataUri(uri) || this.getContext() == null)
            return null;

        SharedPreferences sharedPrefs = this.getContext()
                .getSharedPreferences("casino.shareddata", Context.MODE_PRIVATE);

        MatrixCursor cursor = new MatrixCursor(new String[]{PREF_SHARED_DATA, PREF_DATE});

        if (sharedPrefs.contains(PREF_SHARED_DATA)) {
            cursor.addRow(new Object[]{
                    sharedPrefs.getString(PREF_SHARED_DATA, null),
                    sharedPrefs.getLong(PREF_DATE, 0)
            });
        }

        return cursor;
    }

    /**
     * Writes are not supported: insert returns null, and update and delete report 0 affected rows.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
