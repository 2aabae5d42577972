/*
 * Stand-in for the messaging SDK's activity tracking, written from the app's calls. The
 * activities tell it when they come to the front (onResume) and leave it (onPause); the app's
 * receivers ask it which activity is in front.
 */
package com.evriza.capptain.android.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CapptainActivityManager {

	private static final CapptainActivityManager instance = new CapptainActivityManager();

	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	private CapptainActivityManager() {
	}

	public static CapptainActivityManager getInstance() {
		return instance;
	}

	/**
	 * The activity in front. Never null; the reference holds null when no activity is in front.
	 */
	public synchronized WeakReference<Activity> getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The alias of the activity in front: its class's simple name without a trailing
	 * "Activity", or null when no activity is in front.
	 */
	public String getCurrentActivityAlias() {
		Activity activity = getCurrentActivity().get();
		if (activity == null) {
			return null;
		}
		String alias = activity.getClass().getSimpleName();
		if (alias.endsWith("Activity")) {
			alias = alias.substring(0, alias.length() - "Activity".length());
		}
		return alias;
	}

	/**
	 * Called from onResume: the activity is now in front.
	 */
	public synchronized void activityResumed(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Called from onPause: the activity leaves the front, unless another one already took it.
	 */
	public synchronized void activityPaused(Activity activity) {
		if (currentActivity.get() == activity) {
			currentActivity = new WeakReference<Activity>(null);
		}
	}
}
