package com.smart.mobile.lin.effect;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.smart.mobile.lin.text.libView;

/**
 * Runs the highlight of a libView: while attached, its render value sweeps from 0 to 1 every two
 * seconds, over and over, one step per frame on the main thread.
 */
public class LibViewHelper {

	private static final long SWEEP_DURATION = 2000;
	private static final long FRAME_DELAY = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private libView view;
	private long startTime;

	/**
	 * The value follows the clock rather than counting frames, so a late frame does not slow the
	 * sweep down. For example, 500 ms after attaching the value is 0.25.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// The modulo restarts the sweep every 2000 ms. At 2500 ms the remainder is 500, giving
			// 0.25.
			long elapsed = (SystemClock.uptimeMillis() - startTime) % SWEEP_DURATION;
			view.setRender(elapsed / (float) SWEEP_DURATION);
			// The runnable reposts itself, so it loops until removeCallbacks.
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	/**
	 * Starts the sweep from 0 on the view, replacing any sweep already running.
	 */
	public void attach(libView view) {
		// Removing first keeps two frame loops from running at once.
		handler.removeCallbacks(frame);
		this.view = view;
		startTime = SystemClock.uptimeMillis();
		// The first frame runs at once on the caller's thread, so the value is 0 before attach
		// returns.
		frame.run();
	}

	public void detach(libView view) {
		// This stops the loop but keeps the view. A later attach restarts from 0.
		handler.removeCallbacks(frame);
	}

	public void release() {
		handler.removeCallbacks(frame);
		// release also drops the view reference.
		view = null;
	}
}
