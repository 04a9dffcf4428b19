package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Battery icon with a fill bar drawn over it. The bar sits inside the body of the icon, taken as
 * the content box less 10% on the left, 20% on the right (the terminal) and 25% at top and
 * bottom, and grows with the level: green while charging, red below 20%, white otherwise.
 */
public class BatteryLayout extends ImageView {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int level = 100;
	private boolean charging;

	public BatteryLayout(Context context) {
		super(context);
	}

	public BatteryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * level is in percent. It is also passed on as the image level, for a level-list drawable.
	 */
	public void setLevel(int level, boolean charging) {
		this.level = level;
		this.charging = charging;
		// The image gets the raw level, not clamped like the bar.
		setImageLevel(level);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The icon is drawn first, so the bar paints over it.
		super.onDraw(canvas);
		float boxLeft = getPaddingLeft();
		float boxTop = getPaddingTop();
		float boxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float boxHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		float left = boxLeft + boxWidth * 0.1f;
		float fullWidth = boxWidth * 0.7f;
		float top = boxTop + boxHeight * 0.25f;
		float bottom = boxTop + boxHeight * 0.75f;
		// Charging comes first, so a charging battery at 5% is green, not red.
		if (charging) {
			barPaint.setColor(Color.GREEN);
		} else if (level < 20) {
			barPaint.setColor(Color.RED);
		} else {
			barPaint.setColor(Color.WHITE);
		}
		// Only the width is clamped to 0..100. Example: a 100 px box gives a bar from 10 to 80,
		// and level 50 ends it at 45.
		canvas.drawRect(left, top, left + fullWidth * Math.max(0, Math.min(100, level)) / 100f, bottom, barPaint);
	}
}
