/*
 * Stand-in for the messaging SDK's connection receiver, written from the app's calls. A
 * broadcast of ACTION_CONNECTED or ACTION_DISCONNECTED becomes a call to onCapptainConnected or
 * onCapptainDisconnected; a test or run reports the connection state by sending them.
 */
package com.evriza.capptain.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CapptainConnectionReceiver extends BroadcastReceiver {

	public static final String ACTION_CONNECTED = "com.evriza.capptain.intent.action.CONNECTED";
	public static final String ACTION_DISCONNECTED = "com.evriza.capptain.intent.action.DISCONNECTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CONNECTED.equals(intent.getAction())) {
			onCapptainConnected(context);
		} else if (ACTION_DISCONNECTED.equals(intent.getAction())) {
			onCapptainDisconnected(context);
		}
	}

	public abstract void onCapptainConnected(Context context);

	public abstract void onCapptainDisconnected(Context context);
}
