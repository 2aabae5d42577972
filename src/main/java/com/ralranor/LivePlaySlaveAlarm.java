/*
 * Receives alarm broadcasts. By default it cancels a notification by its fixed ID. When the clear
 * flag is false, it removes a refused device for a channel from LivePlaySlaveObserver.
 */
package com.ralranor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LivePlaySlaveAlarm extends BroadcastReceiver{

	public static final String PARAM_ALARM_DEVICEID = "deviceId";
	public static final String PARAM_ALARM_CHANELID = "channelId";
	public static final String PARAM_ALARM_CLEAR_NOTIF = "clearNotif";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to true, so the notification is cleared.
		if(intent.getBooleanExtra(PARAM_ALARM_CLEAR_NOTIF, true)==true){
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			mNotificationManager.cancel(3204419);
		}
		else{
			String deviceID, channelID;
			deviceID = intent.getStringExtra(PARAM_ALARM_DEVICEID);
			channelID = intent.getStringExtra(PARAM_ALARM_CHANELID);

			// Both IDs must be present. If either is missing, nothing happens.
			if (deviceID != null && channelID != null){

				LivePlaySlaveObserver.getInstance().removeRefusedDevice(deviceID, channelID);
			}	
		}

	}

}
