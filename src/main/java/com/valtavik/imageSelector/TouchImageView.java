package com.valtavik.imageSelector;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the photo for cropping: the user drags and pinches it under a square crop frame centred in
 * the view, and GetCropArea tells which part of the image lies in that frame. The image always
 * covers the frame.
 */
public class TouchImageView extends ImageView
{
	/**
	 * A part of the image as fractions of its width and height.
	 */
	public static class ImgRect
	{
		public float x;
		public float y;
		public float w;
		public float h;
	}

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	// Kept in double so that a frame the image fills exactly gives fractions of exactly 0 and 1.
	private double scale = 1;
	private double minScale = 1;
	private double transX = 0;
	private double transY = 0;
	private double frameLeft = 0;
	private double frameTop = 0;
	private double frameSize = 0;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The view applies setImageMatrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The image never shrinks below minScale, where its shorter side just fills the
				// frame.
				double newScale = Math.max(minScale, scale * detector.getScaleFactor());
				double factor = newScale / scale;
				// Keeps the image point under the pinch focus still. With focus 500, transX 100
				// and factor 2: 500 - 400 * 2 = -300.
				transX = detector.getFocusX() - (detector.getFocusX() - transX) * factor;
				transY = detector.getFocusY() - (detector.getFocusY() - transY) * factor;
				scale = newScale;
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * Places the image for a view of width x height whose centred square crop frame has the side
	 * cropSize: scaled so its shorter side fills the frame, and centred.
	 */
	public void DefaultPos(int width, int height, int cropSize)
	{
		Drawable d = getDrawable();
		// With no drawable of positive size there is nothing to place, and the previous placement
		// stays.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;

		frameSize = cropSize;
		frameLeft = (width - cropSize) / 2.0;
		frameTop = (height - cropSize) / 2.0;
		// A 2000x1000 image with a 600 frame gives minScale 0.6, so the 1000 side becomes exactly
		// 600.
		minScale = (double) cropSize / Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
		scale = minScale;
		// With width 1080 the scaled width is 1200, so transX = (1080 - 1200) / 2 = -60.
		transX = (width - d.getIntrinsicWidth() * scale) / 2;
		transY = (height - d.getIntrinsicHeight() * scale) / 2;
		applyMatrix();
	}

	/**
	 * The part of the image inside the crop frame, as fractions of the image size.
	 */
	public ImgRect GetCropArea()
	{
		Drawable d = getDrawable();
		ImgRect rect = new ImgRect();
		// Screen distances over the scaled size give fractions. With frameLeft 240, transX -60 and
		// imageWidth 1200: x = 300 / 1200 = 0.25 and w = 600 / 1200 = 0.5.
		double imageWidth = d.getIntrinsicWidth() * scale;
		double imageHeight = d.getIntrinsicHeight() * scale;
		rect.x = (float) ((frameLeft - transX) / imageWidth);
		rect.y = (float) ((frameTop - transY) / imageHeight);
		rect.w = (float) (frameSize / imageWidth);
		rect.h = (float) (frameSize / imageHeight);
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector must see every event, not just MOVE, to follow a pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no pinch in progress, so a pinch does not also drag.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
			{
				transX += event.getX() - lastX;
				transY += event.getY() - lastY;
				applyMatrix();
			}
			break;
		}
		// Updated on every event, DOWN included, so the first MOVE measures from the touch point
		// and not from an earlier gesture.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/**
	 * Keeps the frame covered, then shows the image at the current scale and offset.
	 */
	private void applyMatrix()
	{
		Drawable d = getDrawable();
		if (d == null)
			return;

		// Holds each offset between frameLeft + frameSize - scaledWidth and frameLeft, so no image
		// edge enters the frame. With the numbers above that range is -360 to 240.
		transX = Math.min(frameLeft, Math.max(frameLeft + frameSize - d.getIntrinsicWidth() * scale, transX));
		transY = Math.min(frameTop, Math.max(frameTop + frameSize - d.getIntrinsicHeight() * scale, transY));
		// Scale first and translate after, so the offset is in view pixels and is not itself
		// scaled.
		matrix.setScale((float) scale, (float) scale);
		matrix.postTranslate((float) transX, (float) transY);
		setImageMatrix(matrix);
	}
}
