package com.smart.mobile.lin.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the unlock pattern in the default shared preferences and checks drawn patterns against it.
 * The static calls use the context kept by the last instance made.
 */
public class PatternHelper {

	/**
	 * Separate from key_password_pattern, which only marks that a pattern is the active unlock type.
	 */
	private static final String KEY_LOCK_PATTERN = "key_lock_pattern";

	/**
	 * Null until the first PatternHelper is made, so an instance must exist before any static call
	 * here is used.
	 */
	private static Context context;

	public PatternHelper(Context context) {
		// Only the application context is kept, so this static field does not hold an activity
		// alive.
		PatternHelper.context = context.getApplicationContext();
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * One digit per cell, row * 3 + column, in drawing order.
	 */
	public static String patternToString(List<LockPatternView.PatternCell> pattern) {
		StringBuilder builder = new StringBuilder();
		// Each cell becomes one digit from 0 to 8, e.g. row 1, column 2 gives 5, and the top row
		// drawn left to right gives "012".
		for (LockPatternView.PatternCell cell : pattern)
			builder.append(cell.row * 3 + cell.column);
		return builder.toString();
	}

	/**
	 * The reverse of patternToString.
	 */
	public static List<LockPatternView.PatternCell> stringToPattern(String string) {
		List<LockPatternView.PatternCell> pattern = new ArrayList<>();
		for (char digit : string.toCharArray())
			pattern.add(LockPatternView.PatternCell.of((digit - '0') / 3, (digit - '0') % 3));
		return pattern;
	}

	public static void saveLockPattern(List<LockPatternView.PatternCell> pattern) {
		// apply writes in the background, but a checkPattern right after already reads the new
		// value.
		getPrefs().edit().putString(KEY_LOCK_PATTERN, patternToString(pattern)).apply();
	}

	/**
	 * False when no pattern has been saved.
	 */
	public static boolean checkPattern(List<LockPatternView.PatternCell> pattern) {
		String saved = getPrefs().getString(KEY_LOCK_PATTERN, "");
		// Without the empty check, an empty drawn pattern would match when nothing is saved, since
		// both sides would be "".
		return !"".equals(saved) && saved.equals(patternToString(pattern));
	}
}
