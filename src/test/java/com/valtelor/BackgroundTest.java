/*
 * Checks that the Background service registers a ScreenReceiver for the screen-off and screen-on
 * broadcasts while it runs, and that destroying the service removes both registrations.
 */
package com.valtelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melrarel.ScreenReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@Test
	public void screenReceiverListensWhileTheServiceLives() {
		Application app = RuntimeEnvironment.getApplication();
		// create then startCommand with flags 0 and start id 1 runs the service's start path as
		// the system would.
		ServiceController<Background> service = Robolectric.buildService(Background.class, new Intent(app, Background.class)).create().startCommand(0, 1);

		// get(0) is the first receiver registered for the action, and it must be a ScreenReceiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof ScreenReceiver);
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).get(0) instanceof ScreenReceiver);

		service.destroy();

		// After destroy no receiver remains for either action, so both registrations are undone.
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
	}
}
