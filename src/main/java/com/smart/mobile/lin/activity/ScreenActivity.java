/*
 * Hosts the lock screen as an activity. On creation it binds to KeyguardManagerService and, once
 * connected, registers itself as the lock helper's callback, so that onDismissed finishes it.
 * Losing the service connection also finishes it unless it is already being destroyed, and
 * onDestroy unbinds.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.smart.mobile.lin.overlay.ScreenOverlay;
import com.smart.mobile.lin.service.KeyguardManagerService;

public class ScreenActivity extends Activity implements ScreenOverlay.OverlayCallback
{
	/**
	 * Set in onDestroy so that a disconnect arriving afterwards doesn't call finish again.
	 */
	private boolean finished = false;
	private ServiceConnection connection;

	public ScreenActivity()
	{
		connection = new ServiceConnection()
		{

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				if (!finished)
				{
					finish();
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// A binder of any other type is ignored, and no callback is registered.
				if (binder instanceof KeyguardManagerService.LocalBinder)
				{
					((KeyguardManagerService.LocalBinder) binder).getService().getLockHelper().setCallback(ScreenActivity.this);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Intent intent = new Intent(this, KeyguardManagerService.class);
			bindService(intent, connection, BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onDismissed()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		finished = true;
		try
		{
			unbindService(connection);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
