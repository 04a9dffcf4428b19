/*
 * Draws the text of a TextView through a TextRenderer. Before each normal draw, the renderer gets
 * the view's own paint, so it can change how the text looks. The render value, outline flag, text
 * colour and shadow radius set on this view reach the renderer at draw time or through refresh().
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.smart.mobile.lin.render.TextRenderer;

public class libView extends TextView {

	private int textColor;

	private Paint paint = getPaint();

	/**
	 * Progress value passed to the renderer on every draw; setRender invalidates, so a new value
	 * shows on the next frame.
	 */
	private float render;

	private TextRenderer renderer = new TextRenderer();
	private boolean outlined;
	private boolean hasText = false;
	/**
	 * Stays -1 until setShadowRadius is called, and refresh() passes whatever value is held.
	 */
	private int shadowRadius = -1;

	public libView(Context ctx) {
		super(ctx);
	}

	public libView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public float getRender() {
		return render;
	}

	public void setRender(float progress) {
		render = progress;
		invalidate();
	}

	public final void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Reads back the resolved colour, so for a ColorStateList this is the colour for the
		// current state, which refresh() later hands to applyStyle.
		textColor = getCurrentTextColor();
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		textColor = getCurrentTextColor();
	}

	@Override
	public void onDraw(Canvas ca) {
		// Latches once text is seen; until then nothing is drawn at all, not even the TextView's
		// own content.
		if (!hasText && getText() != null)
			hasText = true;
		if (hasText) {
			// Runs before super.onDraw so that changes the renderer makes to the shared paint
			// apply to this same frame.
			renderer.drawText(paint, outlined, render);
			super.onDraw(ca);
		}
	}

	public final void refresh() {
		if (paint == null)
			paint = getPaint();
		renderer.applyStyle(this, textColor, shadowRadius);
	}

	public final void setShadowRadius(int radius) {
		shadowRadius = radius;
	}
}
