/*
 * Lets the user choose how the lock screen unlocks. Each preference click goes to navigateTo by
 * title. openTarget maps the app-name title back to MainActivity, clears key_password_pattern and
 * reopens MainActivity for the none title, and for any other title starts UnlockPatternSettings
 * with request code 4 and closes this screen.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

public class UnlockModeSettings extends BaseSettingActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		setBackTarget(getString(R.string.app_name));
		setPreferencesResource(R.xml.security_settings);
		super.onCreate(savedInstanceState);
		setBaseTitle(getString(R.string.security_lock_title));
	}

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
		else if (getString(R.string.none).equals(target))
		{
			SharedPreferences.Editor editor = PrefsHelper.getPrefs(this).edit();
			// commit writes synchronously, so the cleared pattern is stored before MainActivity is
			// launched, and MainActivity's preference listener can refresh its security summary.
			editor.putString("key_password_pattern", "");
			editor.commit();
			AppUtils.launchActivity(this, MainActivity.class, true);

		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("requestCode", 4);
			intent.setClass(this, UnlockPatternSettings.class);
			startActivityForResult(intent, 4);
			// Because this activity finishes right after starting UnlockPatternSettings, it never
			// receives that activity's result.
			finish();
		}
	}

}
