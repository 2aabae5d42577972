/*
 * Drives a live play message from another device through the app's device-message broadcast while
 * a slideshow host keeps the channel list open, then checks the popup, the notification and the
 * ten-minute alarm. setUp resets the sent messages, the director id and the refused devices on the
 * LivePlaySlaveObserver singleton, so state from one test does not carry into the next.
 * fromDirector delivers a payload and lets the queued work run, and tenMinutesLater fires the
 * LivePlaySlaveAlarm alarms after checking when they are due.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.alrotec.Slideshow;
import com.alrotec.Veilleur;
import com.dorvador.Host;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.ralranor.LivePlaySlaveAlarm;
import com.ralranor.LivePlaySlaveObserver;
import com.ralranor.ModManager;
import com.selretia.PopupActivityLivePlay;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J18, J37, J39: a director's live play reaching this device when the slideshow is not in front:
 * the popup over another screen, the notification when nothing is in front, and a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlaySlaveTest {

	/**
	 * The pictureId here is the one the notification test expects back as IdpictDebut.
	 */
	private static final String START = "<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"0000000000000000000000000000d022\" pictureId=\"0000000000000000000000000000e222\"/>";

	private Slideshow host;
	private Activity list;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CapptainAgent.clearSentMessages();
		LivePlaySlaveObserver.getInstance().setDirectorDeviceID(null);
		LivePlaySlaveObserver.getInstance().clearRefusedDevice();
		host = new Slideshow();
		// The host's channel list is the screen in front unless a test pauses it.
		list = host.channelList();
	}

	@After
	public void tearDown() {
		// Runs after every test, even a failed one, so the next test starts without an open host.
		host.close();
	}

	private void fromDirector(String payload) {
		Intent message = new Intent(CapptainAgent.ACTION_DEVICE_MESSAGE);
		message.putExtra(CapptainAgent.EXTRA_FROM, "director-device");
		message.putExtra(CapptainAgent.EXTRA_PAYLOAD, payload);
		app.sendBroadcast(message);
		// The boolean result is ignored; the call only lets the work queued by the broadcast run.
		Host.idleUntil(() -> true);
	}

	private Notification liveNotification() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(LiveMessageReceiver.ID_NOTIF_ICON_LIVEPLAY);
	}

	/** Fires the alarms due in the next ten minutes, as the alarm service would. */
	private void tenMinutesLater() throws Exception {
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms whose PendingIntent targets LivePlaySlaveAlarm are checked and fired.
			if (alarm.operation != null && LivePlaySlaveAlarm.class.getName().equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				// The trigger must be ten minutes, 600000 ms, after now on the elapsed-time clock,
				// within one second either way.
				assertEquals(10 * 60 * 1000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
				alarms.fireAlarm(alarm);
			}
		}
		Host.idleUntil(() -> true);
	}

	@Test
	public void anotherScreenInFrontAsksAndYesPlaysTheDirectorsPicture() {
		fromDirector(START);
		// With the channel list in front, the message starts the popup from that screen.
		Intent popup = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(PopupActivityLivePlay.class.getName(), popup.getComponent().getClassName());
		Activity asking = Robolectric.buildActivity(PopupActivityLivePlay.class, popup).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true);

		// Answering yes records the sender as director.
		assertEquals("director-device", LivePlaySlaveObserver.getInstance().getDirectorDeviceID());
		// The slideshow opens on top of the popup screen.
		host.slideshow(asking);
		// Waits up to 10000 ms for module 603 to show the Parks / Pond picture.
		assertTrue(Slideshow.playUntil(() -> ModManager.getCurrentModule() == 603 && "Parks / Pond".equals(Slideshow.current()), 10000));
	}

	@Test
	public void nothingInFrontPostsANotificationThatTheAlarmTakesBack() throws Exception {
		// the channel list leaves the front, as when the user turns to another app
		Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
		// mInstrumentation is private in Activity; calling onPause through it marks the list
		// paused without running the rest of its lifecycle.
		instrumentation.setAccessible(true);
		((Instrumentation) instrumentation.get(list)).callActivityOnPause(list);
		// its text, decoded once, holds a percent sign
		fromDirector(START.replace("/>", " message=\"100%25%20live\"/>"));
		// With no screen in front, the message posts a notification rather than starting a popup.
		Notification notification = liveNotification();
		Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Veilleur.class.getName(), opens.getComponent().getClassName());
		// A tap opens the slideshow in mode 603, starting from the pictureId carried by the
		// message.
		assertEquals(603, opens.getIntExtra("modeSelection", 0));
		assertEquals("0000000000000000000000000000e222", opens.getStringExtra("IdpictDebut"));
		assertEquals("director-device", LivePlaySlaveObserver.getInstance().getDirectorDeviceID());

		tenMinutesLater();
		// The fired alarm takes the notification away.
		assertNull(liveNotification());
	}

	@Test
	public void aRefusedDirectorIsIgnoredForTenMinutes() throws Exception {
		fromDirector(START);
		// Builds the popup the message started, so its dialog can be answered.
		Robolectric.buildActivity(PopupActivityLivePlay.class, Shadows.shadowOf(list).getNextStartedActivity()).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(() -> true);

		fromDirector(START);
		// Within the ten minutes, a second message from the refused director starts no popup.
		assertNull(Shadows.shadowOf(list).getNextStartedActivity());

		// Firing the alarm ends the refusal, so the next message asks again.
		tenMinutesLater();
		fromDirector(START);
		assertEquals(PopupActivityLivePlay.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
