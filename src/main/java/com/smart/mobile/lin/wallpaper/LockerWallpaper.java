/*
 * Serves a static live wallpaper. When each engine is constructed, it loads one bitmap from an
 * image file whose path is stored in preferences. If that path is empty, the file does not decode,
 * or loading throws, it falls back to a raw resource picked by a stored index into
 * Wallpaper.backgrounds. The bitmap and both rectangles are fields of the service, so every engine
 * shares them and a newer engine replaces the bitmap. Each surface change records the surface
 * size, sets the rectangles and draws the bitmap stretched over the whole surface once; the
 * service recycles the bitmap when it is destroyed.
 */
package com.smart.mobile.lin.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.util.AppUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 动态壁纸
 */
public class LockerWallpaper extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The isRecycled check keeps a repeated destroy from recycling twice, and the null
            // makes the engine's null checks skip drawing instead of touching freed pixels.
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new engine, and its constructor reloads the preference-selected image
     * into the shared bitmap field.
     */
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Shared by all engines; stays null if both the file and the raw resource fail to load.
     */
    private Bitmap wallpaperBitmap; // 壁纸

    private int screenWidth;
    private int screenHeight;

    /**
     * bitmapRect is the source region, always the whole bitmap, and screenRect is the destination,
     * the whole surface, so drawing stretches the image without keeping its aspect ratio.
     */
    private Rect bitmapRect = new Rect();
    private Rect screenRect = new Rect();

    final class WallpaperEngine extends Engine {

        private Paint paint;

        public WallpaperEngine() {
            paint = new Paint();
            // SRC mode writes the bitmap's pixels, alpha included, directly instead of blending
            // them with what the surface held before.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            // 初始化
            InputStream is = null;
            // An empty galleryPath selects the raw resource at index wallpaperId.
            int wallpaperId = PrefsHelper.getInt(LockerWallpaper.this, "key_wallpaper", 0);
            String galleryPath = PrefsHelper.getString(LockerWallpaper.this, "key_gallery", "");
            try {
                if (!"".equals(galleryPath)) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the dimensions into options without allocating
                    // pixels, so the sample size can be chosen before the full decode; with
                    // inSampleSize 2, a 4000×3000 file decodes to 2000×1500.
                    options.inJustDecodeBounds = true;
                    FileInputStream boundsStream = new FileInputStream(galleryPath);
                    BitmapFactory.decodeStream(boundsStream, null, options);
                    int reqWidth = AppUtils.getScreenWidth(LockerWallpaper.this);
                    int reqHeight = AppUtils.getScreenHeight(LockerWallpaper.this);
                    options.inSampleSize = AppUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                    options.inJustDecodeBounds = false;
                    // A second stream is opened because the bounds pass has already consumed the
                    // first one.
                    FileInputStream imageStream = new FileInputStream(galleryPath);
                    Bitmap tmp = BitmapFactory.decodeStream(imageStream, null, options);
                    // Sampling shrinks only by the chosen factor, so a result still wider or
                    // taller than the screen is passed with the screen size to
                    // AppUtils.scaleBitmap; smaller images are left for the draw step to stretch.
                    if (tmp != null && (tmp.getWidth() > reqWidth || tmp.getHeight() > reqHeight)) {
                        tmp = AppUtils.scaleBitmap(tmp, AppUtils.getScreenWidth(LockerWallpaper.this), AppUtils.getScreenHeight(LockerWallpaper.this));
                    }
                    if (tmp != null) {
                        // The bitmap an earlier engine loaded is recycled before this engine's
                        // image takes its place.
                        if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                            wallpaperBitmap.recycle();
                            wallpaperBitmap = null;
                            wallpaperBitmap = tmp;
                            System.gc();
                        } else {
                            wallpaperBitmap = tmp;
                        }
                    } else {
                        // A file that does not decode falls back to the built-in background too.
                        is = getResources().openRawResource(Wallpaper.backgrounds[wallpaperId]);
                        wallpaperBitmap = BitmapFactory.decodeStream(is);
                    }
                    boundsStream.close();
                    imageStream.close();
                } else {
                    is = getResources().openRawResource(Wallpaper.backgrounds[wallpaperId]);
                    wallpaperBitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                // Any failure on the file path, such as a missing file, retries the raw resource;
                // if that retry also throws, the bitmap field keeps its earlier value, possibly
                // null.
                e.printStackTrace();
                try {
                    is = getResources().openRawResource(Wallpaper.backgrounds[wallpaperId]);
                    wallpaperBitmap = BitmapFactory.decodeStream(is);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                // Only the resource stream is closed here; is stays null when the file image
                // decoded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // 计算bitmap尺寸
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                // The source rectangle is ready before the first surface change; it is left
                // untouched when nothing loaded.
                bitmapRect.left = 0;
                bitmapRect.top = 0;
                bitmapRect.right = wallpaperBitmap.getWidth();
                bitmapRect.bottom = wallpaperBitmap.getHeight();
            }
        }

        public final Bundle onCommand(String action, int x, int y,
                                      int z, Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        public final void onDestroy() {
            super.onDestroy();
        }

        public final void onSurfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
            // 计算screen尺寸
            screenWidth = width;
            screenHeight = height;
            // With a null bitmap, getWidth throws here, the exception is printed and screenRect
            // keeps its earlier value; the draw below then skips the bitmap through its own null
            // check.
            try {
                bitmapRect.left = 0;
                bitmapRect.top = 0;
                bitmapRect.right = wallpaperBitmap.getWidth();
                bitmapRect.bottom = wallpaperBitmap.getHeight();
                screenRect.left = 0;
                screenRect.top = 0;
                screenRect.right = screenWidth;
                screenRect.bottom = screenHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 绘制
            SurfaceHolder sh = this.getSurfaceHolder();
            // The surface is drawn once per size change; a 540×1200 bitmap on a 1080×2400 surface
            // covers each 2×2 block of surface pixels with one source pixel.
            Canvas canvas = sh.lockCanvas();
            canvas.save();
            try {
                if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                    canvas.drawBitmap(wallpaperBitmap, bitmapRect, screenRect, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restore();
            sh.unlockCanvasAndPost(canvas);
            super.onSurfaceChanged(holder, format, width, height);
        }

        public final void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }
    }
}
