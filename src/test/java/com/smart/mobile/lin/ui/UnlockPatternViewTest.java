/*
 * Robolectric tests for the unlock page of the preview with pattern mode on, covering a stored
 * pattern, a stored PIN and a pending quick action. Setup saves a pattern through PatternHelper,
 * sets key_password_pattern to pattern and keeps the service, the unlock page and its pattern grid
 * in fields for each test. Strokes are drawn with the shared draw helper from
 * UnlockPatternSettingsTest, whose cell numbers match the saved cells read as row times three plus
 * column, so 0, 1, 2, 5 is (0,0), (0,1), (0,2), (1,2). Each test checks whether the lock helper is
 * still showing, or has stopped after the 200 ms unlock delay.
 */
package com.smart.mobile.lin.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.pattern.LockPatternView;
import com.smart.mobile.lin.pattern.LockPatternView.PatternCell;
import com.smart.mobile.lin.pattern.PatternHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;

import static com.smart.mobile.lin.activity.UnlockPatternSettingsTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set again before each test by showLockScreenWithPattern, so tests share no view or service
     * state.
     */
    private KeyguardManagerService service;
    private UnlockPatternView lockPage;
    private LockPatternView grid;

    /** A pattern saved as UnlockPatternSettings saves it on Confirm, then the lock screen shown. */
    @Before
    public void showLockScreenWithPattern() {
        new PatternHelper(app);
        PatternHelper.saveLockPattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 2)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_password_pattern", "pattern").commit();
        service = LockScreens.showPreview();
        lockPage = LockScreens.rootView(service).findViewById(R.id.password);
        grid = lockPage.findViewById(R.id.pattern_view);
    }

    /** quick calculator waits for the pattern; the right one unlocks after 200 ms and opens it. */
    @Test
    public void rightPatternUnlocksAndRunsPendingCalculator() {
        ComponentName calculator = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Only an activity and its launcher filter are registered, which is what the calculator
        // button must resolve.
        packages.addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(calculator, launcher);

        LockScreens.rootView(service).findViewById(R.id.quick_calculator).performClick();
        // idle and the loop below discard anything started so far, so the check at the end sees
        // only the launch that follows the unlock.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        draw(lockPage, grid, 0, 1, 2, 5);
        // At 199 ms the lock is still showing; the next 1 ms reaches the 200 ms unlock, which
        // hides the lock and starts the calculator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(service.getLockHelper().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(service.getLockHelper().isShowing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.calculator", started.getComponent().getPackageName());
    }

    /** the PIN row takes four digits; a wrong PIN shakes and clears the dots, the stored one unlocks after 200 ms. */
    @Test
    public void pinRowUnlocksWithTheStoredPinOnly() {
        // The PIN is stored after the preview is shown, so the page must compare against the
        // preference as it stands when the digits are entered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pin", "1234").commit();
        ImageView lastDot = lockPage.findViewById(R.id.pin_4);
        for (int key : new int[] {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn5})
            lockPage.findViewById(key).performClick();
        // Right after the fourth, wrong digit the last dot shows pin_press; within one second the
        // dots are cleared back to pin_normal and the lock stays.
        assertEquals(R.drawable.pin_press, shadowOf(lastDot.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.getLockHelper().isShowing());
        assertEquals(R.drawable.pin_normal, shadowOf(lastDot.getDrawable()).getCreatedFromResId());

        for (int key : new int[] {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4})
            lockPage.findViewById(key).performClick();
        // The stored PIN 1234 unlocks once the 200 ms delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(service.getLockHelper().isShowing());
    }

    /** a wrong pattern shows the try text and keeps the lock; the next stroke hides the text. */
    @Test
    public void wrongPatternShowsTryText() {
        View tryText = lockPage.findViewById(R.id.pattern_try_text);
        assertEquals(View.INVISIBLE, tryText.getVisibility());
        // Cell 4 is (1,1) rather than the saved (1,2), so this stroke is wrong and must show the
        // try text at once.
        draw(lockPage, grid, 0, 1, 2, 4);
        assertEquals(View.VISIBLE, tryText.getVisibility());
        // Even after three seconds of delayed work the wrong stroke has not unlocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(service.getLockHelper().isShowing());

        // The right stroke must hide the try text at once and unlock after 200 ms.
        draw(lockPage, grid, 0, 1, 2, 5);
        assertEquals(View.INVISIBLE, tryText.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(service.getLockHelper().isShowing());
    }
}
