/*
 * Stand-in for the messaging SDK's base activity (an Activity), written from the app's calls.
 * It tells CapptainActivityManager when it comes to the front (onResume) and leaves it
 * (onPause), and gives its subclasses the agent.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;

import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainAgent;

public class CapptainActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		CapptainActivityManager.getInstance().activityResumed(this);
	}

	@Override
	protected void onPause() {
		CapptainActivityManager.getInstance().activityPaused(this);
		super.onPause();
	}

	public final CapptainAgent getCapptainAgent() {
		return CapptainAgent.getInstance(this);
	}
}
