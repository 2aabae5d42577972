/*
 * Stand-in for the messaging SDK (push and device-to-device messages), written from the app's
 * calls. Here the agent gives this device a stable id (a UUID kept in the default preferences),
 * keeps every message the app sends to another device in memory for a test or run to read back,
 * and sends nothing anywhere. Messages from another device arrive by a broadcast of
 * ACTION_DEVICE_MESSAGE with the extras EXTRA_FROM and EXTRA_PAYLOAD.
 */
package com.evriza.capptain.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CapptainAgent {

	public static final String ACTION_DEVICE_MESSAGE = "com.evriza.capptain.intent.action.DEVICE_MESSAGE";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_PAYLOAD = "payload";

	/** Preference key of the id of this device. */
	private static final String PREF_DEVICE_ID = "capptain_stand_in_device_id";

	/**
	 * Result of an asynchronous request of the agent.
	 */
	public interface Callback<T> {
		void onResult(T result);
	}

	/**
	 * A message sent to another device.
	 */
	public static class SentMessage {
		public final String to;
		public final String payload;

		SentMessage(String to, String payload) {
			this.to = to;
			this.payload = payload;
		}
	}

	private static CapptainAgent instance;
	private static final List<SentMessage> sentMessages = new ArrayList<SentMessage>();
	private static int checkIncomingMessagesCount = 0;

	private final Context context;

	private CapptainAgent(Context context) {
		this.context = context;
	}

	/**
	 * One agent per application: a new application (as each test has) gets a new agent.
	 */
	public static synchronized CapptainAgent getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (application == null) {
			application = context;
		}
		if (instance == null || instance.context != application) {
			instance = new CapptainAgent(application);
		}
		return instance;
	}

	/**
	 * Gives the id of this device to the callback, before returning. The id is made once and
	 * kept in the default preferences.
	 */
	public void getDeviceId(Callback<String> callback) {
		String deviceId;
		synchronized (CapptainAgent.class) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			deviceId = prefs.getString(PREF_DEVICE_ID, null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				prefs.edit().putString(PREF_DEVICE_ID, deviceId).commit();
			}
		}
		callback.onResult(deviceId);
	}

	/**
	 * Keeps the message in the list of sent messages; nothing leaves the device.
	 */
	public void sendMessageToDevice(String deviceId, String payload, String packageName) {
		synchronized (sentMessages) {
			sentMessages.add(new SentMessage(deviceId, payload));
		}
	}

	/**
	 * Delivers nothing: it only counts the calls.
	 */
	public void checkIncomingMessages() {
		synchronized (CapptainAgent.class) {
			checkIncomingMessagesCount++;
		}
	}

	/**
	 * The messages sent so far, oldest first (a copy).
	 */
	public static List<SentMessage> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<SentMessage>(sentMessages);
		}
	}

	public static void clearSentMessages() {
		synchronized (sentMessages) {
			sentMessages.clear();
		}
	}

	public static synchronized int getCheckIncomingMessagesCount() {
		return checkIncomingMessagesCount;
	}
}
