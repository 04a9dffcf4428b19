/*
 * Shows the photo keypad preferences and routes clicks by title. Each click goes to navigateTo,
 * and openTarget goes back to MainActivity for the app-name title or opens UnlockPhotoSettings for
 * the set-photo-keypad title; other titles do nothing.
 */
package com.smart.mobile.lin.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

public class PhotoKeypadSettings extends BaseSettingActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The back target is the app-name title, which openTarget maps to MainActivity.
		setBackTarget(getString(R.string.app_name));
		setPreferencesResource(R.xml.photo_keypad_settings);
		super.onCreate(savedInstanceState);
		setBaseTitle(getString(R.string.pref_photo_keypad_settings));
	}

	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference)
	{
		navigateTo(preference.getTitle().toString());
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public final void openTarget(String target)
	{
		if (getString(R.string.app_name).equals(target))
		{
			openActivityDelayed(MainActivity.class);
		}
		else if (getString(R.string.pref_set_photo_keypad).equals(target))
		{
			AppUtils.launchActivity(this, UnlockPhotoSettings.class, true);
		}
	}

}
