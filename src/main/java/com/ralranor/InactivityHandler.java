/*
 * Restarts a ten-minute timer on every postActivityAction call by removing the pending
 * InactivityRunnable and posting it again. quitInactivityHandler cancels the timer.
 */
package com.ralranor;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class InactivityHandler {
	
	private static final int TIME_BEFORE_INACTIVITY = 10*60*1000; // 10 mins
	private Handler mHandler;
	private InactivityRunnable run;
	
	public InactivityHandler(Context context) {
		super();
		mHandler = new Handler();
		run = new InactivityRunnable(context);
	}
	
	public void postActivityAction(){
		mHandler.removeCallbacks(run);
		// Uses uptime, so time spent in deep sleep does not count toward the ten minutes.
		mHandler.postAtTime(run, SystemClock.uptimeMillis() + TIME_BEFORE_INACTIVITY);
	}
	
	public void quitInactivityHandler(){
		mHandler.removeCallbacks(run);
	}

}
