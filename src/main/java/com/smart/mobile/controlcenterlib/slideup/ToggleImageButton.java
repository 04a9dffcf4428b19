package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button with an on/off state that flips on each click. The state is shown as the view's
 * selected and activated states, so a state-list drawable can draw it.
 */
public class ToggleImageButton extends ImageButton {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(ToggleImageButton button, boolean isChecked);
	}

	/**
	 * The button starts unchecked, so an early setChecked(false) notifies no one.
	 */
	private boolean checked;
	private OnCheckedChangeListener checkedListener;

	public ToggleImageButton(Context context) {
		super(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Flips the state first, so a click listener set on the button already sees the new state.
	 */
	@Override
	public boolean performClick() {
		toggle();
		// super runs the click listener, the click sound and the accessibility event after the
		// flip.
		return super.performClick();
	}

	protected void toggle() {
		// Subclasses override this to change what a click does. Calling setChecked directly
		// bypasses it.
		setChecked(!checked);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The listener is told only when the state really changes.
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			// Both selected and activated mirror the state, so a selector keyed on either one
			// works.
			setSelected(checked);
			setActivated(checked);
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedListener = listener;
	}
}
