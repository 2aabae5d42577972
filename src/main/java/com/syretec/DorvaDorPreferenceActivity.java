/*
 * Base FragmentActivity for preference screens, with the same service and notification handling as
 * the other base activities but no Capptain reporting. onCreate clears the memory cache, starts
 * the Background service and stops its background work when an instance is available. onPause
 * restarts background work, cancels the alarm and clears ScreenReceiver.screenLaunch. Pause and
 * resume remove the app notification unless auto launch is on, and resume finishes the activity
 * once is_player_closed is set.
 */
package com.syretec;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.valtelor.Background;
import com.valtelor.IBackgroundService;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.melrarel.ScreenReceiver;

/**
 * base class of preferences activities
 *
 */
public class DorvaDorPreferenceActivity extends FragmentActivity{
	// Preferences variables
	private SharedPreferences sharedPref;

	/**
	 * Null unless Background.getService() returned an instance in onCreate; onPause checks before
	 * use.
	 */
	private IBackgroundService backgroundService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DorvaDorApplication.cacheservice.clearMemoryCache();
		System.gc();
		super.onCreate(savedInstanceState);

		
	
		// sharedPref is assigned only after this call, so it is still null while serviceConenct
		// runs.
		serviceConenct();
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onPause() {
		if (backgroundService != null) {
			backgroundService.startBackground();
			backgroundService.cancelAlarm();
		}
		ScreenReceiver.screenLaunch = false;
		super.onPause();
		cancelAllNotifications();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

	}

	private void serviceConenct() {
		Intent intent = new Intent(this, Background.class);
		startService(intent);

		backgroundService = Background.getService();
		if (backgroundService != null) {
			// No cancelAlarm at creation; the alarm is cancelled only in onPause.
			backgroundService.stopBackground();
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();

		boolean is_closed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_player_closed", false);
		if(is_closed)
		{
			// finish() does not stop this method; the notification check below still runs.
			finish();
		}
		
		cancelAllNotifications();
	}
	
	/**
	 * cancel the app notification unless auto launch is enabled
	 */
	protected void cancelAllNotifications() {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// If the preference is unset, its default is true only when the launchidle resource reads
		// exactly "true"; otherwise the notification is cancelled.
		if (!sharedPref.getBoolean("sett_autoLaunch",getString(R.string.launchidle).equals("true"))) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(R.string.app_name);
		}
	}
	
	/**
	 * return the backgroundService reference
	 */
	public IBackgroundService getBackgroundService() {
		return backgroundService;
	}

	public SharedPreferences getSharedPref() {
		return sharedPref;
	}
	
	
}
