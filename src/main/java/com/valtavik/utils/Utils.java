package com.valtavik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {
    /** Draws the drawable on a bitmap of its own size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        // A bitmap drawable's own bitmap is returned at its own size, without drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        // A drawable with no intrinsic size reports -1. max keeps the bitmap at least 1x1, since
        // createBitmap rejects 0.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Decodes the drawable resource with this name, or null when there is none. */
    public static Bitmap tryDecodeResource(Context context, String drawableName) {
        int id = InternalResources.getIdentifier(context, drawableName, "drawable");
        // Also null when the resource can't be decoded as a bitmap.
        return id != 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
    }
}
