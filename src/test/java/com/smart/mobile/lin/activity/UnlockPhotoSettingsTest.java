package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.cache.BitmapCache;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.ui.ShapeView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PhotoKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockPhotoSettingsTest {

    /** key 3 picks, crops into keypad_photo3.jpg, stores it under KEYS[3] and draws it in the diamond shape (3). */
    @Test
    public void keyPhotoIsPickedCroppedStoredAndDrawnInItsShape() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Shape 3 is stored before the activity is built, so the keys are created with it.
        PrefsHelper.putInt(context, "key_pin_shape", 3);
        UnlockPhotoSettings activity = Robolectric.buildActivity(UnlockPhotoSettings.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShapeView key = activity.findViewById(R.id.pin_btn3);
        key.performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // This Uri is only handed on to the crop intent and never read.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        String output = AppUtils.getAppFilePath(context, "keypad_photo3.jpg");
        // The crop output is named after the key index: key 3 writes keypad_photo3.jpg.
        assertEquals(Uri.fromFile(new File(output)), crop.intent.getParcelableExtra("output"));

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The crop activity never runs here, so the test writes the file it would have left
        // behind.
        try (FileOutputStream out = new FileOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The preference holds the file path, not the image.
        assertEquals(output, PrefsHelper.getString(context, PhotoKeys.KEYS[3], ""));

        // Lets posted main-thread work finish before the key is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // The host computes no pixels of the masked key, so what is drawn is checked by bitmap:
        // the photo built for shape 3 with that shape's mask, then the shape's border, drawn last.
        List<Bitmap> drawn = new ArrayList<>();
        // Only this drawBitmap overload is recorded. Bitmaps drawn through other overloads are not
        // seen.
        key.draw(new Canvas(Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        int last = drawn.size() - 1;
        // The photo is cached under its preference key plus the shape number. assertSame requires
        // that the very cached bitmap was drawn, second to last.
        assertSame(BitmapCache.getInstance().get(PhotoKeys.KEYS[3] + 3), drawn.get(last - 1));
        // The pressed-state bitmap is cached under "key_press" plus the shape number.
        assertNotNull(BitmapCache.getInstance().get("key_press3"));
        assertEquals(Color.WHITE, drawn.get(last).getPixel(64, 28)); // on the diamond's edge, off the circle of shape 0
        // The whole shape fits in the key.
        assertTrue(key.getWidth() >= drawn.get(last).getWidth() && key.getHeight() >= drawn.get(last).getHeight());

        // A key made non-interactive no longer dims while held.
        key.setInteractive(false);
        // When interactive, a DOWN would lower the alpha below 1.
        key.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1f, key.getAlpha(), 0f);

        // "Gallery" in the photo dialog crops the picked content Uri, as the key's own pick does.
        AlertDialog dialog = (AlertDialog) activity.onCreateDialog(1);
        dialog.show();
        shadowOf(dialog).clickOnItem(1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadow.getNextStartedActivityForResult().intent.getData());
    }

    /** navigateTo opens its target at once (no ad); Back of the keypad and unlock-mode screens goes home after 100 ms. */
    @Test
    public void settingsNavigation() {
        PhotoKeypadSettings keypad = Robolectric.buildActivity(PhotoKeypadSettings.class).setup().get();
        keypad.onPreferenceTreeClick(keypad.getPreferenceScreen(), keypad.findPreference("pref_set_photo_keypad"));
        assertEquals(UnlockPhotoSettings.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());

        // This is a raw array, so each element is only known to be a PreferenceActivity class.
        for (Class<? extends PreferenceActivity> screen : new Class[] {PhotoKeypadSettings.class, UnlockModeSettings.class}) {
            PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
            activity.onBackPressed();
            // Back also waits 100 ms before going home on both screens.
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }

        // A screen opened over the keypad screen and closed again leaves the ad's close event with
        // the keypad screen, which then opens its pending target.
        ActivityController<PhotoKeypadSettings> first = Robolectric.buildActivity(PhotoKeypadSettings.class).setup().pause().stop();
        ActivityController<UnlockModeSettings> second = Robolectric.buildActivity(UnlockModeSettings.class).setup().pause();
        // The keypad screen is resumed before the second screen is destroyed. The second screen's
        // teardown must then leave the close listener with the keypad screen.
        first.restart().start().resume();
        second.stop().destroy();
        keypad = first.get();
        keypad.onPreferenceTreeClick(keypad.getPreferenceScreen(), keypad.findPreference("pref_set_photo_keypad"));
        // Discards what the click itself started, so the next read is what closing the ad opened.
        shadowOf(keypad).getNextStartedActivity();
        // Hiding the interstitial fires its close event.
        AppUtils.interstitial.hide();
        assertEquals(UnlockPhotoSettings.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
    }
}
