/*
 * Base FragmentActivity that, on creation, frees the shared memory cache, starts the Background
 * service and, when Background.getService() returns an instance, tells it to stop background work
 * and cancel its alarm. On pause it asks the service to start background work and cancel the alarm
 * again, clears ScreenReceiver.screenLaunch and reports the pause to CapptainActivityManager.
 * Pause and resume both call cancelAllNotifications, which removes the app notification unless
 * auto launch is on. Resume also finishes the activity when is_player_closed is set.
 * showNotification posts the ongoing notification that those calls remove, since both use
 * R.string.app_name as the notification id.
 */
package com.syretec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainAgent;

/**
 * Slideshow Veilleur activity based on FragmentActivity
 * handles all common stuff behaviort of veilleir activity
 * interactions, actions to do when user interact
 */
public class DorvaDorActivity extends FragmentActivity {
	/**
	 * Default shared preferences, set in onCreate and fetched again on every
	 * cancelAllNotifications call.
	 */
	private SharedPreferences sharedPref;

	/**
	 * Taken once in onCreate from Background.getService(); stays null when that call returns null,
	 * and every use checks for that.
	 */
	private IBackgroundService backgroundService;
	/**
	 * Reset to false on each creation; only the getter and setter touch it here.
	 */
	private boolean canInterract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the cache is emptied and a collection requested before
		// this activity allocates anything of its own.
		DorvaDorApplication.cacheservice.clearMemoryCache();
		System.gc();
		super.onCreate(savedInstanceState);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		canInterract = false;
		
		serviceConenct();
	}

	@Override
	protected void onPause() {
		if (backgroundService != null) {
			// Both calls run only when a service instance was obtained at creation; a null
			// reference skips them.
			backgroundService.startBackground();
			backgroundService.cancelAlarm();
		}
		ScreenReceiver.screenLaunch = false;
		CapptainActivityManager.getInstance().activityPaused(this);
		super.onPause();
		cancelAllNotifications();
	}
	
	protected void cancelAllNotifications() {
		try
		{
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// The default comes from the launchidle string resource compared with the literal
			// "true". If the preference is unset and the resource reads "false", the default is
			// false, the condition holds and the notification is cancelled.
			if (!sharedPref.getBoolean("sett_autoLaunch",getString(R.string.launchidle).equals("true"))) {
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				// Cancels by id R.string.app_name, the same id showNotification posts with.
				mNotificationManager.cancel(R.string.app_name);
			}
		}
		catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CapptainActivityManager.getInstance().activityResumed(this);

		// finish() does not return early, so cancelAllNotifications below still runs on a closing
		// activity.
		boolean is_closed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_player_closed", false);
		if(is_closed)
		{
			finish();
		}
		
		cancelAllNotifications();
	}


	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

	}

	private void serviceConenct() {
		
		Intent intent = new Intent(DorvaDorActivity.this, Background.class);
		// The service is started before its instance is requested; the null check below covers a
		// getService() result of null.
		startService(intent);

		backgroundService = Background.getService();
		if (backgroundService != null) {
			backgroundService.stopBackground();
			backgroundService.cancelAlarm();
		}

	}

	/**
	 * return the backgroundService reference
	 */
	public IBackgroundService getBackgroundService() {
		return backgroundService;
	}

	/**
	 * to override, does nothing here
	 */
	public void interaction() {

	}
	
	
	/**
	 * show a simple notification
	 */
	public void showNotification()
	{
		try
		{
			
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	
			// Removes any earlier notification with this id before posting the new one.
			mNotificationManager.cancel(R.string.app_name);
			int icon = R.drawable.normal;
			CharSequence tickerText = "";
			int tickTxt = R.string.app_name;
			Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
	
			Intent notificationIntent = new Intent(this, Veilleur.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Extras handed to Veilleur: modeSelection 600 and information_To_Display true.
			notificationIntent.putExtra("modeSelection", 600);
			notificationIntent.putExtra("information_To_Display", true);
	
			// FLAG_CANCEL_CURRENT drops any existing pending intent with request code 0 for this
			// target, so the new extras apply.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
			// Set the info for the views that show in the notification panel.
			String desc = getString(R.string.descrp_lastsync);
			// The description switches to the disconnected text when isOnline reports no
			// connection, otherwise it keeps the last-sync text.
			if(!DorvaDorApplication.isOnline(this))
			{
				desc = getString(R.string.deconnect);
			}
			notification.setLatestEventInfo(this, getText(tickTxt) + " : " + getText(R.string.end_sync), desc, contentIntent);
				
			// Assigning replaces all other flags with FLAG_ONGOING_EVENT, so the user cannot swipe
			// the notification away.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
	
			mNotificationManager.notify(R.string.app_name, notification);
		}
		catch(Exception e){}

	}

	public CapptainAgent getCapptainAgent() {
		// Looks the agent up for this context on every call; nothing is cached.
		return CapptainAgent.getInstance(this);
	}

	public SharedPreferences getSharedPref() {
		return sharedPref;
	}

	public boolean isCanInterract() {
		return canInterract;
	}

	public void setCanInterract(boolean canInterract) {
		this.canInterract = canInterract;
	}

	
}
