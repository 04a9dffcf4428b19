/*
 * Robolectric tests of the wallpaper pager's OK button in its two modes. Normally OK saves the
 * current page to "key_wallpaper", empties "key_gallery" and opens MainActivity. When started with
 * the boolean extra "extra_wallpaper", it returns the page index as a result and writes no
 * preferences. Both tests move the ViewPager with setCurrentItem rather than by swiping.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** 12 pages opening on the saved one; OK stores the page, clears the gallery image, goes home. */
    @Test
    public void okSavesThePageAndOpensSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeding page 7 shows the pager opens on the stored index instead of 0.
        PrefsHelper.putInt(context, "key_wallpaper", 7);
        // The gallery path lets the test show that OK overwrites it with an empty string.
        PrefsHelper.putString(context, "key_gallery", "/data/gallery.jpg");
        Wallpaper activity = Robolectric.buildActivity(Wallpaper.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.mypager);
        // Pages run from 0 to 11, so both 7 and 3 are valid.
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(7, pager.getCurrentItem());

        pager.setCurrentItem(3);
        activity.findViewById(R.id.ok).performClick();

        assertEquals(3, PrefsHelper.getInt(context, "key_wallpaper", -1));
        assertEquals("", PrefsHelper.getString(context, "key_gallery", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** started with extra_wallpaper, OK hands the page back and leaves the preferences alone. */
    @Test
    public void pickModeReturnsTheIndex() {
        Context context = RuntimeEnvironment.getApplication();
        // The same extra name carries a boolean on the way in and the int page index on the way
        // out.
        Intent intent = new Intent(context, Wallpaper.class).putExtra("extra_wallpaper", true);
        Wallpaper activity = Robolectric.buildActivity(Wallpaper.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.mypager)).setCurrentItem(5);
        activity.findViewById(R.id.ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(5, shadow.getResultIntent().getIntExtra("extra_wallpaper", -1));
        assertTrue(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());
        // -1 is the default, so the key was never written in pick mode. This relies on Robolectric
        // giving each test fresh preferences.
        assertEquals(-1, PrefsHelper.getInt(context, "key_wallpaper", -1));
    }
}
