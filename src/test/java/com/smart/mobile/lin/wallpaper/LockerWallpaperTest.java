/*
 * Robolectric test of how LockerWallpaper's engine draws, using a recording surface holder in
 * place of a real surface so the drawn bitmap and its target rectangle can be inspected. The draw
 * helper creates an engine, plants the recording holder in it by reflection, reports a 180 by 320
 * surface change and returns the recorded bitmap. The test compares that bitmap with a saved
 * gallery image and with built-in backgrounds chosen by key_wallpaper.
 */
package com.smart.mobile.lin.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;
import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LockerWallpaperTest {

    /** A wallpaper surface the size of the built-in backgrounds that keeps what is drawn on it. */
    static final class BitmapSurface extends BaseSurfaceHolder {
        /**
         * The last bitmap passed to drawBitmap and a copy of its destination rectangle; both stay
         * null until the engine draws.
         */
        Bitmap drawn;
        Rect target;
        @Override public Canvas lockCanvas() {
            // Each lock hands out a canvas over a new 180 by 320 bitmap whose drawBitmap only
            // records its arguments, copying dst so that later changes by the caller cannot alter
            // the record.
            return new Canvas(Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888)) {
                @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    drawn = bitmap;
                    target = new Rect(dst);
                }
            };
        }
        /**
         * The remaining callbacks are no-ops or fixed answers, which lets the holder run without a
         * window.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(LockerWallpaper service) throws Exception {
        WallpaperService.Engine engine = service.onCreateEngine();
        BitmapSurface surface = new BitmapSurface();
        // On a device the engine's own holder (getSurfaceHolder) is the one passed in; so here too.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, surface);
        // The surface change at 180 by 320 is what makes the engine draw, and the assert requires
        // the image to fill the whole surface.
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 180, 320);
        assertEquals(new Rect(0, 0, 180, 320), surface.target);
        return surface.drawn;
    }

    private Bitmap background(int resId) {
        // decodeStream on the raw resource is called without options, so no density scaling
        // applies to the expected image.
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with a stride equal to the width, so two arrays are equal
        // only when the pixel counts and every value agree.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** the gallery image, else (file missing, or none stored) the built-in background key_wallpaper. */
    @Test
    public void drawsTheGalleryImageElseTheBuiltInBackground() throws Exception {
        // One service serves all three draws; each draw makes a new engine, which must read the
        // preferences as they stand at that moment.
        LockerWallpaper service = Robolectric.buildService(LockerWallpaper.class).create().get();
        File gallery = new File(context.getFilesDir(), "gallery.jpg");
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            // PNG is lossless and ignores the quality value, so the decoded image stays pure
            // green.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsHelper.putInt(context, "key_wallpaper", 2);
        PrefsHelper.putString(context, "key_gallery", gallery.getPath());
        Bitmap drawn = draw(service);
        // Both corners of the 8 by 8 image must be green in the returned bitmap, which is the
        // image handed to drawBitmap, not the surface.
        assertEquals(Color.GREEN, drawn.getPixel(0, 0));
        assertEquals(Color.GREEN, drawn.getPixel(7, 7));

        assertTrue(gallery.delete());
        // With the file deleted, key_wallpaper 2 must select bg2, matched pixel for pixel.
        assertArrayEquals(pixels(background(R.drawable.bg2)), pixels(draw(service)));

        PrefsHelper.putString(context, "key_gallery", "");
        PrefsHelper.putInt(context, "key_wallpaper", 4);
        // With the gallery path cleared and key_wallpaper set to 4, the engine must draw bg4.
        assertArrayEquals(pixels(background(R.drawable.bg4)), pixels(draw(service)));
    }
}
