/*
 * Pinches feed zoomBy, which scales a saved image matrix around the gesture focus, while scale
 * tracks the total zoom. onTouchEvent also pans that matrix by one-finger moves while zoomed,
 * using lastX and lastY from the previous event.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (up to MAX_SCALE) and, zoomed in, drags with one.
 * Back at the original size it shows the picture with its own scale type again. Taps and long
 * presses reach its listeners as usual.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector scaleDetector;

	private final Matrix zoom = new Matrix();

	private ScaleType fitType;

	private float scale = 1f;

	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private void zoomBy(float factor, float x, float y) {
		// At scale 1 the view's own scale type laid the picture out, so its matrix is copied as
		// the starting point before MATRIX takes over.
		if (scale == 1f) {
			fitType = getScaleType();
			zoom.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Clamped to [1, MAX_SCALE], and postScale applies only the step: scale 2 with factor 3
		// gives 6, clamped to 4, so the step is 2.
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		zoom.postScale(next / scale, next / scale, x, y);
		scale = next;
		if (scale == 1f) {
			setScaleType(fitType);
		} else {
			setImageMatrix(zoom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (scale > 1f) {
			getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
					&& !scaleDetector.isInProgress()) {
				zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(zoom);
			}
		}
		lastX = event.getX();
		lastY = event.getY();
		super.onTouchEvent(event);
		// Always true, so this view keeps receiving the gesture's later events, which the pinch
		// detector needs.
		return true;
	}
}
