/*
 * Unlock panel offering a four-digit PIN keypad and a lock pattern grid. Key presses build the
 * PIN, and at the fourth digit it is compared with the stored key_pin; a finished pattern is
 * checked through PatternHelper. A match posts resultRunnable 200 ms later, which runs the pending
 * action chosen through the setters, or a plain unlock, on the RootView passed to setRootView. A
 * wrong PIN shakes the dots and resets entry when the shake ends. A wrong pattern is marked and
 * cleared after two seconds.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.LockPatternView;
import com.smart.mobile.lin.pattern.PatternHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockPatternView extends LinearLayout implements
		View.OnClickListener, Animation.AnimationListener, LockPatternView.PatternListener {

	private LockPatternView patternView;
	/**
	 * Checks the pending flags in a fixed order, camera, calculator, alarm, notification, so when
	 * several are set only the first acts; only the camera path also unlocks. rootView is then
	 * dropped, so a second run does nothing until setRootView is called again.
	 */
	private Runnable resultRunnable = new Runnable() {
		@Override
		public void run() {
			if (rootView != null) {
				if (pendingCamera) {
					rootView.launchCamera(null);
					rootView.unlock();
				} else if (pendingCalculator)
					rootView.launchCalculator();
				else if (pendingAlarm)
					rootView.launchAlarm();
				else if (pendingNotification)
					rootView.launchNotificationIntent();
				else
					rootView.unlock();
				rootView = null;
			}
		}
	};

	private RootView rootView;
	private ArrayList<ImageView> pinDots = new ArrayList<ImageView>();
	private boolean ready;
	/**
	 * Digits typed so far; pinLength tracks its length and never exceeds 4.
	 */
	private StringBuffer enteredPin = new StringBuffer();
	private boolean pendingCamera;
	private boolean pendingCalculator;
	private boolean pendingNotification;
	private boolean pendingAlarm;
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};
	private int pinLength;
	private Context context;
	private PatternHelper patternHelper;
	private Animation shakeAnimation;
	/**
	 * One dot per PIN digit; dot index i lights when digit i+1 is entered.
	 */
	private final int[] pinDotIds = { R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4 };
	/**
	 * Nine keypad buttons for digits 0 to 8, matching the cases in onClick.
	 */
	private final int[] pinKeypadIds = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
			R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7,
			R.id.pin_btn8 };

	public UnlockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ready = false;
		findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
		patternView = (LockPatternView) findViewById(R.id.pattern_view);
		patternView.setOnPatternListener(this);
		patternView.setFeedbackEnabled(false);
		patternHelper = new PatternHelper(context);
		for (int id : pinKeypadIds)
			findViewById(id).setOnClickListener(this);
		for (int id : pinDotIds)
			pinDots.add((ImageView) findViewById(id));

		patternView.clearPattern();
		patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (patternView != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					findViewById(R.id.pattern_try_text).setVisibility(View.INVISIBLE);
					// Keeps parent views from taking the gesture while a pattern is drawn;
					// released on up or cancel.
					this.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					this.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
			// Starting a new stroke cancels a pending wrong-pattern clear, so the new stroke is
			// not wiped.
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				patternView.removeCallbacks(clearRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// An id matching no case leaves the digit as 0.
		String val = "0";
		switch (v.getId()) {
		case R.id.pin_btn0:
			val = "0";
			break;
		case R.id.pin_btn1:
			val = "1";
			break;
		case R.id.pin_btn2:
			val = "2";
			break;
		case R.id.pin_btn3:
			val = "3";
			break;
		case R.id.pin_btn4:
			val = "4";
			break;
		case R.id.pin_btn5:
			val = "5";
			break;
		case R.id.pin_btn6:
			val = "6";
			break;
		case R.id.pin_btn7:
			val = "7";
			break;
		case R.id.pin_btn8:
			val = "8";
			break;
		}
		// Presses after the fourth digit add nothing until the shake ends and resets entry.
		if (pinLength < 4) {
			enteredPin.append(val);
			pinLength++;
		}
		if (pinLength >= 4) {
			String pin = enteredPin.toString();
			// With no stored PIN the default is empty, which a four-digit entry never equals.
			if (pin.equals(PrefsHelper.getString(context, "key_pin", ""))) {
				// Removing first keeps only one delayed result pending.
				removeCallbacks(resultRunnable);
				postDelayed(resultRunnable, 200);
			} else {
				// The animation is built once; later wrong entries replay it only after it has
				// ended, so presses during a shake do not restart it.
				if (shakeAnimation == null) {
					shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
					shakeAnimation.setAnimationListener(this);
					findViewById(R.id.pin_dots).startAnimation(shakeAnimation);
				} else if (shakeAnimation.hasEnded())
					findViewById(R.id.pin_dots).startAnimation(shakeAnimation);
			}
		}
		// Example: the third digit makes pinLength 3 and lights dot index 2; at 4 the last dot
		// stays lit through the shake.
		if (pinLength > 0)
			pinDots.get(pinLength - 1).setImageResource(R.drawable.pin_press);
	}

	public final void setPendingCamera(boolean pending) {
		pendingCamera = pending;
	}

	public final void setPendingCalculator(boolean pending) {
		pendingCalculator = pending;
	}

	public final void setPendingAlarm(boolean pending) {
		pendingAlarm = pending;
	}

	public final void resetPending() {
		pendingCamera = false;
		pendingCalculator = false;
		pendingAlarm = false;
		pendingNotification = false;
	}

	public final void setPendingNotification(boolean pending) {
		pendingNotification = pending;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the shake is the only place PIN entry is reset.
		pinLength = 0;
		enteredPin.delete(0, enteredPin.length());
		for (ImageView image : pinDots) {
			image.setImageResource(R.drawable.pin_normal);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public final void setRootView(RootView rootView) {
		this.rootView = rootView;
	}

	@Override
	public final void onPatternStart() {

	}

	@Override
	public final void onPatternCleared() {

	}

	@Override
	public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		if (pattern != null) {
			if (PatternHelper.checkPattern(pattern)) {
				removeCallbacks(resultRunnable);
				postDelayed(resultRunnable, 200);
			} else {
				findViewById(R.id.pattern_try_text).setVisibility(View.VISIBLE);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				patternView.removeCallbacks(clearRunnable);
				// A wrong pattern stays on screen for 2000 ms unless a new move cancels the clear.
				patternView.postDelayed(clearRunnable, 2000);
			}
		}
	}

}
