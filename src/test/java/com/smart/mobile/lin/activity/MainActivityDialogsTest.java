/*
 * Robolectric tests of the settings screen's dialogs and outside links: choice dialogs storing the
 * picked row, the gallery wallpaper flow through pick and crop, store intents, and the rate prompt
 * on back. Each test builds MainActivity through start(), clicks preferences by key, then checks
 * stored prefs, the latest dialog or toast, or the intents the activity shadow recorded.
 */
package com.smart.mobile.lin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {

    /** The media store as seen by a picked content uri: one row whose data column is the photo's file. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri and projection: every query returns the same single row, so a resolver
         * that reads the first row's data column gets the photo path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/picked.jpg"});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** The settings screen with camera and overlay permissions granted, so it opens no prompt of its own. */
    private static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // setup() runs the activity through create, start and resume in one call, so the
        // permissions have to be in place before it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(MainActivity activity, String key) {
        // Calls the activity's click handler directly with the preference screen as parent, not by
        // tapping a list row, then idles the looper so a posted dialog or intent exists before the
        // caller looks.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the dialog the last click showed. */
    private static void pickRow(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With view null, position row and id row, the list's item click listener fires as a tap
        // on that row would.
        dialog.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the lock screen window, shown as the preview shows it, hides the status bar. */
    private static boolean lockScreenIsFullScreen() {
        // Each call starts a fresh service with the preview extra, so the result reflects the
        // preferences at the time of the call; the content view's parent is the window view whose
        // layout params carry the flags.
        View window = (View) LockScreens.showPreview().getLockHelper().getContentView().getParent();
        return (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** pin shape, status bar and unlock animation rows are stored; app wallpaper opens Wallpaper. */
    @Test
    public void choiceDialogsStoreTheRow() {
        MainActivity activity = start();
        click(activity, "pin_shape");
        pickRow(5);
        // Row 5 is stored as the index itself, and the toast pairs its text with the shape image
        // of the same index, normal_5.
        assertEquals(5, PrefsHelper.getInt(context, "key_pin_shape", -1));
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("You select", ((TextView) toast.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.normal_5, shadowOf(((ImageView) toast.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // Checked before and after row 1 of the status bar dialog: a preview starts without the
        // fullscreen flag, and once key_status_bar_settings is 1 a new preview has it.
        assertFalse(lockScreenIsFullScreen());
        click(activity, "status_bar");
        pickRow(1);
        assertEquals(1, PrefsHelper.getInt(context, "key_status_bar_settings", -1));
        assertTrue(lockScreenIsFullScreen());

        click(activity, "unlock_anim");
        pickRow(4);
        assertEquals(4, PrefsHelper.getInt(context, "key_unlock_anim", -1));

        click(activity, "wallpaper");
        pickRow(0);
        assertEquals(Wallpaper.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** gallery row, pick, system crop into app storage, key_gallery; loadWallpaper shows it, else key_wallpaper. */
    @Test
    public void galleryWallpaperIsPickedCroppedAndLoaded() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, "wallpaper");
        pickRow(1);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The returned content uri is resolved through Media to /sdcard/DCIM/picked.jpg, which
        // must then appear as a file uri in the crop request.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/picked.jpg")), crop.intent.getData());
        String output = AppUtils.getAppFilePath(activity, AppUtils.getGalleryFileName());
        assertEquals(Uri.fromFile(new File(output)), crop.intent.getParcelableExtra("output"));

        // Writes what a crop app would: an 8x8 green PNG at the output path before the crop result
        // arrives, so the pixel at (4, 4) is green only if loadWallpaper reads that file.
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(output, PrefsHelper.getString(context, "key_gallery", ""));
        assertEquals(Color.GREEN, AppUtils.loadWallpaper(context).getPixel(4, 4));

        // With key_gallery emptied, loadWallpaper falls back to the built-in wallpaper chosen by
        // key_wallpaper; index 2 is compared with the bg2 drawable at pixel (90, 160).
        PrefsHelper.putString(context, "key_gallery", "");
        PrefsHelper.putInt(context, "key_wallpaper", 2);
        Bitmap background = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.bg2));
        assertEquals(background.getPixel(90, 160), AppUtils.loadWallpaper(context).getPixel(90, 160));
    }

    /** rate (sets key_start_rate), share chooser, developer apps and recommended go to the store. */
    @Test
    public void storeLinks() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, "rate_this");
        // Rating also records key_start_rate, the flag the back test relies on.
        assertEquals("market://details?id=" + context.getPackageName(), shadow.getNextStartedActivity().getDataString());
        assertTrue(PrefsHelper.getBoolean(context, "key_start_rate", false));

        click(activity, "share_to");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(context.getPackageName()));

        click(activity, "more_developer_app");
        // The query is "pub:" plus the developer name, percent-encoded by Uri.encode, so the colon
        // and the space appear as %3A and %20.
        assertEquals("market://search?q=pub%3ASmart%20Mobile", shadow.getNextStartedActivity().getDataString());
        click(activity, "key_recommend");
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("market://search?q="));
    }

    private static AlertDialog backDialog(MainActivity activity) {
        // Returns the latest dialog whether or not this press made a new one, which lets the
        // caller detect a back press that showed none.
        activity.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back asks for a rating until key_start_rate is set; every button closes the screen. */
    @Test
    public void backShowsTheRateDialogUntilRated() {
        // All four activities share one preferences store, so the order matters: negative leaves
        // key_start_rate false, neutral sets it, the third back finishes with no dialog, and after
        // clearing the flag positive opens the store and sets it again.
        MainActivity cancelled = start();
        press(backDialog(cancelled), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertFalse(PrefsHelper.getBoolean(context, "key_start_rate", false));

        MainActivity never = start();
        press(backDialog(never), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(never.isFinishing());
        assertTrue(PrefsHelper.getBoolean(context, "key_start_rate", false));

        MainActivity rated = start();
        // Taken before back is pressed, so assertSame shows back created no new dialog once
        // key_start_rate is set.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(last, backDialog(rated));
        assertTrue(rated.isFinishing());

        PrefsHelper.putBoolean(context, "key_start_rate", false);
        MainActivity ok = start();
        press(backDialog(ok), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.isFinishing());
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(ok).getNextStartedActivity().getDataString());
        assertTrue(PrefsHelper.getBoolean(context, "key_start_rate", false));
    }
}
