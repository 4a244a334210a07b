/*
 * Clips the ImageView's drawing to a rounded rectangle that covers the whole view. init turns the
 * dp radius into pixels once, at construction, and onDraw rebuilds the clip path on every draw
 * from the view's current size.
 */
package com.renrorio.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（用户头像）
 */
public class RoundAngleImageView extends ImageView {
	/** 圆角半径，单位dp **/
	private static final float RADIUS_DP = 10;
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// For example, a density of 2.0 gives a 20 px radius.
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// path is reused across draws, so without reset the rounded rectangles from earlier sizes
		// would pile up.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving before clipPath and restoring to that count afterwards limits the clip to the
		// image drawing and hands the canvas back unchanged.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
