/*
 * Robolectric tests of the pattern screen in its two modes. With a "requestCode" extra it records
 * a pattern twice and saves it; without one it checks a drawn pattern against the saved one.
 * draw() drives a LockPatternView with synthetic touch events, and showsPattern() tells whether
 * the grid still paints a path. start() and record() build the activity and its recording intent.
 * The tests read the status text, the confirm button and the default SharedPreferences. They step
 * the main looper to reach delayed clearing.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.mobile.lin.pattern.LockPatternView;
import com.smart.mobile.lin.pattern.LockPatternView.PatternCell;
import com.smart.mobile.lin.pattern.PatternHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternSettingsTest {

    /**
     * Draws on grid as a finger does, with events sent to entry (grid or a view holding it): DOWN on
     * the first cell, MOVE over the others, UP. A cell is row * 3 + column.
     */
    public static void draw(View entry, LockPatternView grid, int... cells) {
        // A view that was never laid out has zero width, which would put every touch at the
        // origin. Forcing an exact 300×300 layout gives each cell a 100-pixel square.
        if (grid.getWidth() == 0) {
            int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            grid.measure(size, size);
            grid.layout(0, 0, 300, 300);
        }
        // Sums the offsets of grid and each ancestor up to, but not including, entry, turning
        // grid-local cell centres into entry's coordinates. entry must be grid or one of its
        // ancestors; when it is grid itself the loop runs zero times and the offset stays 0.
        float dx = 0, dy = 0;
        for (View v = grid; v != entry; v = (View) v.getParent()) {
            dx += v.getLeft();
            dy += v.getTop();
        }
        // All events share the down time t, and event i is stamped t + 10·i ms, so the whole
        // sequence reads as one continuous stroke.
        long t = SystemClock.uptimeMillis();
        // Runs cells.length + 1 times. Pass 0 is DOWN on the first cell, the middle passes are
        // MOVEs, and the extra last pass is UP on the final cell again through Math.min. For cells
        // 0, 2, 5, 8 that is DOWN(0), MOVE(2), MOVE(5), MOVE(8), UP(8). At least one cell is
        // required.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The centre of cell c is ((c % 3 + 0.5)·w/3, (c / 3 + 0.5)·h/3). On the 300-pixel
            // grid, cell 5 (row 1, column 2) lands at (250, 150) plus the offset.
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, action,
                    dx + (cell % 3 + 0.5f) * grid.getWidth() / 3, dy + (cell / 3 + 0.5f) * grid.getHeight() / 3, 0);
            entry.dispatchTouchEvent(event);
            // obtain() takes events from a shared pool, so each one is handed back once
            // dispatched.
            event.recycle();
        }
    }

    /**
     * Renders grid into a throwaway bitmap and asks Robolectric's ShadowCanvas whether any path
     * was drawn; that is taken as a pattern line still on screen. grid needs a non-zero size,
     * since createBitmap rejects zero dimensions.
     */
    private static boolean showsPattern(View grid) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        grid.draw(canvas);
        return ((ShadowCanvas) Shadow.extract(canvas)).hasDrawnPath();
    }

    private static UnlockPatternSettings start(Intent intent) {
        return Robolectric.buildActivity(UnlockPatternSettings.class, intent).setup().get();
    }

    /**
     * Recording mode is entered through "requestCode" = 4. The checking test starts without that
     * extra.
     */
    private static Intent record() {
        return new Intent(RuntimeEnvironment.getApplication(), UnlockPatternSettings.class).putExtra("requestCode", 4);
    }

    /** too short, then a pattern (crossing cell 1 picks it up), Continue, the same again, Confirm. */
    @Test
    public void recordsConfirmedPattern() {
        UnlockPatternSettings activity = start(record());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds a PIN so the final assertion can show that saving a pattern replaces it with an
        // empty string.
        prefs.edit().putString("key_pin", "1234").commit();
        LockPatternView grid = activity.findViewById(R.id.lock_pattern);
        TextView status = activity.findViewById(R.id.pattern_text);
        Button confirm = activity.findViewById(R.id.confirm_btn);

        // Three cells fall short of the four-cell minimum passed to the message, so the status
        // reports too short and confirm stays disabled.
        draw(grid, grid, 0, 1, 2);
        assertEquals(activity.getString(R.string.pattern_incorrect_too_short, 4), status.getText().toString());
        assertFalse(confirm.isEnabled());

        // Dragging from 0 straight to 2 crosses cell 1, so the recorded pattern is 0, 1, 2, 5, 8.
        // That is why the confirming draw lists cell 1 explicitly.
        draw(grid, grid, 0, 2, 5, 8);
        assertEquals(activity.getString(R.string.pattern_recorded), status.getText().toString());
        // This first click is Continue: it keeps the first pattern and asks for it again.
        confirm.performClick();
        assertEquals(activity.getString(R.string.pattern_need_to_confirm), status.getText().toString());
        draw(grid, grid, 0, 1, 2, 5, 8);
        // After a matching second draw the button is relabelled to the confirm text, and the next
        // click saves.
        assertEquals(activity.getString(R.string.pattern_confirm), confirm.getText().toString());
        confirm.performClick();

        // The stored mark is the literal "pattern", the same value UnlockModeSettingsTest seeds.
        // The cells (0,0), (0,1), (0,2), (1,2), (2,2) passed to checkPattern are indices 0, 1, 2,
        // 5, 8 in draw()'s numbering.
        assertEquals("pattern", prefs.getString("key_password_pattern", null));
        assertEquals("", prefs.getString("key_pin", null));
        assertTrue(PatternHelper.checkPattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1),
                PatternCell.of(0, 2), PatternCell.of(1, 2), PatternCell.of(2, 2))));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** a different second pattern is refused and saves nothing; the right one may follow. */
    @Test
    public void differentConfirmationIsRefused() {
        UnlockPatternSettings activity = start(record());
        LockPatternView grid = activity.findViewById(R.id.lock_pattern);
        Button confirm = activity.findViewById(R.id.confirm_btn);
        // Four cells, exactly the minimum, so Continue can accept it.
        draw(grid, grid, 0, 1, 2, 5);
        confirm.performClick();
        // A second draw that differs shows the save-confirm message, keeps the button disabled and
        // writes no pattern.
        draw(grid, grid, 0, 3, 6, 7);
        assertEquals(activity.getString(R.string.pattern_save_confirm),
                ((TextView) activity.findViewById(R.id.pattern_text)).getText().toString());
        assertFalse(confirm.isEnabled());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("key_password_pattern", null));

        // Redrawing the first pattern re-enables the button, so a refusal keeps the first pattern
        // rather than restarting the recording.
        draw(grid, grid, 0, 1, 2, 5);
        assertTrue(confirm.isEnabled());
    }

    /** a wrong pattern stays for 2 s, then is cleared; the saved one opens UnlockModeSettings. */
    @Test
    public void checksSavedPattern() {
        new PatternHelper(RuntimeEnvironment.getApplication());
        // In draw()'s row·3 + column numbering, the saved pattern is cells 0, 4, 8, 7.
        PatternHelper.saveLockPattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 1), PatternCell.of(2, 2), PatternCell.of(2, 1)));
        // With no "requestCode" extra the screen checks instead of recording, and its confirm
        // button is INVISIBLE.
        UnlockPatternSettings activity = start(new Intent(RuntimeEnvironment.getApplication(), UnlockPatternSettings.class));
        LockPatternView grid = activity.findViewById(R.id.lock_pattern);
        TextView status = activity.findViewById(R.id.pattern_text);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirm_btn).getVisibility());

        // 0, 4, 8, 5 differs from the saved 0, 4, 8, 7 only in its last cell.
        draw(grid, grid, 0, 4, 8, 5);
        assertEquals(activity.getString(R.string.pattern_save_confirm), status.getText().toString());
        // Idling 1900 ms and then 100 more brackets the 2-second clear: at 1.9 s the path is still
        // drawn, at 2.0 s it is gone, and nothing has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(showsPattern(grid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(showsPattern(grid));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A two-cell draw gets the too-short message rather than the wrong-pattern one.
        draw(grid, grid, 0, 1);
        assertEquals(activity.getString(R.string.pattern_incorrect_too_short, 4), status.getText().toString());

        // The matching pattern opens UnlockModeSettings and finishes this screen.
        draw(grid, grid, 0, 4, 8, 7);
        assertEquals(UnlockModeSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
