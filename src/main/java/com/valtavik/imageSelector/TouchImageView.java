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
	private float scale = 1;
	private float minScale = 1;
	private float transX = 0;
	private float transY = 0;
	private float frameLeft = 0;
	private float frameTop = 0;
	private float frameSize = 0;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float newScale = Math.max(minScale, scale * detector.getScaleFactor());
				float factor = newScale / scale;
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
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;

		frameSize = cropSize;
		frameLeft = (width - cropSize) / 2f;
		frameTop = (height - cropSize) / 2f;
		minScale = (float) cropSize / Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
		scale = minScale;
		transX = (width - d.getIntrinsicWidth() * scale) / 2f;
		transY = (height - d.getIntrinsicHeight() * scale) / 2f;
		applyMatrix();
	}

	/**
	 * The part of the image inside the crop frame, as fractions of the image size.
	 */
	public ImgRect GetCropArea()
	{
		Drawable d = getDrawable();
		ImgRect rect = new ImgRect();
		float imageWidth = d.getIntrinsicWidth() * scale;
		float imageHeight = d.getIntrinsicHeight() * scale;
		rect.x = (frameLeft - transX) / imageWidth;
		rect.y = (frameTop - transY) / imageHeight;
		rect.w = frameSize / imageWidth;
		rect.h = frameSize / imageHeight;
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
			{
				transX += event.getX() - lastX;
				transY += event.getY() - lastY;
				applyMatrix();
			}
			break;
		}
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

		transX = Math.min(frameLeft, Math.max(frameLeft + frameSize - d.getIntrinsicWidth() * scale, transX));
		transY = Math.min(frameTop, Math.max(frameTop + frameSize - d.getIntrinsicHeight() * scale, transY));
		matrix.setScale(scale, scale);
		matrix.postTranslate(transX, transY);
		setImageMatrix(matrix);
	}
}
