package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.smart.mobile.lin.util.AppUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image in the intent data, or with "extra_wallpaper" the built-in background of that
 * index, to the centre of the "extra_width" x "extra_height" ratio and saves it as a JPEG app
 * file named "extra_photo_path" (the gallery file name when absent). Has no UI.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // These give both the target ratio and the exact output size in pixels.
        int width = intent.getIntExtra("extra_width", 0);
        int height = intent.getIntExtra("extra_height", 0);
        // A missing or unmeasured size falls back to the whole screen.
        if (width <= 0 || height <= 0) {
            width = AppUtils.getScreenWidth(this);
            height = AppUtils.getScreenHeight(this);
        }
        String name = intent.getStringExtra("extra_photo_path");
        if (name == null)
            name = AppUtils.getGalleryFileName();
        try {
            // The wallpaper extra takes precedence over the intent data.
            InputStream in = intent.hasExtra("extra_wallpaper")
                    ? getResources().openRawResource(Wallpaper.backgrounds[intent.getIntExtra("extra_wallpaper", 0)])
                    : getContentResolver().openInputStream(intent.getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            // The largest centred rect of the target ratio: full height when the source is wider,
            // full width otherwise.
            int cropWidth = source.getWidth();
            int cropHeight = source.getHeight();
            // The ratios are compared by cross-multiplying in long, so large sizes cannot
            // overflow. A 2000x1000 source with a 1080x1920 target gives cropWidth = 1000 * 1080 /
            // 1920 = 562 and left = 719.
            if ((long) cropWidth * height > (long) cropHeight * width)
                cropWidth = Math.max(1, (int) ((long) cropHeight * width / height));
            else
                cropHeight = Math.max(1, (int) ((long) cropWidth * height / width));
            int left = (source.getWidth() - cropWidth) / 2;
            int top = (source.getHeight() - cropHeight) / 2;
            // The output is exactly width x height. The crop is scaled into it with bitmap
            // filtering.
            Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(cropped).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                    new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            // The source is freed before compressing, so both full bitmaps are not held during the
            // write.
            source.recycle();
            FileOutputStream out = new FileOutputStream(AppUtils.getAppFilePath(this, name));
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            cropped.recycle();
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // The activity finishes on both paths, since it shows nothing.
        finish();
    }
}
