/*
 * Stand-in for the messaging SDK's push receiver, written from the app's calls. A broadcast of
 * ACTION_MESSAGE (extras EXTRA_ID, EXTRA_PAYLOAD, EXTRA_REPLY_TO) becomes a call to
 * onPushMessageReceived; a test or run delivers a push message by sending that broadcast.
 */
package com.evriza.capptain.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CapptainMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.evriza.capptain.intent.action.MESSAGE";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_REPLY_TO = "replyTo";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onPushMessageReceived(context, intent.getStringExtra(EXTRA_ID),
					intent.getStringExtra(EXTRA_PAYLOAD), intent.getStringExtra(EXTRA_REPLY_TO));
		}
	}

	/**
	 * A push message arrived. Does nothing here.
	 */
	protected void onPushMessageReceived(Context context, String id, String payload, String replyTo) {
	}
}
