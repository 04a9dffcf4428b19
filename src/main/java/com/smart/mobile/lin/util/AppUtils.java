/*
 * Static helpers shared across the app for screen size, preference lookups, network state, bitmap
 * decoding and compositing, system UI flags, and package or signing-certificate queries.
 * Preference-backed helpers read through PrefsHelper with string keys. getLockState and
 * isPasswordSet build their answers from those stored values, and isOutsideRegion also writes a
 * sticky flag back. loadWallpaper and loadKeyBitmap call calculateInSampleSize, scaleBitmap and
 * scaleBitmapToWidth. The two scaling helpers recycle their input bitmap whenever they return a
 * new one, so callers must keep only the returned object. loadKeyBitmap stores its results in
 * BitmapCache and uses the static scratchBitmap to detach its canvas before caching.
 */
package com.smart.mobile.lin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.cache.BitmapCache;
import com.smart.mobile.lin.ui.ShapeView;
import com.smart.mobile.lin.wrap.Wrap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {
    /**
     * Hour-and-minute pattern kept in a public, non-final field, so any assignment changes it for
     * every reader.
     */
    public static String timePattern = "kk:mm";
    /**
     * One-pixel bitmap shared by all calls; loadKeyBitmap points its canvas here after drawing so
     * the canvas no longer targets the bitmap it hands out and caches.
     */
    private static Bitmap scratchBitmap = Bitmap.createBitmap(1, 1,
            Config.RGB_565);

    /**
     * A single instance created when the class loads and shared through this public static field.
     */
    public static InterstitialManager interstitial = new InterstitialManager();

    public AppUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        // Reports the height of the default display as the older Display API gives it, in pixels;
        // loadWallpaper uses it as the target height.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Width counterpart of getScreenHeight, used as the target width when decoding and scaling
        // the wallpaper.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static String truncateText(Paint paint, String text, int maxWidth) {
        // Each pass drops the last two characters (the last one when only one is left) and
        // measures again until the text fits within maxWidth.
        for (int width = (int) paint.measureText(text); width > maxWidth; width = (int) paint.measureText(text)) {
            // Math.max keeps the end index at zero or above, so a one-character string becomes
            // empty instead of throwing.
            text = text.subSequence(0, Math.max(0, text.length() - 2)).toString();
        }

        return text;
    }

    public static Typeface getLightTypeface(Context context) {
        // Each call builds a new Typeface from the asset file; nothing here caches it.
        return Typeface.createFromAsset(context.getAssets(), "Helvetica LT 25 Ultra Light.otf");
    }

    public static Typeface getNeueTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-Lt-large-less-greater.otf");
    }

    public static int getTextColor(Context context) {
        // Falls back to white when no text color has been saved.
        return PrefsHelper.getInt(context, "key_text_color", Color.WHITE);
    }

    public static void launchActivity(Activity activity, Class<?> target, boolean finishCurrent) {
        Intent intent = new Intent();
        intent.setClass(activity, target);
        // The new activity is started first; finishing afterwards removes the caller from the back
        // stack only when finishCurrent is true.
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }

    }

    /**
     * Returns the lowercased modulus text from the first signing certificate only, or an empty
     * string if any step throws.
     */
    public static String getAppSignature(Context context) {
        String signature = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            Signature firstSignature = packageInfo.signatures[0];
            byte[] signatureBytes = firstSignature.toByteArray();
            signature = parseSignatureModulus(signatureBytes);
            signature = signature.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    // Extracts the modulus text from the certificate's public key description.
    private static String parseSignatureModulus(byte[] certificateBytes) {
        // Strips whitespace and commas from the key's string form and lowercases it, then takes
        // the text between the modulus label and the public-exponent label; for
        // "modulus=ab12publicexponent=10001" the +8 skips the seven letters of "modulus" plus the
        // "=", giving "ab12".
        String modulus;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream input = new ByteArrayInputStream(certificateBytes);
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(input);
            PublicKey publicKey = certificate.getPublicKey();
            String keyText = publicKey.toString();
            Pattern whitespace = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = whitespace.matcher(keyText);
            keyText = matcher.replaceAll("");
            keyText = keyText.replace(",", "");
            keyText = keyText.toLowerCase();
            int modulusIndex = keyText.indexOf("modulus");
            int exponentIndex = keyText.indexOf("publicexponent");
            modulus = keyText.substring(modulusIndex + 8, exponentIndex);
            return modulus;
        } catch (CertificateException e) {
            e.printStackTrace();
            modulus = "";
            return modulus;
        }
    }

    /**
     * Counts a network that is still connecting as online, checking Wi-Fi first and then mobile;
     * either network type may be reported as null and is then skipped.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null) {
            State wifiState = wifiInfo.getState();
            if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
                return true;
            }
        }

        if (mobileInfo != null) {
            State mobileState = mobileInfo.getState();
            if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isOnline, this requires Wi-Fi to be fully CONNECTED and ignores mobile data.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            State wifiState = wifiInfo.getState();
            if (wifiState == State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        try {
            // Filtering is off here, unlike scaleBitmapToWidth, so scaling is faster but coarser.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // When a new bitmap is created the input is recycled and must not be used again; if
            // the size already matches, the same object comes back and nothing is recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
                System.gc();
                return scaled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On an exception the original, unrecycled bitmap is returned.
        return bitmap;
    }

    public static boolean use24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatDateTime(Calendar calendar, Context context) {
        String formatted = "";

        try {
            String weekdayPart = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
            String datePart = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            // The weekday and date parts are joined with a comma and no space. Returns an empty
            // string if formatting throws.
            formatted = weekdayPart + "," + datePart;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatted;
    }

    /**
     * Picks a power-of-two decode sample size; e.g. a 4000x3000 image with a 1000x700 request
     * gives halves 2000 and 1500, which pass at 1 and fail at 2 because 1000 is not above 1000, so
     * 2 is returned.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Images already within the requested size in both dimensions keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles the sample size while both halved dimensions still exceed the requested size.
            while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth) {
                sampleSize <<= 1;
            }
        }

        return sampleSize;
    }

    public static String getGalleryFileName() {
        return "gallery.jpg";
    }

    public static String getKeypadPhotoFileName(String suffix) {
        // For example, suffix "3" gives "keypad_photo3.jpg".
        return "keypad_photo" + suffix + ".jpg";
    }

    /**
     * Aspect and output extras both take width and height, so the crop ratio always matches the
     * output size; 300 by 200 asks for a 3:2 crop written at 300x200 to the given Uri.
     */
    public static void putCropExtras(Intent intent, Uri output, int width, int height) {
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("output", output);
    }

    public static String getAppFilePath(Context context, String fileName) {
        // Prefers the app's external files directory and falls back to internal storage when it is
        // unavailable.
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }

        // Only the directory is created; the returned path may point to a file that does not exist
        // yet.
        directory.mkdirs();
        File file = new File(directory, fileName);
        return file.getAbsolutePath();
    }

    public static int getLockState(Context context) {
        // Returns 1 when either a PIN or a pattern is saved and 0 when both are empty;
        // isPasswordSet turns this into a boolean.
        return !"".equals(PrefsHelper.getString(context, "key_pin", "")) || !"".equals(PrefsHelper.getString(context, "key_password_pattern", "")) ? 1 : 0;
    }

    /**
     * A non-empty gallery path takes priority over the stored built-in wallpaper index; any
     * exception results in null.
     */
    public static Bitmap loadWallpaper(Context context) {
        Bitmap wallpaper = null;
        int wallpaperIndex = PrefsHelper.getInt(context, "key_wallpaper", 0);
        String galleryPath = PrefsHelper.getString(context, "key_gallery", "");
        InputStream rawStream = null;
        try {
            if (!"".equals(galleryPath)) {
                // First pass reads only the bounds to pick a sample size.
                Options options = new Options();
                options.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(galleryPath);
                BitmapFactory.decodeStream(boundsStream, null, options);
                int screenWidth = getScreenWidth(context);
                int screenHeight = getScreenHeight(context);
                // The sample size only shrinks by powers of two, so the decoded image can still be
                // larger than the screen; the check below then scales it to exactly screen width
                // by screen height, which may change its aspect ratio.
                int sampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                // A second stream is opened because the bounds pass has already read the first
                // one.
                FileInputStream imageStream = new FileInputStream(galleryPath);
                Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, options);
                Bitmap result;
                if (decoded != null && (decoded.getWidth() > screenWidth || decoded.getHeight() > screenHeight)) {
                    result = scaleBitmap(decoded, getScreenWidth(context), getScreenHeight(context));
                } else {
                    result = decoded;
                }

                boundsStream.close();
                imageStream.close();
                wallpaper = result;
            } else {
                Resources resources = context.getResources();
                // The saved index selects a raw resource from Wallpaper.backgrounds; the default
                // of 0 picks its first entry.
                int resId = Wallpaper.backgrounds[wallpaperIndex];
                rawStream = resources.openRawResource(resId);
                wallpaper = BitmapFactory.decodeStream(rawStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rawStream != null) {
                try {
                    rawStream.close();
                } catch (Exception ignored) {
                }
            }

        }

        return wallpaper;
    }

    public static Bitmap blurBitmap(Bitmap source, Context context) {
        Config config = Config.ARGB_8888;
        // The output matches the source size and uses ARGB_8888 so that it fits the four-channel
        // U8_4 element of the blur script.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        RenderScript renderScript = RenderScript.create(context);

        Element element = Element.U8_4(renderScript);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, element);
        Allocation input = Allocation.createFromBitmap(renderScript, source);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
        float radius = 25.0F;
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(outputAllocation);
        outputAllocation.copyTo(output);
        // The RenderScript context is destroyed only after the result has been copied into the
        // output bitmap.
        renderScript.destroy();
        return output;
    }

    @SuppressLint("NewApi")
    public static void hideSystemUi(View view) {
        // Below KitKat nothing is changed.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                // From Android O the layout-stable, layout-fullscreen and fullscreen flags are
                // added as well; before that only the navigation bar is hidden with sticky
                // immersive mode.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

    }

    public static int getOverlayWindowType() {
        // Android O and newer get the application overlay window type; older releases get the
        // system error type.
        return VERSION.SDK_INT >= VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    public static int getAboveIceValue(Context context, Wrap wrap) {
        // Delegates entirely to the Wrap instance passed in.
        return wrap.getAboveIceFull(context);
    }

    /**
     * Asked only on API 18 to 25; no setting turns the notification off, so it is always shown.
     */
    public static boolean shouldShowNotification(Context context) {
        return true;
    }

    public static boolean isPhotoKeypadEnabled(Context context) {
        // Defaults to true when the setting has never been stored.
        return PrefsHelper.getBoolean(context, "enable_photo_keypad", true);
    }

    public static boolean isPhotoNumberShown(Context context) {
        // Also defaults to true when unset.
        return PrefsHelper.getBoolean(context, "show_photo_number", true);
    }

    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int width, int height) {
        try {
            // A null bitmap is returned as is, and scaling happens only when the width differs,
            // even if only the height is wrong; filtering is on for smoother results.
            if (bitmap != null && bitmap.getWidth() != width) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static boolean isPasswordSet(Context context) {
        return getLockState(context) != 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName != null && !packageName.equals("")) {
            try {
                // Any exception, including a package that cannot be found, leaves the result
                // false; a null or empty name is never looked up.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Builds the bitmap for one keypad key by clipping the saved photo to a key shape. Returns
     * null when no photo path is stored for the key or when loading fails.
     */
    public static Bitmap loadKeyBitmap(Context context, int keyIndex, boolean forceReload, int shapeIndex, int width, int height) {
        try {
            String prefKey = PhotoKeys.KEYS[keyIndex];
            String photoPath = PrefsHelper.getString(context, prefKey, "");
            if (!"".equals(photoPath)) {
                // The cache key joins the key's preference name and the shape index, so each photo
                // is cached once per shape.
                String cacheKey = PhotoKeys.KEYS[keyIndex] + shapeIndex;
                Bitmap keyBitmap = BitmapCache.getInstance().get(cacheKey);
                // A cached bitmap is reused unless a reload is forced or the cached copy has been
                // recycled.
                if (forceReload || keyBitmap == null || keyBitmap.isRecycled()) {
                    Options options = new Options();
                    FileInputStream photoStream = new FileInputStream(photoPath);
                    Bitmap photo = BitmapFactory.decodeStream(photoStream, null, options);
                    photoStream.close();
                    String maskKey = "key_press" + shapeIndex;
                    // The mask comes from the second column of the shape's resource row and is
                    // cached separately under its own key.
                    Bitmap mask = BitmapCache.getInstance().getMaskBitmap(maskKey, context, width, height, ShapeView.shapeResources[shapeIndex][1]);
                    Bitmap scaledPhoto = scaleBitmapToWidth(photo, width, height);
                    keyBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    Canvas canvas = new Canvas(keyBitmap);
                    Paint paint = new Paint();

                    // The photo is clipped to the key shape by drawing the mask with DST_IN.
                    float left = 0.0F;
                    float top = 0.0F;
                    paint.setColor(Color.WHITE);
                    Xfermode xfermode = new PorterDuffXfermode(Mode.DST_IN);
                    paint.setXfermode(xfermode);
                    // The photo is drawn without a paint first; the mask drawn over it then keeps
                    // the photo only where the mask is opaque.
                    canvas.drawBitmap(scaledPhoto, left, top, null);
                    canvas.drawBitmap(mask, left, top, paint);
                    paint.setXfermode(null);
                    canvas.setBitmap(scratchBitmap);
                    BitmapCache.getInstance().put(cacheKey, keyBitmap);
                    return keyBitmap;
                }

                return keyBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Once the SIM operator does not match the expected prefix, the result is stored and kept.
    public static boolean isOutsideRegion(Context context) {
        // A stored true short-circuits every later call, so the SIM is checked again only while
        // the flag is still false.
        if (PrefsHelper.getBoolean(context, "key_settings_out", false)) {
            return true;
        } else {
            String simOperator;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                simOperator = telephonyManager.getSimOperator();
                if (simOperator != null) {
                    Wrap wrap = new Wrap();
                    String operatorPrefix = wrap.getCheck(context);
                    // An empty operator string and an operator that starts with the prefix from
                    // Wrap both count as inside the region.
                    if (simOperator.startsWith(operatorPrefix) || "".equals(simOperator)) {
                        return false;
                    }
                } else {
                    // No operator reported (no SIM on some devices) is not flagged either.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading the operator returns false without storing anything, so
                // the check runs again on the next call.
                return false;
            }

            PrefsHelper.putBoolean(context, "key_settings_out", true);
            return true;
        }
    }
    /**
     * Ten display names, so valid indexes run from 0 to 9.
     */
    public static final String[] animationNames = new String[]{"animation 01", "animation 02", "animation 03", "animation 04", "animation 05", "animation 06", "animation 07", "animation 08", "animation 09", "animation 10"};
}
