/*
 * Base FragmentActivity for screens built around a ListView with id android.R.id.list.
 * setContentView loads the layout and looks up that list, retrying once after freeing the memory
 * cache and finishing the activity if the retry also fails. setListAdapter then attaches an
 * adapter only when the list was found. Creation starts the Background service and stops its
 * background work. Pause restarts that work, cancels its alarm and reports to
 * CapptainActivityManager, and pause and resume remove the app notification unless auto launch is
 * on. Its showNotification opens LaunchPlayer rather than Veilleur.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtelor.Background;
import com.valtelor.IBackgroundService;
import com.dorvador.LaunchPlayer;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.melrarel.ScreenReceiver;
import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainAgent;

/**
 * base activity containing a list view
 *
 * handles onResume, service start/stop
 *
 */
public class DorvaDorListActivity extends FragmentActivity {
	/**
	 * Null until setContentView succeeds; stays null if the layout has no view with that id or
	 * loading failed twice.
	 */
	private ListView list;

	// Preferences variables
	private SharedPreferences sharedPref;
	/**
	 * Null unless Background.getService() returned an instance when onCreate ran.
	 */
	private IBackgroundService backgroundService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DorvaDorApplication.cacheservice.clearMemoryCache();
		System.gc();
		
		// The service is contacted before super.onCreate, and sharedPref is set only after both.
		serviceConenct();
		super.onCreate(savedInstanceState);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

	}
	
	@Override
	public void setContentView(int layoutResID) {
		try
		{
			super.setContentView(layoutResID);
			// The cast throws ClassCastException if the android.R.id.list view is not a ListView,
			// which sends control to the retry below.
			list = (ListView) findViewById(android.R.id.list);			
		}
		catch(Exception e)
		{
			// retry once after freeing the memory cache
			try
			{
				// Second attempt: clear the cache, request a collection, then load the layout
				// again.
				DorvaDorApplication.cacheservice.clearMemoryCache();
				System.gc();
				super.setContentView(layoutResID);
				list = (ListView) findViewById(android.R.id.list);
			}
			catch(Exception e1){
				// If the retry also throws, the activity closes and the list stays null.
				finish();
			}
		}
	}
	
	/**
	 * return the listview 
	 */
	public ListView getListView() {
		return list;
	}
	
	/**
	 * set the list adapter for th list
	 * @param adapter
	 */
	public void setListAdapter(ListAdapter adapter)
	{
		// The adapter is ignored when no list was found, so callers need no null check.
		if(list != null)
		{
			list.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onPause() {
		if (backgroundService != null) {
			backgroundService.startBackground();
			// Runs only when a service instance exists; the alarm is cancelled here, not at
			// creation.
			backgroundService.cancelAlarm();
		}
		ScreenReceiver.screenLaunch = false;
		CapptainActivityManager.getInstance().activityPaused(this);
		super.onPause();
		cancelAllNotifications();
	}
	
	
	protected void cancelAllNotifications() {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The default is the launchidle resource compared with "true". When the resolved value is
		// false, the notification with id R.string.app_name is cancelled.
		if (!sharedPref.getBoolean("sett_autoLaunch",getString(R.string.launchidle).equals("true"))) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(R.string.app_name);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CapptainActivityManager.getInstance().activityResumed(this);

		boolean is_closed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_player_closed", false);
		if(is_closed)
		{
			// finish() does not return early; cancelAllNotifications still runs.
			finish();
		}
		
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
			// Only stopBackground is called at creation; the alarm is left alone until onPause
			// cancels it.
			backgroundService.stopBackground();
		}

		// This calls onUserInteraction directly, which here only runs the superclass method. A
		// subclass that overrides it gets this call during onCreate, before super.onCreate has
		// run.
		onUserInteraction();

	}
	
	/**
	 * return the backgroundService reference
	 */
	public IBackgroundService getBackgroundService() {
		return backgroundService;
	}

	public CapptainAgent getCapptainAgent() {
		// Looks the agent up on each call; nothing is cached.
		return CapptainAgent.getInstance(this);
	}

	public SharedPreferences getSharedPref() {
		return sharedPref;
	}

	
	
	
	/**
	 * show a simple notification
	 */
	protected void showNotification(){

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		// Clears any earlier notification with this id before posting.
		mNotificationManager.cancel(R.string.app_name);
		int icon = R.drawable.normal;
		CharSequence tickerText = "";
		int tickTxt = R.string.app_name;
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

		Intent notifIntent = new Intent(this, LaunchPlayer.class);
		notifIntent.setAction(Intent.ACTION_MAIN);
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Extra isNotificationLaunch set to true for LaunchPlayer.
		notifIntent.putExtra("isNotificationLaunch",true);
		
		// FLAG_CANCEL_CURRENT replaces a previous pending intent with request code 0, so this
		// extra is delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Set the info for the views that show in the notification panel.
		String desc = getString(R.string.descrp_lastsync);
		if(!DorvaDorApplication.isOnline(this))
		{
			desc = getString(R.string.deconnect);
		}
		notification.setLatestEventInfo(this, getText(tickTxt) + " : " + getText(R.string.end_sync), desc, contentIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// There is no try/catch around this method, unlike the showNotification methods of the
		// other base activities, so a failure here reaches the caller.
		mNotificationManager.notify(R.string.app_name, notification);

	}
	
	

}
