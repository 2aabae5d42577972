/*
 * Keeps the slave-side live-play state in one lazily created instance: the latest message with its
 * x/y coordinates, the list of messages received, the director device ID, and a list of refused
 * device/channel pairs. Refused pairs are added, looked up and removed by exact string equality on
 * both halves. The two alarm methods both schedule a broadcast to LivePlaySlaveAlarm 600000 ms of
 * elapsed real time ahead. One reuses a fixed request code and cancels first, so only one such
 * alarm is pending at a time. The other takes a fresh request code on each call, so several
 * per-device alarms can be pending together.
 */
package com.ralranor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorvador.Couple;
import com.utils.Log;

import java.util.ArrayList;

/**
 * Singleton which store several informations about slaves options 
 *
 */
public class LivePlaySlaveObserver {
	/**
	 * Request-code counter for per-device alarms. It is static, so it is shared across calls, and
	 * it is incremented before use, so the first alarm gets code 1.
	 */
	private static int current_alarm = 0;
	/**
	 * Fixed request code for the clear-notification alarm. Reusing it lets the cancel in
	 * postTimeOutAlarm(Context) find and drop the previously pending alarm.
	 */
	private final static int ALARM_ID = 13215;
	private String mMessage;
	private static LivePlaySlaveObserver instance = null;
	private String directorDeviceID;
	private ArrayList<Couple<String, String>> mListOfRefusedDevice;
	private ArrayList<String> mListOfMessage;
	private int x, y;
	
	/**
	 * 600000 ms is ten minutes. It is added to elapsedRealtime(), so changes to the wall clock do
	 * not shift the alarm.
	 */
	private final static int DELAY_TO_TIME_OUT = 600000;
	
	private LivePlaySlaveObserver() {
		super();
		// The constructor stores itself in instance, and getInstance relies on this instead of on
		// the result of the new-expression.
		instance = this;
		directorDeviceID = null;
		mListOfRefusedDevice = new ArrayList<Couple<String, String>>();
		mListOfMessage = new ArrayList<String>();
		x = 0;
		y = 0;
	}

	public static LivePlaySlaveObserver getInstance() {
		if (instance == null)
			new LivePlaySlaveObserver();
		return instance;
	}

	
	/**
	 * Add the message to the list of message, and
	 * change the current message. A null message clears the list.
	 * @param message current message.
	 * @param x coordinates.
	 * @param y coordinates.
	 */
	public synchronized void setMessage(String message, int x, int  y) {
		// A null message clears the history and also sets the current message to null at the
		// assignment below; x and y are overwritten in both cases.
		if (message == null)
		    mListOfMessage.clear();
		else {
			mListOfMessage.add(message);
		}
		mMessage = message;
		this.x = x;
		this.y = y;
	}

	/**
	 * return the current message.
	 */
	public synchronized String getMessage() {
		return mMessage;
	}
	
	/**
	 * Says if device 'deviceID' on Channel 'channelID' is in the refused list.
	 */
	public synchronized boolean isRefuseDevice(String deviceID, String channelID) {
		if (mListOfRefusedDevice != null) {
	    	if (!mListOfRefusedDevice.isEmpty()) {
	    		// Returns false when either argument is null. Stored pairs with a null half are
	    		// skipped, so they never match.
	    		if (deviceID != null && channelID != null) {
	    		for (Couple<String, String> couple : mListOfRefusedDevice) {
	    			if (couple.getVal1() != null && couple.getVal2() != null) {
	    				if (couple.getVal1()
								.equals(deviceID)
						&& couple.getVal2().equals(channelID))
							return true;
	    			}
	    		}
	    		}

	    	}	
	    }
		return false;
	}
	
	/**
	 * Add to the list of refused device.
	 * @param deviceId ID of the device added.
	 * @param channelId ID of the channel.
	 */
	public synchronized void addRefusedDevice(String deviceId, String channelId) {
		Log.e("LiveMessage", "i refused your device :D ");
		mListOfRefusedDevice.add(new Couple<String, String>(deviceId, channelId));
	}
	
	/**
	 * Removes only the first pair equal on both device and channel. The index is recorded and
	 * removal happens after the loop, so the list is never changed while it is being iterated. The
	 * break comes before i++, so i ends at the match: removing (b,c2) from [(a,c1),(b,c2)] leaves
	 * i=1.
	 */
	public synchronized void removeRefusedDevice(String deviceId, String channelId) {
		if (mListOfRefusedDevice != null) {
	    	if (!mListOfRefusedDevice.isEmpty()) {
	    		if (deviceId != null && channelId != null) {
	    			int i = 0;
	    			boolean ok = false;
	    		for (Couple<String, String> couple : mListOfRefusedDevice) {
	    			if (couple.getVal1() != null && couple.getVal2() != null) {
	    				if (couple.getVal1()
								.equals(deviceId)
						&& couple.getVal2().equals(channelId)) {
							ok = true;
							break;
	    				}
						
	    			}
	    			i++;
	    		}
	    			if (ok)
	    				mListOfRefusedDevice.remove(i);
	    		}
	    	}
			
	}
		
	}

	public synchronized int getX() {
		return x;
	}
	
	public synchronized int getY() {
		return y;
	}

	public void clearRefusedDevice() {
		mListOfRefusedDevice.clear();
	}
	
	/**
	 * get the director ID
	 */
	public String getDirectorDeviceID() {
		return this.directorDeviceID;
	}
	
	public void setDirectorDeviceID(String id) {
		this.directorDeviceID = id;
	}
	
	public void postTimeOutAlarm(Context ctx) {
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
	        
			Intent intent = new Intent(ctx, LivePlaySlaveAlarm.class);
			intent.putExtra("clearNotif", true);
			PendingIntent pendingintent = PendingIntent.getBroadcast(ctx, ALARM_ID, intent,
					0);
			// Cancelling the matching PendingIntent first drops any earlier clear-notification
			// alarm, so the ten-minute delay restarts from this call.
			am.cancel(pendingintent);
			am.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()
							+ DELAY_TO_TIME_OUT, pendingintent);
	    
	}

	/**
	 * Schedules a time-out alarm for the given device and channel.
	 */
	public synchronized void postTimeOutAlarm(Context ctx, String devID,
			String chanID) {

		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, LivePlaySlaveAlarm.class);
			intent.putExtra("clearNotif", false);
			intent.putExtra("deviceId", devID);
			intent.putExtra("channelId", chanID);
			// A distinct request code gives a distinct PendingIntent, so this alarm does not
			// replace alarms already pending for other devices.
			current_alarm++;
			PendingIntent pendingintent = PendingIntent.getBroadcast(ctx,
					current_alarm, intent,
					0);
			am.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()
							+ DELAY_TO_TIME_OUT, pendingintent);
		
	}
	
	
}
