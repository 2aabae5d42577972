/*
 * Runs as an Android service that, between creation and destruction, keeps a receiver registered
 * for screen-on and screen-off broadcasts and exposes itself through a static accessor. onCreate
 * stores the instance before registering the receiver. onDestroy unregisters the receiver and
 * clears the static reference, so getService returns null outside that span. The alarm methods
 * only log the alarmPosted flag.
 */
package com.valtelor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melrarel.ScreenReceiver;
import com.utils.Log;

public class Background extends Service implements IBackgroundService
{

	private ThreadMAJChannels	thread_chan;
	/**
	 * Built as a field of the service, so its no-argument Handler binds to the looper of the
	 * thread that creates the service.
	 */
	private ThreadMAJChannelPict	thread_pict	= new ThreadMAJChannelPict();

	private BroadcastReceiver	screenOffReceiver;
	private int			nbactive			= 0;


	private static IBackgroundService service;

	private static AlarmManager alarm;
	private static PendingIntent sender;

	private static Intent veilleurIntent;

	public static IBackgroundService getService() { return service; }

	@Override
	public void onCreate()
	{
		super.onCreate();
		service = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		screenOffReceiver = new ScreenReceiver();
		registerReceiver(screenOffReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding yields no interface; callers reach the instance through getService instead.
		return null;
	}

	@Override
	public void startBackground()
	{
	}

	@Override
	public void stopBackground()
	{
	}

	@Override
	public void cancelAlarm()
	{
		Log.e("Alarm", "cancel : " + alarmPosted);
	}

	private boolean alarmPosted;

	@Override
	public void postAlarm(int value)
	{
		// cancelAlarm runs first, so each post logs the cancel line before the posted line.
		cancelAlarm();
		Log.e("Alarm", "posted : " + alarmPosted);
	}

	public void unregisterAlarm()
	{
		unregisterReceiver(screenOffReceiver);
	}

	@Override
	public void onDestroy()
	{
		unregisterAlarm();
		service = null;
		super.onDestroy();
	}
}
