/*
 * Checks that the boot-completed receiver follows the "sett_boot" preference. When it is on,
 * Background is started, a notification opening LaunchPlayer is posted under the app_name id, and
 * the incoming-message check count rises by one. When it is off, Background is stopped and no
 * notification remains. Both halves run on the same application, so the second broadcast meets
 * what the first left behind.
 */
package com.melrarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.valtelor.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchPlayerOnBootReceiverTest {

	@Test
	public void bootStartsTheServiceAndThePlayerNotificationOnlyWhenBootIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The count is read first so the assertion checks a difference of one, whatever earlier
		// code in the process already counted.
		int checks = CapptainAgent.getCheckIncomingMessagesCount();

		prefs.edit().putBoolean("sett_boot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Background.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The notification is looked up under the app_name string resource id, the id it is posted
		// with.
		Notification player = notifications.getNotification(R.string.app_name);
		assertEquals(LaunchPlayer.class.getName(), shadowOf(player.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(checks + 1, CapptainAgent.getCheckIncomingMessagesCount());

		prefs.edit().putBoolean("sett_boot", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Background.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A size of zero shows the notification from the first boot was cancelled, not merely that
		// no new one was posted.
		assertEquals(0, notifications.size());
	}
}
