/*
 * An ImageView that clips all its drawing to a circle centred in the view.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：the whole view, background included (callers set the avatar as background), is drawn
 * inside the largest circle that fits it.
 */
public class CircleImageView extends ImageView {

	private final Path mCircle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		mCircle.reset();
		// Rebuilt on every draw, so it follows size changes: a 100×60 px view gets centre (50, 30)
		// and radius 30.
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore keep the clip from reaching whatever the parent draws next.
		canvas.save();
		canvas.clipPath(mCircle);
		super.draw(canvas);
		canvas.restore();
	}
}
