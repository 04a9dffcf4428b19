/*
 * Image view for one keypad key, styled by the key_pin_shape preference. A non-interactive view
 * just uses that shape's normal drawable as its background. An interactive one asks AppUtils for a
 * key bitmap sized to a shared border bitmap, draws it, and overlays the border tinted with the
 * saved password colour. The border bitmap, tint filter and border flag are static, so all
 * instances share them, and any instance that detaches clears them.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

public class ShapeView extends ImageView {

	/**
	 * Nine rows, one per shape choice; each holds the normal drawable at index 0 and the pressed
	 * one at index 1. Only index 0 is read in this class.
	 */
	public static int[][] shapeResources = { { R.drawable.normal_0, R.drawable.press_0 },
			{ R.drawable.normal_1, R.drawable.press_1 }, { R.drawable.normal_2, R.drawable.press_2 },
			{ R.drawable.normal_3, R.drawable.press_3 }, { R.drawable.normal_4, R.drawable.press_4 },
			{ R.drawable.normal_5, R.drawable.press_5 }, { R.drawable.normal_6, R.drawable.press_6 },
			{ R.drawable.normal_7, R.drawable.press_7 }, { R.drawable.normal_8, R.drawable.press_8 }, };

	private static Bitmap borderBitmap;

	private static PorterDuffColorFilter tintFilter;
	private static boolean showPhotoBorder;
	private Bitmap shapeBitmap;
	private boolean interactive;
	private int keypadNumber;
	private Paint paint = new Paint();

	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read with no namespace, giving -1 when the attribute is absent; later passed to
		// AppUtils.loadKeyBitmap along with the shape.
		keypadNumber = attrs.getAttributeIntValue(null, "keypad_number", -1);
		// Prefs are read only when no filter exists, meaning for the first view or after a detach
		// has reset it; the border flag is refreshed at the same moment.
		if (tintFilter == null) {
			tintFilter = new PorterDuffColorFilter(PrefsHelper.getInt(getContext(),
					"key_password_color", Color.WHITE), PorterDuff.Mode.SRC_ATOP);
			showPhotoBorder = PrefsHelper.getBoolean(getContext(), "show_photo_border", true);
		}
		// interactive is still false here, so this call only sets the normal background.
		applyShape(getContext(), false);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyShape(getContext(), false);
	}

	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public static void initStatics() {
	}

	public final void refresh() {
		applyShape(getContext(), true);
	}

	private void applyShape(Context context, boolean refresh) {
		int shape = PrefsHelper.getInt(context, "key_pin_shape", 0);
		if (interactive) {
			try {
				// Decoded once from whichever shape is current at that moment; its width and
				// height then size every key bitmap until a detach recycles it.
				if (borderBitmap == null)
					borderBitmap = BitmapFactory.decodeResource(context.getResources(),
							shapeResources[shape][0]);
				shapeBitmap = AppUtils.loadKeyBitmap(context, keypadNumber, refresh, shape,
						borderBitmap.getWidth(),
						borderBitmap.getHeight());
				// A null bitmap falls back to the plain drawable; when refreshing, a redraw is
				// posted so a newly loaded bitmap shows.
				if (shapeBitmap == null)
					setBackgroundResource(shapeResources[shape][0]);
				else if (refresh)
					postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
				setBackgroundResource(shapeResources[shape][0]);
			}
		} else {
			interactive = false;
			setBackgroundResource(shapeResources[shape][0]);
		}
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		shapeBitmap = null;
		tintFilter = null;
		if (borderBitmap != null && !borderBitmap.isRecycled()) {
			borderBitmap.recycle();
			borderBitmap = null;
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shapeBitmap != null) {
			canvas.save();
			canvas.drawBitmap(shapeBitmap, 0, 0, paint);
			if (showPhotoBorder && borderBitmap != null && !borderBitmap.isRecycled()) {
				// SRC_ATOP keeps the border's own alpha and fills its visible pixels with the
				// chosen colour; clearing the filter afterwards leaves the shared paint untinted
				// for the key bitmap on the next frame.
				paint.setColorFilter(tintFilter);
				canvas.drawBitmap(borderBitmap, 0, 0, paint);
				paint.setColorFilter(null);
			}
			canvas.restore();
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (interactive) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Interactive keys dim to 30% opacity while pressed and return to full opacity on
				// release or cancel; the event still goes to super, so click handling continues.
				setAlpha(0.3f);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setAlpha(1f);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

}
