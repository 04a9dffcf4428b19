package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Slide-up panel layout with exactly two children. Child 0 is the main content and fills the
 * layout. Child 1 is the panel, laid out at the bottom: collapsed, only its top 40dp show at the
 * bottom edge; expanded, the whole panel shows. A vertical drag that starts on the visible part of
 * the panel moves it, and on release it settles to whichever end is nearer. Horizontal drags are
 * left to the parents, so a surrounding pager still pages.
 */
public class SlideLayout extends ViewGroup {

	/**
	 * DRAGGING is entered when a drag starts. setPanelState(DRAGGING) changes only the state and
	 * never the offset.
	 */
	public enum PanelState {
		EXPANDED, COLLAPSED, DRAGGING
	}

	public interface PanelSlideListener {
		/** offset runs from 0 (collapsed) to 1 (expanded). */
		void onPanelSlide(float offset);

		void onPanelStateChanged(PanelState state);
	}

	private static final int PEEK_HEIGHT_DP = 40;

	private final int peekHeight;
	private final int touchSlop;

	private float slideOffset;
	private PanelState panelState = PanelState.COLLAPSED;
	private PanelSlideListener slideListener;
	private View.OnClickListener panelClickListener;

	private float downX;
	private float downY;
	private float downOffset;
	private boolean downOnPanel;
	private boolean downOnContent;
	private boolean dragging;

	public SlideLayout(Context context) {
		this(context, null);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Adding 0.5f rounds to the nearest pixel. At density 1.33, 40 * 1.33 = 53.2 gives 53 px.
		peekHeight = (int) (PEEK_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// The slop is the least move that starts a drag and the most a tap may move.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		slideListener = listener;
	}

	/**
	 * Called when the main content is tapped while the panel is expanded.
	 */
	public void setPanelClickListener(View.OnClickListener listener) {
		panelClickListener = listener;
	}

	public float getSlideOffset() {
		return slideOffset;
	}

	/**
	 * Moves the panel at once, without animation. The listener hears the new offset and then the
	 * new state, each only when it changes.
	 */
	public void setPanelState(PanelState state) {
		if (state != PanelState.DRAGGING) {
			float offset = state == PanelState.EXPANDED ? 1f : 0f;
			// An equal offset is skipped, so onPanelSlide fires only when the panel really moves.
			if (offset != slideOffset) {
				applyOffset(offset);
			}
		}
		// This runs after the offset is applied, so the listener hears the slide first and the
		// state second.
		updateState(state);
	}

	private void updateState(PanelState state) {
		if (panelState != state) {
			panelState = state;
			if (slideListener != null) {
				slideListener.onPanelStateChanged(state);
			}
		}
	}

	private void applyOffset(float offset) {
		slideOffset = offset;
		View panel = getChildAt(1);
		if (panel != null) {
			// The panel shifts by the difference without a new layout pass. onLayout uses the same
			// panelTop, so the two agree.
			panel.offsetTopAndBottom(panelTop() - panel.getTop());
			invalidate();
		}
		if (slideListener != null) {
			slideListener.onPanelSlide(offset);
		}
	}

	/** Distance the panel travels between collapsed and expanded. */
	private int slideRange() {
		// Kept at least 1, so the drag formula never divides by zero, even when the panel is no
		// taller than the peek.
		return Math.max(1, getChildAt(1).getMeasuredHeight() - peekHeight);
	}

	private int panelTop() {
		// Example: a height of 1000, a peek of 105 and a panel of 505 give a range of 400. At
		// offset 0.5 the top is 1000 - 105 - 200 = 695.
		return getHeight() - peekHeight - (int) (slideOffset * slideRange());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(exactWidth, exactHeight);
		View panel = getChildAt(1);
		// The panel takes the full width. With an exact parent spec, match_parent fills the
		// height, wrap_content is capped at it, and a fixed height is used as given.
		panel.measure(exactWidth, getChildMeasureSpec(exactHeight, 0, panel.getLayoutParams().height));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		View panel = getChildAt(1);
		int top = panelTop();
		panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downOffset = slideOffset;
		dragging = false;
		// A touch counts as on the panel when it is at or below the panel's current top, at any
		// offset.
		downOnPanel = downY >= getChildAt(1).getTop();
		// This holds only while fully expanded. Collapsed or mid-drag, touches above the panel go
		// to the content as usual.
		downOnContent = !downOnPanel && panelState == PanelState.EXPANDED;
	}

	/**
	 * Starts a drag once a touch that began on the panel has moved past the slop, more vertically
	 * than horizontally. From then on the parents may not take the gesture.
	 */
	private boolean checkDragStart(MotionEvent ev) {
		if (!dragging && downOnPanel) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dy > touchSlop && dy > dx) {
				dragging = true;
				// downY restarts where the drag begins, so the panel does not jump by the slop
				// distance.
				downY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				updateState(PanelState.DRAGGING);
			}
		}
		return dragging;
	}

	/**
	 * While the panel is expanded a touch on the main content is taken here, so the content only
	 * receives the tap that closes the panel.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// On down, a gesture is taken only for a content tap while expanded. Touches on the
			// panel stay with its children until a vertical drag starts.
			return downOnContent;
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		default:
			// On up or cancel, the gesture is kept only while a drag runs.
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// Returning true keeps the rest of the gesture coming here. A touch elsewhere passes
			// through.
			return downOnPanel || downOnContent;
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(ev)) {
				// y grows downward, so moving the finger up raises the offset. With a range of
				// 400, dragging up 100 px from 0 gives 0.25.
				float offset = downOffset + (downY - ev.getY()) / slideRange();
				applyOffset(Math.max(0f, Math.min(1f, offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// The panel settles to the nearer end. Exactly 0.5 collapses.
				setPanelState(slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downOnContent
					&& Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop
					&& panelClickListener != null) {
				// It counts as a tap only if both axes stay within the slop of the down point.
				panelClickListener.onClick(this);
			}
			return true;
		default:
			return true;
		}
	}
}
