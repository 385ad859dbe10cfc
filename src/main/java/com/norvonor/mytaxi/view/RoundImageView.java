/*
 * ImageView that clips its drawing to the largest circle centred in the view, so a rectangular
 * picture appears round.
 */
package com.norvonor.mytaxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)
 */
public class RoundImageView extends ImageView {
	/**
	 * Reused across draws and reset each time, so onDraw allocates no new path.
	 */
	private Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 按控件中心裁成圆形再画图片
		path.reset();
		// The radius is half the shorter side; for example, a 120x80 view gets a radius-40 circle
		// centred at (60, 40).
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw, so it does not affect later drawing on the
		// same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
