/*
 * When the inactivity timer fires, it calls quitLivePlay, so the context must be a ScreenSaver or
 * the cast fails.
 */
package com.ralranor;

import android.content.Context;

import com.alrotec.ScreenSaver;

class InactivityRunnable implements Runnable{
	
	private Context mContext;
	
	public InactivityRunnable(Context context){
		mContext = context;
	}

	@Override
	public void run() {
		((ScreenSaver) mContext).quitLivePlay();
		
	}
	
	

}
