/*
 * When resumed, cancels the app's notification, finishes every listed open activity and then kills
 * its own process.
 */
package com.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.ixvavex.ChannelAbstractActivity;
import com.dorvador.R;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

public class EndActivity extends CapptainActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// The notification is identified by the app_name string resource id.
		mNotificationManager.cancel(R.string.app_name);
		
		for (Activity act: ChannelAbstractActivity.thisactivity){
			if (act!=null && !act.isFinishing()){
				act.finish();
			}
		}

		
		// Ends the whole process once the activities above have been asked to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
		
	}
}
