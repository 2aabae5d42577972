/*
 * Checks, under Robolectric, that a screen-off broadcast schedules an alarm only when the
 * auto-launch setting is on and the sticky battery status reports a power source. Firing that
 * alarm must open Veilleur marked as launched from idle. A Veilleur opened from idle then either
 * hands on to ScreenSaver while plugged in or finishes itself on battery. Each test starts from a
 * new device state and a created Background service.
 */
package com.melrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrotec.ScreenSaver;
import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.Host;
import com.valtelor.Background;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class IdleLaunchTest {

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void startTheService() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Device state is reset before the service is created, so what Background sets up in its
		// creation sees a new device.
		Host.newDevice();
		// Background is only created, not started; the tests rely on what its creation sets up to
		// react to the screen-off broadcast.
		Robolectric.buildService(Background.class).create();
	}

	/** The battery status as the system keeps it (sticky), then the screen goes off. */
	private void screenOff(boolean autoLaunch, int plugged) {
		// commit writes synchronously, so the setting is in place before the broadcasts below are
		// handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sett_autoLaunch", autoLaunch).commit();
		// The battery intent is sticky so it can be read back later as the current status; it must
		// be sent before the screen-off broadcast that reads it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers both broadcasts before the caller looks at the alarms.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOffWhilePluggedInOpensVeilleurFromIdle() {
		screenOff(true, BatteryManager.BATTERY_PLUGGED_AC);

		// The alarm that screen-off scheduled is fired at once instead of waiting for its time;
		// the activity start it causes is read from the application.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Veilleur.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(Veilleur.NOTIF_LAUNCH_FROM_IDLE, false));

		// With an accepted channel and the mobile-data warning already seen, Veilleur (still plugged
		// in) hands on to the slideshow.
		DataGetter.getInstance().enreg_user("viewer@example.com", "auth", "viewer");
		DataGetter.getInstance().insertTabChaine("c1", "viewer@example.com", "Channel", "author", "", "private", "", "false", 0, "false",
				"true", "", "", "", "null", "", "", "false", 0, "false", "false");
		// Marking the slow-connection popup as already seen keeps Veilleur from stopping on that
		// dialog before it can reach the slideshow.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Veilleur.POPUP_SLOW_CONNEXION, true).commit();
		Veilleur veilleur = Robolectric.buildActivity(Veilleur.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScreenSaver.class.getName(), shadowOf(veilleur).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onBatteryOrWithAutoLaunchOffNothingStarts() {
		// Zero for EXTRA_PLUGGED means no power source, so no alarm is expected even with
		// auto-launch on.
		screenOff(true, 0);
		assertNull(alarms.peekNextScheduledAlarm());

		// The reverse case: plugged in over USB, but with auto-launch off.
		screenOff(false, BatteryManager.BATTERY_PLUGGED_USB);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void veilleurFromIdleFinishesOnBattery() {
		// Only the battery status is set; Veilleur is then built directly with the extras an idle
		// launch carries, with no screen-off or alarm involved.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Intent fromIdle = new Intent(app, Veilleur.class)
				.putExtra(Veilleur.TYPE_MODE, 600)
				.putExtra(Veilleur.NOTIF_ENVIRONEMENT, true)
				.putExtra(Veilleur.NOTIF_LAUNCH_FROM_IDLE, true);
		Veilleur veilleur = Robolectric.buildActivity(Veilleur.class, fromIdle).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects Veilleur to call finish when the sticky status shows no power source.
		assertTrue(veilleur.isFinishing());
	}
}
