/*
 * Runs once the device has booted and reads the "sett_boot" preference to choose one of two paths.
 * If it is enabled, the receiver starts the Background service, posts a persistent notification
 * that opens LaunchPlayer, and asks the Capptain agent to check for incoming messages. If it is
 * disabled, the receiver stops that service and removes every notification the app has posted.
 * showNotification is public and builds the same notification wherever it is called.
 */
package com.melrarel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtelor.Background;
import com.dorvador.LaunchPlayer;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.evriza.capptain.android.sdk.CapptainAgent;

public class LaunchPlayerOnBootReceiver extends BroadcastReceiver {
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

			
			// The default applies only while the preference is unset, and it is true only when the
			// resource string is exactly "true".
			boolean canBoot = preference.getBoolean("sett_boot", context.getString(R.string.boot).equals("true") ? true : false);      
			
			if(canBoot)
			{
				Intent backgroud = new Intent(context, Background.class);
				context.startService(backgroud);
				
				showNotification(context);
				
				//Launch the check of Capptain Message for a warm start of the application
		        CapptainAgent.getInstance(context).checkIncomingMessages();
			}
			else
			{
				Intent backgroud = new Intent(context, Background.class);
				context.stopService(backgroud);
				
				NotificationManager mNotificationManager =
				        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancelAll removes every notification posted by this app, not only the persistent
				// one.
				mNotificationManager.cancelAll();
			}

		}		
    }
	
	
	/*
	 * fonction qui produit la notification Permanante, celle-que l'on touche pour lancer le lecteur , ou le player
	 */
	public void showNotification(Context ctx) {

		// The cancel below and the notify at the end use the same id, R.string.app_name, so at
		// most one of these persistent notifications exists.
		NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancel the persistent notification.
		mNM.cancel(R.string.app_name);
		
		int icon = R.drawable.normal;        // icon from resources 
		CharSequence tickerText = ""; 
		CharSequence contentTitle = ctx.getText(R.string.app_name); 
		CharSequence contentText = ctx.getText(R.string.end_sync);    
		
		
		Notification notification = new Notification(icon,tickerText, System.currentTimeMillis()); 

		Intent notificationIntent = new Intent(ctx, LaunchPlayer.class);	

		// CLEAR_TOP removes any activities above an existing LaunchPlayer in its task instead of
		// stacking a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("isNotificationLaunch", true);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and refreshes
		// its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 

		
		
		String descrp = ctx.getString(R.string.descrp_lastsync);
		
		// When the device is offline, the last-sync description is replaced with the disconnected
		// text.
		if(!DorvaDorApplication.isOnline(ctx))
		{
			descrp = ctx.getString(R.string.deconnect); 
		}
		
		
		notification.setLatestEventInfo(ctx,contentTitle + " : " + contentText,  
				descrp , contentIntent); 


		// The flag is assigned rather than combined, so ONGOING_EVENT is the only flag set and the
		// user cannot swipe the notification away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;  

		mNM.notify(R.string.app_name, notification);
	}

}
