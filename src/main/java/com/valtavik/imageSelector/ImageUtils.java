/*
 * Decodes, downsamples, rotates, crops, shrinks and saves bitmaps from file paths or content URIs.
 * Decoding reads the source twice through a StreamSource factory: first for bounds, to pick a
 * power-of-two sample size, then for pixels. The resize-and-rotate entry points then apply the
 * EXIF rotation. For a path it is read from the file; for a URI it comes from the media store,
 * falling back to the file path behind the URI. Cropping takes a rectangle in fractions of the
 * image and decodes only that region.
 */
package com.valtavik.imageSelector;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.valtavik.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils
{
	/**
	 * Returns a fresh stream on each call, because decodeSampledBitmap has to read the image from
	 * the start twice.
	 */
	private interface StreamSource
    {
        InputStream create() throws FileNotFoundException;
    }
	
	/**
	 * The data-column lookup runs only when the media-store lookup is skipped below API 19 or
	 * throws. A media-store lookup that finds no row returns 0 and ends the search. Exceptions
	 * from either step are printed, and the result falls back to 0.
	 */
	private static int getExifOrientationFromUri(Context context, Uri uri) throws IOException
    {
        Integer orientation = null;

        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                orientation = queryMediaOrientation(context, uri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(orientation == null)
        {
            try
            {
                orientation = getOrientationFromDataColumn(context, uri);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Log.e("Orientation: " + orientation);
        return orientation != null ? orientation : 0;
    }
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private static int queryMediaOrientation(Context context, Uri uri) throws NullPointerException
    {
        int result = 0;
        // The document id is split at ':' and its second part is used as the media _ID, so an id
        // like "image:42" queries row 42. An id without ':' throws here, and the caller catches
        // it.
        Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                android.provider.MediaStore.Images.Media._ID + "=?",
                new String[] {DocumentsContract.getDocumentId(uri).split(":")[1]},
                null
        );

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }

	private static int getOrientationFromDataColumn(Context context, Uri uri) throws NullPointerException, IOException
    {
        String path = null;
        // Reads the file-system path from the DATA column of the URI's own row. A missing or empty
        // path gives 0 without reading EXIF.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);

        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }

        cursor.close();

        if (path != null && !path.isEmpty()) {
            return getExifOrientation(path);
        }

        return 0;
    }

	private static int getExifOrientation(String filepath) throws IOException
    {
        ExifInterface exif = new ExifInterface(filepath);
        
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
        										ExifInterface.ORIENTATION_NORMAL);
        
        // Only the three pure rotation tags map to degrees. Normal, flipped and transposed
        // orientations all give 0.
        switch (orientation)
        {
        case ExifInterface.ORIENTATION_ROTATE_90: 
        	return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
        	return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
        	return 270;
        default:
        	return 0;
        }
    }
	
	private static int calculateInSampleSize(BitmapFactory.Options options,
	                                             int reqWidth, int reqHeight)
	{
	    final int width = options.outWidth;
	    final int height = options.outHeight;
	    int inSampleSize = 1;

	    // A request of -1 in either size turns sampling off. Otherwise the sample size doubles
	    // while either side would still meet its request after another halving. For a 4000x3000
	    // image with a 1000x1000 request: 4000/2 >= 1000 gives 2, 4000/4 >= 1000 gives 4, then
	    // 4000/8 = 500 and 3000/8 = 375 are both below 1000. The result is 4, decoding to
	    // 1000x750.
	    if (reqWidth != -1 && reqHeight != -1)
	    {
		    while (width / (inSampleSize * 2) >= reqWidth ||
		    		height / (inSampleSize * 2) >= reqHeight)
		    {
		        inSampleSize *= 2;
		    }
	    }

	    return inSampleSize;
	}
	
	private static Bitmap decodeSampledBitmap(StreamSource source, int bmpWidth, int bmpHeight)
    throws IOException,
    		FileNotFoundException,
    		InvalidBitmapException
	{
		// First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    try (InputStream bounds = source.create())
	    {
	    	BitmapFactory.decodeStream(bounds, null, options);
	    }
	    
	    // A size of zero or less means the stream could not be parsed as an image, so this throws
	    // before the second read.
	    if(options.outWidth <= 0 || options.outHeight <= 0)
	    	throw new InvalidBitmapException();

	    // Calculate inSampleSize
	    final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	    // A fresh options object is used, so inJustDecodeBounds is off for the pixel pass. The
	    // sample size comes from the bounds read above.
	    decodeOptions.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);
	    
	    // Decode bitmap with inSampleSize set
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

	    try (InputStream pixels = source.create())
	    {
	    	// This can still return null if BitmapFactory fails to decode the second stream.
	    	return BitmapFactory.decodeStream(pixels, null, decodeOptions);
	    }
		
	}
	
	public static Bitmap resizeAndRotateImage(String filePath, int bmpWidth, int bmpHeight) throws IOException
    {
		// Resizing happens before rotation, so the requested size applies to the stored, unrotated
		// width and height.
		Bitmap bmp = resizeImageToNearestSize(filePath, bmpWidth, bmpHeight);
		int orientation = getExifOrientation(filePath);
		bmp = rotateImage(bmp, orientation);
		return bmp;
	}
	
	public static Bitmap resizeAndRotateImage(Context context, Uri fileUri, int bmpWidth, int bmpHeight) throws IOException
    {
		Bitmap bmp = resizeImageToNearestSize(context, fileUri, bmpWidth, bmpHeight);
		int orientation = getExifOrientationFromUri(context, fileUri);
		bmp = rotateImage(bmp, orientation);
		return bmp;
	}
	
	public static Bitmap resizeImageToNearestSize(String filePath, int bmpWidth, int bmpHeight) throws IOException, FileNotFoundException
	{
		return decodeSampledBitmap(new StreamSource()
			{
				@Override
				public InputStream create() throws FileNotFoundException
				{
					return new FileInputStream(filePath);
				}
			}, bmpWidth, bmpHeight);
	}

	public static Bitmap resizeImageToNearestSize(Context context, Uri fileUri, int bmpWidth, int bmpHeight) throws IOException, FileNotFoundException
	{
		return decodeSampledBitmap(new StreamSource()
			{
				@Override
				public InputStream create() throws FileNotFoundException
				{
					return context.getContentResolver().openInputStream(fileUri);
				}
			}, bmpWidth, bmpHeight);
	}

	public static Bitmap rotateImage(Bitmap src, int degree)
	{
		if (degree != 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// The rotated image is a new bitmap, and the source bitmap is not recycled here.
			// Filtering smooths the rotated pixels.
			src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			System.gc();
		}

		return src;
	}

    public static void saveJPEG(String filePath, Bitmap bmp, int rotate) throws IOException
    {
        File f = new File(filePath);
        // An existing file at the path is overwritten. Any rotation is applied before compressing
        // as JPEG at quality 90.
        FileOutputStream fos = new FileOutputStream(f);
        Bitmap rotated = rotateImage(bmp, rotate);
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
        fos.close();
    }

	public static Bitmap shrinkBitmap(String filePath, int width, int height) throws IOException
	{
		try (FileInputStream stream = new FileInputStream(filePath))
		{
			return shrinkBitmap(stream, width, height);
		}
	}
	
	public static Bitmap shrinkBitmap(Bitmap bmp, int newWidth, int newHeight) throws IOException
	{
         if (newWidth > 0 && newHeight > 0)
         {
             float xScale = (float)newWidth / bmp.getWidth();
             float yScale = (float)newHeight / bmp.getHeight();
             // Clamping the scale to 1 means bitmaps only shrink and are never enlarged, keeping
             // the aspect ratio. For example, 2000x1000 into 500x500 gives xScale 0.25 and yScale
             // 0.5, so scale 0.25 and a 500x250 result. The input bitmap is not recycled.
             float scale = Math.min(1, Math.min(xScale, yScale));
             Bitmap newBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale),
                     (int) (bmp.getHeight() * scale), false);
             bmp = newBmp;
          }

	     return bmp;
	}

    @Nullable
    public static Bitmap shrinkBitmap(InputStream stream, int width, int height)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        Bitmap bmp = BitmapFactory.decodeStream(stream, null, opts);
        if (bmp == null)
            return null;

        if (width > 0 && height > 0)
        {
            float xScale = (float)width / opts.outWidth;
            float yScale= (float)height / opts.outHeight;
            // Same fit as the bitmap overload, using the decoded outWidth and outHeight. The
            // full-size bitmap is recycled only when scaling produced a separate bitmap.
            float scale = Math.min(1, Math.min(xScale, yScale));
            Bitmap newBmp = Bitmap.createScaledBitmap(bmp, (int) (opts.outWidth * scale),
                    (int) (opts.outHeight * scale), false);
            if (newBmp != bmp)
                bmp.recycle();

            bmp = newBmp;
        }

        return bmp;
    }
    /**
     * The rect fields are fractions of the full image size. For a 1000x800 image with x 0.1, y
     * 0.2, w 0.5, h 0.9: l = 100, t = 160, r = 100 + min(900, 500) = 600, b = 160 + min(640, 720)
     * = 800. So the bottom edge is clamped to the image.
     */
    public static Bitmap cropKosher(String filePath, TouchImageView.ImgRect rect) throws IOException
    {
        Log.d("[com.kg.peditor] kosher");
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        try (FileInputStream bounds = new FileInputStream(filePath))
        {
            BitmapFactory.decodeStream(bounds, null, opt);
        }
        int imageWidth = opt.outWidth;
        int imageHeight = opt.outHeight;

        // The region decoder reads only the cropped area, at full resolution with no sampling.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, false);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int l = Math.max(0, (int) (rect.x * imageWidth));
        int t = Math.max(0, (int) (rect.y * imageHeight));
        int r = l + Math.min(imageWidth - l, (int) (rect.w * imageWidth));
        int b = t + Math.min(imageHeight - t, (int) (rect.h * imageHeight));

        Bitmap out = decoder.decodeRegion(new Rect(l, t, r, b), decodeOptions);
        decoder.recycle();
        System.gc();
        return out;
    }
	
	/**
	 * Thrown when the bounds pass finds no valid size. As an IOException subtype it goes through
	 * the callers' IOException handlers.
	 */
	public static class InvalidBitmapException extends IOException
	{
	}
}
