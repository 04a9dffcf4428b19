package com.smart.mobile.lin.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid that takes an unlock pattern by touch. The view is split into three rows and three
 * columns of equal size, and a cell counts as hit when the touch comes within HIT_FACTOR of half a
 * cell from its centre.
 */
public class LockPatternView extends View {

	private static final int RING_COLOR = 0x99FFFFFF;
	private static final int CORRECT_COLOR = 0xFF33B5E5;
	private static final int WRONG_COLOR = 0xFFFF4444;
	/**
	 * For a 300 x 300 cell the hit radius is 0.7 * 150 = 105 px.
	 */
	private static final float HIT_FACTOR = 0.7f;

	/**
	 * One cell of the grid. of() hands out one shared instance per cell, so patterns can be
	 * compared with equals on their lists.
	 */
	public static final class PatternCell {
		/**
		 * of() does no range check. A row or column outside 0-2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final PatternCell[][] CELLS = new PatternCell[3][3];

		static {
			for (int row = 0; row < 3; row++)
				for (int column = 0; column < 3; column++)
					CELLS[row][column] = new PatternCell(row, column);
		}

		public final int row;
		public final int column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static PatternCell of(int row, int column) {
			return CELLS[row][column];
		}
	}

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<PatternCell> pattern);
	}

	/**
	 * Wrong draws the pattern in the error colour.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inStealthMode;
	private boolean inputEnabled = true;
	private boolean feedbackEnabled = true;
	private boolean patternInProgress;
	private float touchX;
	private float touchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	/**
	 * Stealth mode hides the drawn path while the pattern is taken; a wrong pattern still shows.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public void setFeedbackEnabled(boolean feedbackEnabled) {
		this.feedbackEnabled = feedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void clearPattern() {
		resetPattern();
		if (listener != null)
			listener.onPatternCleared();
	}

	/**
	 * Unlike clearPattern, this does not notify the listener.
	 */
	private void resetPattern() {
		pattern.clear();
		patternInProgress = false;
		// A Wrong display lasts until the next touch or clear.
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	private float centerX(int column) {
		return (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return (row + 0.5f) * cellHeight();
	}

	/**
	 * The cell whose hit circle holds the point, or null.
	 */
	private PatternCell cellAt(float x, float y) {
		// floor makes points left of or above the view negative so they are rejected below. A
		// plain cast would turn -0.5 into 0.
		int row = (int) Math.floor(y / cellHeight());
		int column = (int) Math.floor(x / cellWidth());
		if (row < 0 || row > 2 || column < 0 || column > 2)
			return null;
		// The smaller side is used, so the circle stays inside the cell on a non-square view.
		float radius = HIT_FACTOR * Math.min(cellWidth(), cellHeight()) / 2;
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		return dx * dx + dy * dy <= radius * radius ? PatternCell.of(row, column) : null;
	}

	/**
	 * Adds the cell under the point if it is not in the pattern yet. A cell passed over on a
	 * straight line between the last cell and this one (a middle cell) is added first.
	 */
	private void detectAndAddHit(float x, float y) {
		PatternCell cell = cellAt(x, y);
		if (cell == null || pattern.contains(cell))
			return;
		if (!pattern.isEmpty()) {
			PatternCell last = pattern.get(pattern.size() - 1);
			int rowDiff = cell.row - last.row;
			int columnDiff = cell.column - last.column;
			// Both differences are even only when the straight line crosses a cell centre. From
			// (0,0) to (2,2) this adds (1,1), from (0,0) to (0,2) it adds (0,1), and (0,0) to
			// (1,2) adds nothing.
			if (rowDiff % 2 == 0 && columnDiff % 2 == 0) {
				PatternCell middle = PatternCell.of(last.row + rowDiff / 2, last.column + columnDiff / 2);
				// A middle cell already in the pattern is not added twice.
				if (!pattern.contains(middle))
					pattern.add(middle);
			}
		}
		pattern.add(cell);
		if (!patternInProgress) {
			patternInProgress = true;
			if (listener != null)
				listener.onPatternStart();
		}
		if (feedbackEnabled)
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on down means no later event of that gesture arrives.
		if (!inputEnabled || !isEnabled())
			return false;
		// The action is not masked, so a second finger's down or up matches no case and only
		// updates the touch point.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke drops the old pattern and any Wrong display without calling
			// onPatternCleared.
			resetPattern();
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Points batched into one move are checked too, so a fast stroke does not skip cells.
			for (int i = 0; i < event.getHistorySize(); i++)
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// The pattern stays on screen after release until the next down or clear.
			patternInProgress = false;
			if (!pattern.isEmpty() && listener != null)
				listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		}
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		// Every event is consumed while input is on.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellSize = Math.min(cellWidth(), cellHeight());
		// Stealth hides a correct pattern but always shows a wrong one.
		boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
		int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;

		paint.setStyle(Paint.Style.STROKE);
		// Sizes scale with the cell. A 300 px cell gives 6 px rings of radius 90, an 18 px path
		// and dots of radius 30.
		paint.setStrokeWidth(cellSize * 0.02f);
		paint.setColor(RING_COLOR);
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 3; column++)
				canvas.drawCircle(centerX(column), centerY(row), cellSize * 0.3f, paint);

		if (!showPath || pattern.isEmpty())
			return;

		paint.setColor(color);
		paint.setStrokeWidth(cellSize * 0.06f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// rewind clears the path but keeps its storage for reuse on each frame.
		path.rewind();
		for (int i = 0; i < pattern.size(); i++) {
			PatternCell cell = pattern.get(i);
			if (i == 0)
				path.moveTo(centerX(cell.column), centerY(cell.row));
			else
				path.lineTo(centerX(cell.column), centerY(cell.row));
		}
		// While drawing, the line follows the finger from the last cell.
		if (patternInProgress)
			path.lineTo(touchX, touchY);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.FILL);
		for (PatternCell cell : pattern)
			canvas.drawCircle(centerX(cell.column), centerY(cell.row), cellSize * 0.1f, paint);
	}
}
