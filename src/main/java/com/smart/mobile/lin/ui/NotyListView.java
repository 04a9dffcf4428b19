package com.smart.mobile.lin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Notification list of the lock screen. A tap on an item is the list's normal item click; a
 * sideways swipe over an item, once it has covered a third of the list's width, selects that item
 * through the OnSelectListener when the finger is lifted.
 */
public class NotyListView extends ListView {

	public interface OnSelectListener {
		void onSelect(int position);
	}

	private OnSelectListener selectListener;
	private boolean scrollable = true;
	private int touchSlop;
	private float downX, downY;
	/**
	 * A touch that does not start on an item never becomes a swipe.
	 */
	private int downPosition = INVALID_POSITION;
	private boolean swiping = false;

	public NotyListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public NotyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * A move that is mostly sideways and past the touch slop, starting on an item, becomes a
	 * swipe: the list's own handling is cancelled (no press, no click, no scroll) and the parents
	 * may no longer take the gesture, so the pager does not turn the page. The touch slop is below
	 * the pager's paging slop, so the list sees the swipe first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Measured from the last ACTION_DOWN.
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// |dx| must beat both the slop and |dy|, so a diagonal drag that is mostly vertical
			// still scrolls.
			if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				// From here the pager and other parents get no more of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// A cancel copy of this event makes the list drop its press, click and scroll
				// state. It is recycled because obtain took it from the pool.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// When not scrollable, moves are swallowed. Down and up still reach the list, so taps
			// still click.
			if (swiping || !scrollable) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				// Either direction counts. The width is divided as an int, e.g. 900 px needs more
				// than 300 px.
				if (Math.abs(dx) > getWidth() / 3 && selectListener != null) {
					selectListener.onSelect(downPosition);
				}
				// Consumed, so a swipe never also clicks the item.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				// A cancelled swipe selects nothing.
				swiping = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
