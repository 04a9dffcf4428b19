package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Toggle button with a second mode: once an OnStateChangeListener is set, each click cycles the
 * state 0, 1, 2, 0... instead of flipping the checked state. Without that listener it behaves as a
 * plain ToggleImageButton.
 */
public class ThreeStateButton extends ToggleImageButton {

	public interface OnStateChangeListener {
		void onStateChanged(int state);
	}

	/**
	 * The state starts at 0 until setState is called.
	 */
	private int state;
	private OnStateChangeListener stateListener;

	public ThreeStateButton(Context context) {
		super(context);
	}

	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void toggle() {
		if (stateListener != null) {
			// State 2 wraps to 0. In this mode the checked state is left alone.
			setState((state + 1) % 3);
		} else {
			super.toggle();
		}
	}

	/**
	 * Always tells the listener, even when the state is unchanged, so the caller can show the
	 * initial state through the same callback.
	 */
	public void setState(int state) {
		// The value is not range-checked. The next click maps any value of 0 or more back into
		// 0-2, so 4 becomes 2.
		this.state = state;
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		stateListener = listener;
	}
}
