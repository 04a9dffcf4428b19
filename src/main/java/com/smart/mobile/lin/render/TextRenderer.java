package com.smart.mobile.lin.render;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.widget.TextView;

/**
 * Styles the slide-to-unlock text and paints its moving highlight: a bright band that crosses the
 * text from left to right as the render value goes from 0 to 1.
 */
public class TextRenderer {

	/** Half the width of the bright band, in multiples of the text size. */
	private static final float BAND = 2f;

	private TextView view;
	private int color = Color.GRAY;

	/**
	 * Sets the shader for the next text pass. The band is placed over the text of the view last
	 * given to applyStyle; before that the text is drawn plain.
	 */
	public void drawText(Paint paint, boolean outlined, float render) {
		paint.setStyle(outlined ? Paint.Style.STROKE : Paint.Style.FILL);
		// Clears any band left on the paint from before.
		if (view == null) {
			paint.setShader(null);
			return;
		}
		// The text view draws its layout with the canvas moved to the layout origin, so the band
		// is placed in layout coordinates, from the start of the first line to its end.
		Layout layout = view.getLayout();
		// Before the view is laid out there is no layout, and the line is taken to start at 0.
		float left = layout != null ? layout.getLineLeft(0) : 0;
		float width = paint.measureText(view.getText().toString());
		float band = paint.getTextSize() * BAND;
		// Worked example: text size 20 gives band 40. With left 0 and width 200, the centre moves
		// from -40 at render 0 to 240 at render 1, so the band starts and ends just off the text.
		float center = left - band + render * (width + 2 * band);
		// CLAMP repeats the edge colour outside the band, so the rest of the text keeps its own
		// colour.
		paint.setShader(new LinearGradient(center - band, 0, center + band, 0,
				new int[] { color, Color.WHITE, color }, null, Shader.TileMode.CLAMP));
	}

	/**
	 * Sets the text colour, and a black shadow of the given radius when the radius is above 0.
	 */
	public void applyStyle(TextView view, int color, int shadowRadius) {
		// Kept so drawText can measure this view's text.
		this.view = view;
		this.color = color;
		view.setTextColor(color);
		if (shadowRadius > 0) {
			view.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		}
	}
}
