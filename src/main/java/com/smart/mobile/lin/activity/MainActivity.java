/*
 * Drives the app's main preference screen. On creation it starts the lock service. Preference
 * clicks are routed by title: titles in the titles list go straight to openTarget, and other
 * titles go to navigateTo. Numbered dialogs write the user's choices into shared preferences
 * through PrefsHelper. Setting a gallery wallpaper takes two activity results: openTarget starts
 * an image picker, onActivityResult turns the picked image into a crop request, and the crop
 * result stores the path built from tempImagePath under key_gallery. tempImagePath is the state
 * shared by those steps, and a preference listener keeps the security summary current.
 */
package com.smart.mobile.lin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.SimpleAdapter;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.notification.NotificationAccess;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.toast.ImageToast;
import com.smart.mobile.lin.ui.ShapeView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.FilePathResolver;
import com.smart.mobile.lin.util.InterstitialManager;
import com.smart.mobile.lin.util.MarketUtils;
import com.smart.mobile.lin.util.PhotoKeys;
import com.smart.mobile.lin.wrap.Wrap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main settings activity.
 */
public class MainActivity extends BaseSettingActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Dialog ids that are passed to showDialog and matched in onCreateDialog, so each must differ
	 * from the others.
	 */
	private static final int DIALOG_WALLPAPER_SETTINGS = 1;
	private static final int DIALOG_RATE = 2;
	private static final int DIALOG_STATUS_BAR_SETTINGS = 3;
	private static final int DIALOG_PATTERN_PIN_SHAPE_SETTINGS = 4;
	private static final int DIALOG_UNLOCK_ANIMATION = 5;
	private static final int DIALOG_OVERLAY_PERM = 6;

	// /////////////////////////////////////////////////////////////////
	// for request code
	private static final int RQ_WALLPAPER_FROM_GALLERY = 4;
	/**
	 * Together with RQ_WALLPAPER_FROM_GALLERY, these codes reach the inner switch of
	 * onActivityResult only through its default branch, because the outer switch already claims
	 * the literal codes 1, 2 and 3; keeping them above 3 keeps them out of those cases.
	 */
	private static final int RQ_PICK_IMAGE_KITKAT = 5;
	private static final int RQ_PICK_IMAGE_NOUGAT = 6;
	private static final int RQ_CROP_IMAGE = 7;
	// /////////////////////////////////////////////////////////////////
	private InterstitialManager settingsHelper;
	/**
	 * Read once in onCreate from AppUtils.isOutsideRegion. For request code 1 in onActivityResult
	 * it decides whether the system crop activity is tried before falling back to CropActivity.
	 */
	private boolean lockEnabled;
	/**
	 * Name of the file that receives the cropped wallpaper. It is created lazily with
	 * AppUtils.getGalleryFileName and resolved with AppUtils.getAppFilePath when a crop result is
	 * saved to key_gallery.
	 */
	private String tempImagePath;
	/**
	 * Set when a preview was asked for without overlay permission. onResume clears it and starts
	 * the preview only if the permission has since been granted.
	 */
	private boolean pendingOverlayPreview = false;
	/**
	 * Index into R.array.security_mode for the security summary, read from AppUtils.getLockState
	 * in onCreate and again whenever key_password_pattern changes.
	 */
	private int securityMode = 0;

	/**
	 * String resources whose resolved text fillTitles copies into titles. A clicked non-checkbox
	 * preference whose title matches one of them is sent to openTarget instead of navigateTo.
	 */
	private final Integer[] titleResIds = new Integer[] { R.string.top_app, R.string.more_free_app, R.string.pref_text_color, R.string.pref_your_text, R.string.wallpaper };
	private List<String> titles = new ArrayList<>();
	/**
	 * Names shown by the unlock animation dialog when AppUtils.isOutsideRegion is false; the array
	 * length sets the number of choices, and key_unlock_anim stores the chosen index.
	 */
	private final String animationNames[] = { "animation 01", "animation 02", "animation 03", "animation 04", "animation 05", "animation 06" };
	/**
	 * Compared with checkbox titles in onPreferenceTreeClick; only a checkbox whose title equals
	 * this string sends cmd_start or cmd_stop to the lock service.
	 */
	private String blankTitle = "";

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Stays null for an id that matches no case below.
		Dialog dlg = null;
		switch (id)
		{
		case DIALOG_STATUS_BAR_SETTINGS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.status_bar_setting);
			// The checked item is the stored index, or 0 if none is stored; picking an item
			// dismisses the dialog and saves its index under key_status_bar_settings.
			dlg = builder.setSingleChoiceItems(R.array.status_bar_array, PrefsHelper.getInt(this, "key_status_bar_settings", 0), new AlertDialog.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					PrefsHelper.putInt(MainActivity.this, "key_status_bar_settings", which);

				}
			}).create();
			break;
		case DIALOG_WALLPAPER_SETTINGS:
			// Item 0 opens the app's wallpaper list and item 1 the gallery picker, each by passing
			// its title to navigateTo. The choice is not stored, so item 0 is checked every time
			// the dialog opens.
			dlg = new AlertDialog.Builder(this).setTitle(R.string.wallpaper).setSingleChoiceItems(new String[] { this.getString(R.string.app_wallpaper), this.getString(R.string.gallery) }, 0, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					dialog.dismiss();
					if (which == 0)
					{
						navigateTo(getString(R.string.app_wallpaper));
					}
					else
					{
						navigateTo(getString(R.string.gallery));
					}
				}
			}).create();
			break;
		// Shown from onBackPressed while key_start_rate is false. OK and Never both set that key,
		// so later Back presses just finish; Cancel finishes without setting it, so the dialog
		// comes back on the next Back.
		case DIALOG_RATE:
			dlg = new AlertDialog.Builder(this).setTitle(R.string.rate).setMessage(R.string.msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					PrefsHelper.putBoolean(MainActivity.this, "key_start_rate", true);
					MarketUtils.rate(MainActivity.this);
					finish();
				}
			}).setNeutralButton(R.string.never, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					PrefsHelper.putBoolean(MainActivity.this, "key_start_rate", true);
					finish();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					finish();
				}
			}).create();
			break;
		case DIALOG_PATTERN_PIN_SHAPE_SETTINGS:
			AlertDialog.Builder builder_p = new AlertDialog.Builder(this);
			builder_p.setTitle("Pin shape");
			List<Map<String, Object>> listItems = new ArrayList<>();
			// The image source depends on the platform level. The click handler below must read
			// from the same array so that which indexes the image the user saw, and key_pin_shape
			// stores that index.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				for (int i = 0; i < PhotoKeys.shapeImages.length; i++)
				{
					Map<String, Object> map = new HashMap<>();
					map.put("image", PhotoKeys.shapeImages[i]);
					listItems.add(map);
				}
			}
			else
			{
				for (int i = 0; i < ShapeView.shapeResources.length; i++)
				{
					Map<String, Object> map = new HashMap<>();
					map.put("image", ShapeView.shapeResources[i][0]);
					listItems.add(map);
				}
			}
			final SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.pin_shape, new String[] { "image" }, new int[] { R.id.gallery });
			dlg = builder_p.setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ImageToast.show(MainActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? PhotoKeys.shapeImages[which] : ShapeView.shapeResources[which][0], "You select");
					PrefsHelper.putInt(MainActivity.this, "key_pin_shape", which);
				}
			}).create();
			break;
		case DIALOG_UNLOCK_ANIMATION:
			AlertDialog.Builder anim_builder = new AlertDialog.Builder(this).setTitle(R.string.pref_unlock_anim);
			// The names come from AppUtils when isOutsideRegion is true and from the local array
			// otherwise; in both cases the choice is stored under the same key.
			String[] anim_names = (AppUtils.isOutsideRegion(this)) ? AppUtils.animationNames : animationNames;
			dlg = anim_builder.setSingleChoiceItems(anim_names, PrefsHelper.getInt(this, "key_unlock_anim", 0), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					PrefsHelper.putInt(MainActivity.this, "key_unlock_anim", which);
				}

			}).create();
			break;
		case DIALOG_OVERLAY_PERM:
			// The only button, Allow, opens the system screen for overlay permission.
			dlg = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_per).setMessage(R.string.dlg_msg_per).setPositiveButton(R.string.dlg_allow_per, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					requestOverlayPermission();
				}
			}).create();
			break;
		}
		return dlg;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are dropped, including any result for request code 0 from
		// requestOverlayPermission.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode)
		{
		// Code 1 handles a picked image. When lockEnabled is true and a crop activity resolves,
		// the picked file goes to the system crop with code 3; otherwise it goes to CropActivity
		// with code 2. For example, with lockEnabled false the flow goes straight to CropActivity.
		case 1:
			if (data == null)
				return;
			boolean isEnabled = this.lockEnabled;
			if (isEnabled)
			{
				// key_crop_photo records an earlier successful lookup, so the package query only
				// runs until a crop activity has been found once.
				isEnabled = PrefsHelper.getBoolean(this, "key_crop_photo", false);
				if (!isEnabled)
				{
					// remember that a system crop activity is available
					Intent cropIntent = new Intent("com.android.camera.action.CROP");
					cropIntent.setType("image/*");
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
					if (list != null && list.size() > 0)
					{
						isEnabled = true;
						PrefsHelper.putBoolean(this, "key_crop_photo", isEnabled);
					}
				}
				if (isEnabled)
				{
					String filePath = FilePathResolver.getPath(this, data.getData());
					if (filePath != null)
					{
						if (tempImagePath == null)
							tempImagePath = AppUtils.getGalleryFileName();
						Intent cropIntent = createCropIntent(filePath, tempImagePath);
						startActivityForResult(cropIntent, 3);
					}
					// Breaks even when filePath is null, so an image that can't be resolved to a
					// path is dropped instead of going to CropActivity.
					break;
				}
			}
			Intent intent = new Intent(this, CropActivity.class);
			intent.setData(data.getData());
			startActivityForResult(intent, 2);
			break;
		case 3:
		// Both crop routes end here by saving the full path for tempImagePath under key_gallery;
		// any exception is only logged.
		case 2:
			try
			{
				PrefsHelper.putString(this, "key_gallery", AppUtils.getAppFilePath(this, tempImagePath));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		default:
			if (resultCode != RESULT_OK || data == null)
				return;
			String imagePath = null;
			Uri uri = null;
			switch (requestCode)
			{
			// Fallback for the ACTION_GET_CONTENT picker: the picked Uri is resolved to a file
			// path and cropped into tempImagePath, and a null path ends the flow without a
			// message.
			case RQ_WALLPAPER_FROM_GALLERY:
				imagePath = FilePathResolver.getPath(this, data.getData());
				if (imagePath != null)
				{
					if (tempImagePath == null)
						tempImagePath = AppUtils.getGalleryFileName();
					try
					{
						Intent cropIntent = createCropIntent(imagePath, tempImagePath);
						startActivityForResult(cropIntent, RQ_CROP_IMAGE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			// Below Nougat, the picked content Uri is passed to the crop activity unchanged, with
			// the output set to a file Uri for tempImagePath and crop extras sized to the screen.
			case RQ_PICK_IMAGE_KITKAT:
				if (data.getData() == null)
					return;
				if (tempImagePath == null)
					tempImagePath = AppUtils.getGalleryFileName();
				try
				{
					uri = data.getData();
					imagePath = AppUtils.getAppFilePath(this, tempImagePath);
					File originalFile = new File(imagePath);
					Uri outputUri = Uri.fromFile(originalFile);
					Intent intent1 = new Intent("com.android.camera.action.CROP");
					intent1.setDataAndType(uri, "image/*");
					AppUtils.putCropExtras(intent1, outputUri, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
					startActivityForResult(intent1, RQ_CROP_IMAGE);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			// From Nougat on, the Uri is first resolved to a file path through the media DATA
			// column, and createCropIntent then builds file Uris for both input and output.
			case RQ_PICK_IMAGE_NOUGAT:
				if (data.getData() == null)
					return;
				if (tempImagePath == null)
					tempImagePath = AppUtils.getGalleryFileName();
				try
				{
					uri = data.getData();
					String[] filePathColumn = { MediaStore.MediaColumns.DATA };
					// loadInBackground runs synchronously on this thread; a null cursor or an
					// empty row makes the catch below swallow the failure and skip cropping, and
					// the cursor is closed either way.
					CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
					String p;
					try (Cursor cursor = loader.loadInBackground())
					{
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						cursor.moveToFirst();
						p = cursor.getString(columnIndex);
					}
					Intent cropIntent = createCropIntent(p, tempImagePath);
					startActivityForResult(cropIntent, RQ_CROP_IMAGE);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			// Last step for codes 4 to 6: the cropped file's path is stored as the gallery
			// wallpaper.
			case RQ_CROP_IMAGE:
				try
				{
					PrefsHelper.putString(this, "key_gallery", AppUtils.getAppFilePath(this, tempImagePath));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		enableAds(true);
		disableHomeUp(false);
		setPreferencesResource(R.xml.settings);
		int requestCode = 0;
		super.onCreate(savedInstanceState);
		try
		{
			// Forces the AsyncTask class to load on the main thread; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore)
		{

		}
		Wrap wrapper = new Wrap();
		// An activation value of 0 or less closes the activity after 100 ms; the rest of onCreate
		// still runs during that delay.
		if (wrapper.getActivation(this) <= 0)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
					return;
				}
			}, 100);
		}
		setBaseTitle(getString(R.string.app_name));
		MarketUtils.init(this);
		// The lock service is started on every launch, whatever state the lockscreen checkbox is
		// in.
		Intent lockServiceIntent = new Intent();
		lockServiceIntent.setClass(this, KeyguardManagerService.class);
		startService(lockServiceIntent);
		lockEnabled = AppUtils.isOutsideRegion(this);
		getActionBar().setDisplayUseLogoEnabled(true);
		securityMode = AppUtils.getLockState(this);

		String[] security_names = getResources().getStringArray(R.array.security_mode);
		// securityMode indexes the string array directly, so getLockState must stay within the
		// array's bounds; for example, state 1 picks the second name.
		String stitle = security_names[securityMode];
		Preference securityPreference = findPreference("security");
		securityPreference.setSummary(stitle);
		try
		{
			// Below KitKat the notification checkbox is removed, which is why onResume only
			// touches it on KitKat and later.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				PreferenceCategory pref_settings = (PreferenceCategory) findPreference("personal_settings");
				pref_settings.removePreference(findPreference("key_notification"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Unregistered in onDestroy.
		PrefsHelper.getPrefs(this).registerOnSharedPreferenceChangeListener(this);
		settingsHelper = new InterstitialManager();
		// Request code used for the camera permission request below; onRequestPermissionsResult
		// does not check it.
		requestCode = 1;
		// AppUtils.isOnline is only called while key_alpha is false, and its result is not used
		// here.
		boolean runCtrl = PrefsHelper.getBoolean(this, "key_alpha", false);
		if (!runCtrl)
			AppUtils.isOnline(this);
		fillTitles();
		// From Marshmallow on, camera permission is requested until key_fl_permission marks that
		// the user won't be asked again. Otherwise, missing overlay permission is explained with a
		// dialog first, and onRequestPermissionsResult later chains into the overlay request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			try
			{
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !PrefsHelper.getBoolean(this, "key_fl_permission", false))
				{
					requestPermissions(new String[] { Manifest.permission.CAMERA }, requestCode);
				}
				else if (!Settings.canDrawOverlays(this))
					showDialog(DIALOG_OVERLAY_PERM);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission()
	{
		// Opens the overlay permission page for this package. Code 0 matches no case in
		// onActivityResult, so the permission is checked again in onResume instead.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, 0);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try
		{
			// Once Android no longer shows a rationale (after a grant or a permanent refusal),
			// key_fl_permission is set so that onCreate stops asking for the camera.
			if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
				PrefsHelper.putBoolean(this, "key_fl_permission", true);
			// Goes straight to the overlay settings, without the explanation dialog that onCreate
			// shows.
			if (!Settings.canDrawOverlays(this))
				requestOverlayPermission();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			PrefsHelper.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
			refreshSettings(3);
			boolean enabled = PrefsHelper.getBoolean(this, "key_enable_lockscreen", true);
			// With the lockscreen disabled and a password set, the stored key_pin is cleared when
			// the screen closes.
			if (!enabled && AppUtils.isPasswordSet(this))
			{
				PrefsHelper.putString(this, "key_pin", "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause()
	{
		refreshSettings(1);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		boolean isAllowed = false;
		super.onResume();
		// Completes a preview requested in openTarget once the user returns from the overlay
		// permission screen. The flag is cleared even if permission is still denied, so the user
		// must tap preview again.
		if (pendingOverlayPreview)
		{
			pendingOverlayPreview = false;
			isAllowed = Settings.canDrawOverlays(this);
			if (isAllowed)
			{
				Intent lockServiceIntent = new Intent(this, KeyguardManagerService.class);
				lockServiceIntent.putExtra("extra_start_preview", true);
				lockServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(lockServiceIntent);
			}
		}

		setTitle(R.string.app_name);
		refreshSettings(2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			CheckBoxPreference notificationCheckBox = (CheckBoxPreference) findPreference("key_notification");
			// The checkbox reflects whether a NotificationService instance exists, not the stored
			// preference value.
			isAllowed = NotificationService.getInstance() != null;
			notificationCheckBox.setChecked(isAllowed);

		}
	}

	@Override
	public void onBackPressed()
	{
		// Until key_start_rate is set, pressing Back shows the rate dialog instead of leaving.
		boolean isEnabled = PrefsHelper.getBoolean(this, "key_start_rate", false);
		if (isEnabled)
		{
			finish();
		}
		else
		{
			showDialog(DIALOG_RATE);
		}
	}

	/**
	 * Builds a system crop request from a file path to the app file named newImagePath, with the
	 * crop size set to the screen's width and height through AppUtils.putCropExtras.
	 */
	private Intent createCropIntent(final String oldImagePath, final String newImagePath)
	{
		String imagePath = AppUtils.getAppFilePath(this, newImagePath);
		File originalFile = new File(imagePath);
		Uri outputUri = Uri.fromFile(originalFile);
		Uri inputUri = Uri.fromFile(new File(oldImagePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		AppUtils.putCropExtras(intent, outputUri, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
		return intent;
	}

	private void fillTitles()
	{
		for (Integer id : titleResIds)
		{
			titles.add(getString(id));
		}
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference)
	{
		// key_recommend is matched by key, but every other preference is matched by its title, so
		// changing a string resource changes where a click goes.
		String key = preference.getKey();
		if (("key_recommend").equals(key))
		{
			MarketUtils.openRecommended(this);
		}
		else if (!(preference instanceof CheckBoxPreference))
		{
			String title = preference.getTitle().toString();
			if (titles.contains(title))
				openTarget(title);
			else
			{
				navigateTo(title);
			}
		}
		else
		{
			String title = preference.getTitle().toString();
			if (title.equals(getString(R.string.enable_lockscreen_title)))
			{
				// The enable checkbox starts or stops the lock service to match its new checked
				// state.
				Intent lockServiceIntent = new Intent(this, KeyguardManagerService.class);
				if (((CheckBoxPreference) preference).isChecked())
					startService(lockServiceIntent);
				else
					stopService(lockServiceIntent);
			}
			else if (title.equals(blankTitle))
			{
				Intent lockServiceIntent = new Intent(this, KeyguardManagerService.class);
				lockServiceIntent.setAction(((CheckBoxPreference) preference).isChecked() ? "cmd_start" : "cmd_stop");
				startService(lockServiceIntent);
			}
			else if (title.equals(getString(R.string.enable_notification_title)))
			{
				NotificationAccess.openSettings(this);
			}
		}
		// The base class's handling runs for every click, after the routing above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public final void openTarget(String target)
	{
		// Targets are matched by localized title; the top_app and more_free_app titles fall
		// through and do nothing here.
		if (getString(R.string.preview).equals(target))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this))
			{
				showDialog(DIALOG_OVERLAY_PERM);
				pendingOverlayPreview = true;
			}
			else
			{
				Intent lockServiceIntent = new Intent(MainActivity.this, KeyguardManagerService.class);
				lockServiceIntent.putExtra("extra_start_preview", true);
				lockServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(lockServiceIntent);
			}
		}
		else if (!getString(R.string.top_app).equals(target) && !getString(R.string.more_free_app).equals(target))
		{
			if (getString(R.string.disable_lock_sreen).equals(target))
			{
				Intent intent = new Intent();
				intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				startActivity(intent);
			}
			else if (getResources().getString(R.string.security_lock_title).equals(target))
			{
				// Lock state 0 opens the mode choice and 1 opens the pattern settings; any other
				// value keeps UnlockModeSettings.
				Class<?> activityClass = UnlockModeSettings.class;
				int lockState = AppUtils.getLockState(this);
				switch (lockState)
				{
				case 0:
					activityClass = UnlockModeSettings.class;
					break;
				case 1:
					activityClass = UnlockPatternSettings.class;
					break;
				}
				AppUtils.launchActivity(this, activityClass, false);
			}
			else if (getResources().getString(R.string.share_to).equals(target))
			{
				MarketUtils.share(this);
			}
			else if (getResources().getString(R.string.rate_this).equals(target))
			{
				// Rating from the menu also sets key_start_rate, so Back no longer shows the rate
				// dialog.
				PrefsHelper.putBoolean(this, "key_start_rate", true);
				MarketUtils.rate(this);
			}
			else if (getResources().getString(R.string.more_developer_app).equals(target))
			{
				MarketUtils.openDeveloperApps(this);
			}
			else if (getString(R.string.wallpaper).equals(target))
			{
				showDialog(DIALOG_WALLPAPER_SETTINGS);
			}
			else if (getString(R.string.pref_pattern_shape).equals(target))
			{
				showDialog(DIALOG_PATTERN_PIN_SHAPE_SETTINGS);
			}
			else if (getString(R.string.status_bar_setting).equals(target))
			{
				showDialog(DIALOG_STATUS_BAR_SETTINGS);
			}
			else if (getString(R.string.pref_photo_keypad_settings).equals(target))
			{
				AppUtils.launchActivity(this, PhotoKeypadSettings.class, false);
			}
			else if (getString(R.string.app_wallpaper).equals(target))
			{
				AppUtils.launchActivity(this, Wallpaper.class, false);
			}
			else if (getString(R.string.gallery).equals(target))
			{
				// Set before the picker starts so that the crop steps in onActivityResult write to
				// this name.
				tempImagePath = AppUtils.getGalleryFileName();
				try
				{
					Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					imageIntent.setType("image/*");
					// Nougat and later use RQ_PICK_IMAGE_NOUGAT, which resolves a file path first.
					// If no picker can be started, the catch block tries ACTION_GET_CONTENT under
					// RQ_WALLPAPER_FROM_GALLERY.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						startActivityForResult(imageIntent, RQ_PICK_IMAGE_NOUGAT);
					else
						startActivityForResult(imageIntent, RQ_PICK_IMAGE_KITKAT);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, RQ_WALLPAPER_FROM_GALLERY);
				}
			}
			else if (getString(R.string.pref_unlock_anim).equals(target))
			{
				showDialog(DIALOG_UNLOCK_ANIMATION);
			}
		}
	}

	private void refreshSettings(final int action)
	{
		if (this.settingsHelper != null)
		{
			InterstitialManager settingsHelper = this.settingsHelper;
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key)
	{
		// Only key_password_pattern is handled; the security summary is recomputed the same way
		// onCreate sets it.
		if (key.equals("key_password_pattern"))
		{
			securityMode = AppUtils.getLockState(this);
			String[] security_names = getResources().getStringArray(R.array.security_mode);
			String stitle = security_names[securityMode];
			Preference securityPreference = findPreference("security");
			securityPreference.setSummary(stitle);
		}
	}
}
